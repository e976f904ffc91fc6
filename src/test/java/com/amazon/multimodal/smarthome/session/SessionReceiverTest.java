/*
 * Checks how the session update and clear broadcasts change the state of the session manager.
 * Before each test, the manager's singleton field is set to null by reflection, so a later
 * getInstance builds a new manager. The send helper broadcasts an action with its payload string
 * as an extra, then runs the main looper. The assertions then read the manager that the receiver
 * changed.
 */
package com.amazon.multimodal.smarthome.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.multimodal.smarthome.session.data.SessionInformation;
import com.amazon.multimodal.smarthome.session.manager.SmartHomeSessionManager;
import com.amazon.multimodal.smarthome.session.notifier.ISessionNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionReceiverTest {
    private static final String UPDATE = "com.amazon.multimodal.smarthome.session.UpdateSessionInfo";
    private static final String CLEAR = "com.amazon.multimodal.smarthome.session.ClearSessionInfo";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a session made active in one test would still be active in the next
        // test.
        Field instance = SmartHomeSessionManager.class.getDeclaredField("mINSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void send(String action, String payload) {
        app.sendBroadcast(new Intent(action).putExtra("payload", payload));
        // The receiver runs on the main looper, so without this idle the assertions would see the
        // state from before delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateThenClearThroughTheManifestReceiver() {
        send(UPDATE, "{\"sessionData\":{\"templateName\":\"smarthome_v3\",\"entityId\":\"e1\"},"
                + "\"sessionId\":\"s1\",\"isActive\":true}");
        SmartHomeSessionManager manager = SmartHomeSessionManager.getInstance(app);
        assertTrue(manager.isSmartHomeSessionActive());
        SessionInformation info = manager.getSessionInformation();
        assertEquals("s1", info.getSessionId());
        assertEquals("smarthome_v3", info.getTemplateName());

        // A null payload here still ends the session, and the session information reads back as
        // null.
        send(CLEAR, null);
        assertFalse(manager.isSmartHomeSessionActive());
        assertNull(manager.getSessionInformation());
    }

    @Test
    public void malformedPayloadIsDropped() {
        // This payload has no sessionData, so the template name defaults to the empty string. The
        // second, malformed payload leaves the first update's session unchanged.
        send(UPDATE, "{\"sessionId\":\"s1\",\"isActive\":true}");
        send(UPDATE, "{not json");
        SmartHomeSessionManager manager = SmartHomeSessionManager.getInstance(app);
        assertTrue(manager.isSmartHomeSessionActive());
        assertEquals("s1", manager.getSessionInformation().getSessionId());
        assertEquals("", manager.getSessionInformation().getTemplateName());
    }

    @Test
    public void updateWithoutPayloadReportsNoActiveSession() {
        SmartHomeSessionManager manager = SmartHomeSessionManager.getInstance(app);
        final List<SessionLifeCycle> states = new ArrayList<>();
        manager.registerNotifier("test", new ISessionNotifier() {
            @Override
            public void onSessionUpdated(SessionLifeCycle state, SessionInformation bundle) {
                states.add(state);
            }
        });
        // With a null payload, the session stays inactive and the notifier registered above
        // receives no lifecycle state.
        send(UPDATE, null);
        assertFalse(manager.isSmartHomeSessionActive());
        assertTrue(states.isEmpty());
    }
}
