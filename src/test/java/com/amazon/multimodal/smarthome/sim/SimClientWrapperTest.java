package com.amazon.multimodal.smarthome.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.event.EventResult;
import amazon.speech.simclient.event.EventStatusCallback;
import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.os.Looper;

import com.amazon.multimodal.smarthome.harness.PlatformArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimClientWrapperTest {
    private final List<EventResult> results = new ArrayList<>();
    private final EventStatusCallback callback = new EventStatusCallback() {
        @Override
        public void onResult(EventResult result) {
            results.add(result);
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void connectsRoutesAProxyAndSendsEvents() {
        SpeechServiceStandIn speech = PlatformArea.installSpeech(app);
        SimClientWrapper wrapper = new SimClientWrapper();

        assertTrue(wrapper.connect(app));
        assertTrue(wrapper.routeProxyWODirectiveSequencing("d1", "e1", "ListRenderer", "Render",
                "{\"isBlocking\":false}", "{\"t\":1}"));
        assertTrue(wrapper.sendEvent(new SimEvent(new Header("SmartHome", "Discovered"), "{}"), callback));
        assertTrue(wrapper.sendEvent(new Header("Alexa", "ChangeReport"), "{\"v\":2}", "/v1/sonar", callback));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("client attached",
                "route ListRenderer.Render id=d1 sequence=e1 keys={\"isBlocking\":false} payload={\"t\":1}",
                "event SmartHome.Discovered payload={}",
                "event Alexa.ChangeReport to /v1/sonar payload={\"v\":2}"), speech.takeRecords());
        assertEquals(Arrays.asList(EventResult.SUCCESS, EventResult.SUCCESS), results);
        wrapper.disconnect();
        assertFalse(wrapper.isConnected());
    }

    @Test
    public void withoutTheSpeechServiceConnectFailsAndNoEventIsSent() {
        SimClientWrapper wrapper = new SimClientWrapper();

        assertFalse(wrapper.connect(app));
        assertFalse(wrapper.sendEvent(new Header("SmartHome", "Discovered"), "{}", callback));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
