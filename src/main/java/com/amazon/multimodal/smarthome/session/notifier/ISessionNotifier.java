package com.amazon.multimodal.smarthome.session.notifier;

import com.amazon.multimodal.smarthome.session.SessionLifeCycle;
import com.amazon.multimodal.smarthome.session.data.SessionInformation;

/**
 * Interface to notify session lifecycle updates to client
 */
public interface ISessionNotifier {

    /**
     * Delivers the latest session lifecycle state and session information
     *
     * @param state
     *         current session lifecycle state
     * @param bundle
     *         latest session information, may be null
     */
    void onSessionUpdated(SessionLifeCycle state, SessionInformation bundle);
}
