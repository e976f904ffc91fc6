/*
 * Reports the session manager's state for the harness: setUp does nothing, and report reads the
 * active flag and the session information, adding the id and template name only when that
 * information exists.
 */
package com.amazon.multimodal.smarthome.harness;

import android.app.Application;

import com.amazon.multimodal.smarthome.session.data.SessionInformation;
import com.amazon.multimodal.smarthome.session.manager.SmartHomeSessionManager;

/** The session's part of the start: prints the session state after each step. */
public final class SessionArea {
    public static void setUp(Application app) {
    }

    public static void report(Application app) {
        SmartHomeSessionManager sessions = SmartHomeSessionManager.getInstance(app);
        SessionInformation session = sessions.getSessionInformation();
        // A null session information prints only the active flag.
        System.out.println("  session: active=" + sessions.isSmartHomeSessionActive()
                + (session == null ? "" : " id=" + session.getSessionId() + " template=" + session.getTemplateName()));
    }
}
