package com.amazon.weblab.mobile.model;

/**
 * The customer a treatment is asked for, by directed id; null when no one is signed in.
 */
public final class CustomerInfo {
    private final String mDirectedId;

    public CustomerInfo(final String directedId) {
        mDirectedId = directedId;
    }

    public String getDirectedId() {
        return mDirectedId;
    }
}
