/*
 * Checks the SmartCloud round trip: a Request directive, broadcast as the speech service would
 * send it, must produce a SmartCloud.Response event. That event echoes the endpoint id, the
 * correlation token and the request context, and it is counted as a success metric. The metrics
 * adapter is drained before the broadcast, so the later read holds only this exchange.
 */
package com.amazon.multimodal.smarthome.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;

import com.amazon.client.metrics.thirdparty.GenericMetricsServiceAdapter;
import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.harness.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import smarthomecloud.SmartHomeCloud;

/**
 * A SmartCloud Request directive, broadcast by the speech service, is answered with a SmartCloud
 * Response event that carries the directive's endpoint back.
 */
@RunWith(RobolectricTestRunner.class)
public class SonarCloudDirectiveReceiverTest {
    private SmartHomeCloud cloud;

    /**
     * Runs after the test to release the cloud set up by freshApp.
     */
    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
    }

    @Test
    public void requestIsAnsweredWithAResponseListingTheEndpoint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true);
        SpeechServiceStandIn speech = PlatformArea.installSpeech(app);
        // Drains metrics recorded during app setup, so the checks below see only what this
        // directive caused.
        GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
        // The ids m-1, c-1 and rc-1 are arbitrary, and each is asserted back in the response.
        app.sendBroadcast(Start.directiveIntent("amazon.speech.simclient.directive.SmartCloud", "SmartCloud", "Request",
                "{\"directive\":{\"header\":{\"namespace\":\"Alexa\",\"name\":\"ReportState\",\"messageId\":\"m-1\","
                        + "\"correlationToken\":\"c-1\",\"payloadVersion\":\"3\"},"
                        + "\"endpoint\":{\"endpointId\":\"AAA_SonarCloudService_lamp\"},\"payload\":{}},\"requestContext\":\"rc-1\"}"));
        List<String> events = new ArrayList<>();
        // events keeps what earlier checks collected, so once a Response has been seen the
        // condition stays true even if a later check takes no new record.
        assertTrue(ScreensArea.until(() -> speech.takeRecords().stream()
                .filter(r -> r.startsWith("event SmartCloud.Response ")).map(events::add).count() > 0 || !events.isEmpty()));

        // "payload=" is 8 characters long, so the parse starts at the JSON right after it.
        JSONObject answer = new JSONObject(events.get(0).substring(events.get(0).indexOf("payload=") + 8));
        JSONObject event = answer.getJSONObject("event");
        assertEquals("AAA_SonarCloudService_lamp", event.getJSONObject("endpoint").getString("endpointId"));
        assertEquals("c-1", event.getJSONObject("header").getString("correlationToken"));
        assertEquals("Response", event.getJSONObject("header").getString("name"));
        // requestContext is checked at the answer's top level, beside event and not inside it.
        assertEquals("rc-1", answer.getString("requestContext"));
        // sent and acknowledged: counted as a success only
        List<String> metrics = GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
        // The success counter must be exactly 1.0, and no failure counter for the event may appear
        // at all.
        assertTrue(metrics.stream().anyMatch(m -> m.contains("/Success counters={SonarCloudResponseEvent=1.0}")));
        assertTrue(metrics.stream().noneMatch(m -> m.contains("/Failed counters={SonarCloudResponseEvent")));
    }
}
