/*
 * Tests the speech-state receiver. An ALEXA_SPEAK broadcast, sent while the dashboard session is
 * active and speech is starting, makes the app send a FetchState local event. That event goes to
 * SilentIngressService, which fetches the states once and navigates the shown list. setUp shows
 * the dashboard, so the session broadcasts can name its list token. speak() clears the started
 * services first, so getNextStartedService reflects only that broadcast.
 */
package com.amazon.multimodal.smarthome.events.inlineupdate.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.multimodal.smarthome.events.DashboardShown;
import com.amazon.multimodal.smarthome.events.SilentIngressService;
import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import smarthomecloud.SmartHomeCloud;

/**
 * Speech state: while a dashboard session is active, speech starting refreshes the states of the
 * dashboard's entities and the shown list is updated.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeAlexaSpeechBroadcastReceiverTest {
    private Application app;
    private SmartHomeCloud cloud;
    private SpeechServiceStandIn speech;
    /**
     * Kept across calls, so navigated() can still see a Navigate that an earlier check took.
     */
    private final List<String> routes = new ArrayList<>();

    /**
     * Runs before each test: a fresh registered app with the dashboard already shown.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true);
        speech = PlatformArea.installSpeech(app);
        DashboardShown.show(speech);
    }

    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
    }

    /**
     * Idling the main looper runs the receiver before the caller inspects which services were
     * started.
     */
    private void speak(boolean speaking) {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.amazon.speech.ALEXA_SPEAK").putExtra("com.amazon.speech.EXTRA_IS_SPEAKING", speaking));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The sessionId is DashboardShown.LIST_TOKEN, so the session named is the dashboard that setUp
     * showed. isActive carries the flag passed in.
     */
    private void session(boolean active) {
        app.sendBroadcast(new Intent("com.amazon.multimodal.smarthome.session.UpdateSessionInfo").putExtra("payload",
                "{\"sessionData\":{\"templateName\":\"sip_list_template.json\",\"entityId\":\"\"},\"sessionId\":\""
                        + DashboardShown.LIST_TOKEN + "\",\"isActive\":" + active + "}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean navigated() {
        speech.takeRecords().stream().filter(r -> r.startsWith("route ")).forEach(routes::add);
        return routes.stream().anyMatch(r -> r.startsWith("route ListRenderer.Navigate "));
    }

    @Test
    public void speechOnAnActiveDashboardRefreshesItsStates() throws Exception {
        session(true);
        // The state requests are counted before speech starts, so the check below requires exactly
        // one more, not just some.
        int stateRequests = stateRequests();
        speak(true);
        // the fetch-state event goes out as a local event, which hands it to the service
        Intent forwarded = shadowOf(app).getNextStartedService();
        // The speech receiver only starts a LOCAL_EVENT service intent; the test runs that intent
        // itself with start id 2.
        assertEquals("com.amazon.multimodal.smarthome.intent.LOCAL_EVENT", forwarded.getAction());
        assertTrue(forwarded.getStringExtra("payload").contains("\"eventType\":\"FetchState\""));
        Robolectric.buildService(SilentIngressService.class, forwarded).create().startCommand(0, 2);
        assertTrue(ScreensArea.until(this::navigated));
        assertEquals(stateRequests + 1, stateRequests());
    }

    /**
     * Two cases, each checked right after its own speak(). Speech stopping while the session is
     * active starts nothing; speech starting after the session became inactive also starts
     * nothing.
     */
    @Test
    public void speechStoppingOrNoActiveSessionRefreshesNothing() throws Exception {
        session(true);
        speak(false);
        assertNull(shadowOf(app).getNextStartedService());
        session(false);
        speak(true);
        assertNull(shadowOf(app).getNextStartedService());
    }

    private int stateRequests() {
        // The trailing space in the prefix limits the count to exactly the /api/phoenix/state
        // path.
        return (int) cloud.received().stream().filter(r -> r.toString().startsWith("POST /api/phoenix/state ")).count();
    }
}
