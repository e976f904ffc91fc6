/*
 * Handles broadcasts whose action selects a session operation. The update action parses the JSON
 * string extra into SessionInformation and hands it to the shared SmartHomeSessionManager, while
 * the clear action erases stored session data; the manager in turn notifies registered listeners.
 * Actions are matched exactly against fixed strings, and any other action is logged and dropped.
 * Exceptions are caught and logged, so none escapes onReceive.
 */
package com.amazon.multimodal.smarthome.session.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.session.SmartHomeSessionException;
import com.amazon.multimodal.smarthome.session.constants.Constants;
import com.amazon.multimodal.smarthome.session.data.SessionInformation;
import com.amazon.multimodal.smarthome.session.logging.SHLogger;
import com.amazon.multimodal.smarthome.session.manager.SmartHomeSessionManager;
import com.google.gson.Gson;

/**
 * Receives broadcasts to update or clear the persisted smart home session information.
 */
public class UpdateSmartHomeSessionReceiver extends BroadcastReceiver {
    private static final String INTENT_PAYLOAD_TAG = "payload";
    private SHLogger logger = new SHLogger(Constants.LOG_PREFIX, UpdateSmartHomeSessionReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Declared outside the try so that both catch blocks can report which action was being
        // handled.
        SmartHomeSessionActions sessionAction = null;
        try {
            sessionAction = SmartHomeSessionActions.fromString(action);
            switch (sessionAction) {
                case UPDATE_SESSION:
                    // A missing extra or a JSON "null" gives a null SessionInformation; the
                    // manager still stores it but skips notifying listeners. Malformed JSON throws
                    // and lands in the generic catch.
                    String payloadString = intent.getStringExtra(INTENT_PAYLOAD_TAG);
                    SessionInformation sessionInformation = new Gson().fromJson(payloadString,
                            SessionInformation.class);// Gson can convert json into POJO
                    // The first call creates the process-wide manager from this context; later
                    // calls reuse that instance.
                    SmartHomeSessionManager sessionManager = getSessionManager(context);
                    boolean isUpdateSuccess = sessionManager.updateSessionInformation(sessionInformation);
                    logger.logi("onReceive", "Update Session status:" + isUpdateSuccess);
                    break;
                case CLEAR_SESSION:
                    getSessionManager(context).clearSessionInformation();
                    break;
                // Reached for UNSUPPORTED, which fromString returns for any unrecognized or null
                // action.
                default:
                    logger.loge("onReceive",
                            "Unsupported Action requested. Dropping session request" + action);
                    break;
            }
        } catch (SmartHomeSessionException e) {
            logger.logwtf("onReceive",
                    "Exception occurred while performing session operation: " + sessionAction
                    + " ,with reason: " + e.toString());
        } catch (Exception e) {
            logger.loge("onReceive",
                    "Exception occurred while performing session operation: " + sessionAction + ", " + e.toString());
        }
    }

    private SmartHomeSessionManager getSessionManager(Context context) {
        return SmartHomeSessionManager.getInstance(context);
    }

    /**
     * Maps each supported broadcast action string to the operation onReceive performs.
     */
    enum SmartHomeSessionActions {
        UPDATE_SESSION("com.amazon.multimodal.smarthome.session.UpdateSessionInfo"),
        CLEAR_SESSION("com.amazon.multimodal.smarthome.session.ClearSessionInfo"), UNSUPPORTED("");

        private final String mAction;

        SmartHomeSessionActions(String action) {
            this.mAction = action;
        }

        public String getAction() {
            return mAction;
        }

        /**
         * Linear, case-sensitive exact match; a null action matches nothing and yields
         * UNSUPPORTED, so the switch never receives null.
         */
        public static SmartHomeSessionActions fromString(String action) {
            for (SmartHomeSessionActions actions : SmartHomeSessionActions.values()) {
                if (actions.getAction().equals(action)) {
                    return actions;
                }
            }
            return UNSUPPORTED;
        }
    }
}
