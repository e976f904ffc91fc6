/*
 * Holds a session id that must be neither null nor empty at construction and cannot change
 * afterwards.
 */
package com.amazon.weblab.mobile.model;

/**
 * The session treatments are assigned in.
 */
public final class SessionInfo {
    private final String mSessionId;

    public SessionInfo(final String sessionId) {
        if (sessionId == null || sessionId.isEmpty()) {
            throw new IllegalArgumentException("sessionId can't be null nor empty");
        }
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
