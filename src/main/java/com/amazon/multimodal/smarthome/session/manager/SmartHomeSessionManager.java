package com.amazon.multimodal.smarthome.session.manager;

import android.content.Context;

import com.amazon.multimodal.smarthome.session.SessionLifeCycle;
import com.amazon.multimodal.smarthome.session.SharedPreferenceSession;
import com.amazon.multimodal.smarthome.session.SmartHomeSession;
import com.amazon.multimodal.smarthome.session.data.SessionInformation;
import com.amazon.multimodal.smarthome.session.notifier.ISessionNotifier;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Exposed methods to fetch Smart Home Session Information.
 */
public class SmartHomeSessionManager {
    private SmartHomeSession mSmartHomeSession;
    private static SmartHomeSessionManager mINSTANCE;
    private Map<String, ISessionNotifier> mLifecycleNotifier = new ConcurrentHashMap<>();


    SmartHomeSessionManager(SmartHomeSession smartHomeSession) {
        mSmartHomeSession = smartHomeSession;
    }

    SmartHomeSessionManager(Context context) {
        this(new SharedPreferenceSession(context));
    }

    public static SmartHomeSessionManager getInstance(Context context) {
        if (null == mINSTANCE) {
            mINSTANCE = new SmartHomeSessionManager(context);
        }
        return mINSTANCE;
    }

    /**
     * Checks if smart home session is active
     *
     * @return true if smart home session is currently active, false otherwise
     */
    public boolean isSmartHomeSessionActive() {
        return mSmartHomeSession.isSessionActive();
    }

    /**
     * Get current session information
     *
     * @return session information. null, if underlying storage has no data
     */
    public SessionInformation getSessionInformation() {
        return mSmartHomeSession.getSessionInformation();
    }

    /**
     * Clear the current session information
     */
    public void clearSessionInformation() {
        mSmartHomeSession.clearSessionInformation();
        invokeNotifiers(SessionLifeCycle.EXPIRED);
    }

    private void invokeNotifiers(SessionLifeCycle lifeCycle) {
        SessionInformation sessionInformation = getSessionInformation();
        for (String client : mLifecycleNotifier.keySet()) {
            ISessionNotifier sessionNotifier = mLifecycleNotifier.get(client);
            sessionNotifier.onSessionUpdated(lifeCycle, sessionInformation);
        }
    }

    /**
     * Update current session information with passed in information
     * @return true if update operation success,false otherwise
     */
    public boolean updateSessionInformation(SessionInformation sessionInformation) {
        boolean isUpdateSuccess = mSmartHomeSession.updateSessionInformation(sessionInformation);
        if (isUpdateSuccess && sessionInformation != null) {
            invokeNotifiers(SessionLifeCycle.ACTIVE);
        }
        return isUpdateSuccess;
    }

    /**
     * Register session lifecycle listener on behalf of clients
     *
     * @param clientId
     *         client id mapped against notifier
     * @param notifier
     *         Notifier for session lifecycle related updates
     */
    public void registerNotifier(String clientId, ISessionNotifier notifier) {
        if (StringUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("Invalid Client Id");
        } else {
            mLifecycleNotifier.put(clientId, notifier);
        }
    }

    /**
     * De-register client session listener
     * @param clientId
     *         session notifier associated with clientId will be removed
     */
    public void deregisterNotifier(String clientId) {
        if (StringUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("Invalid Client Id");
        } else {
            mLifecycleNotifier.remove(clientId);
        }
    }
}
