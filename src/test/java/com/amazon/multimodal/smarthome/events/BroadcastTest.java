package com.amazon.multimodal.smarthome.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.amazon.client.metrics.thirdparty.GenericMetricsServiceAdapter;
import com.amazon.multimodal.smarthome.capabilities.cache.SharedPreferencesCache;
import com.amazon.multimodal.smarthome.gloria.directive.cache.DirectiveCacheManager;
import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.harness.Start;
import com.amazon.multimodal.smarthome.weblab.WeblabManager;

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
 * The broadcasts the app answers, each sent through the app context to the receiver the manifest
 * declares; the services they start are run as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    private static final String SIP = "amzn1.as-lt.v1.HomeAutomation#LRID#test|sip_list_template.json";
    private Application app;
    private SmartHomeCloud cloud;
    private SpeechServiceStandIn speech;
    private final List<String> spoken = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true);
        speech = PlatformArea.installSpeech(app);
    }

    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
    }

    /** Sends the broadcast, then runs the services of the app it started. */
    private void broadcast(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        ScreensArea.settle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (SilentIngressService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(SilentIngressService.class, started).create().startCommand(0, 1);
            }
        }
    }

    private void dashboard() throws Exception {
        Robolectric.buildService(SilentIngressService.class, new Intent("com.amazon.gloria.smarthome.SMARTHOME_INTENT")
                .putExtra("payload", "{\"listToken\":\"" + SIP + "\",\"eventType\":\"Request\",\"eventPayload\":{\"operation\":\"GET_ENTITIES\"}}"))
                .create().startCommand(0, 1);
        assertTrue(ScreensArea.until(() -> spoke("route ListRenderer.RenderList")));
    }

    private boolean spoke(String start) {
        spoken.addAll(speech.takeRecords());
        return spoken.stream().anyMatch(r -> r.startsWith(start));
    }

    @Test
    public void speechOnAnActiveDashboardRefreshesItsStates() throws Exception {
        dashboard();
        broadcast(new Intent("com.amazon.multimodal.smarthome.session.UpdateSessionInfo").putExtra("payload",
                "{\"sessionData\":{\"templateName\":\"sip_list_template.json\"},\"sessionId\":\"" + SIP + "\",\"isActive\":true}"));
        int before = cloud.received().size();
        broadcast(new Intent("com.amazon.speech.ALEXA_SPEAK").putExtra("com.amazon.speech.EXTRA_IS_SPEAKING", true));
        assertTrue(ScreensArea.until(() -> cloud.received().subList(before, cloud.received().size()).stream()
                .anyMatch(r -> r.method.equals("POST") && r.path.equals("/api/phoenix/state"))));
    }

    @Test
    public void accountRemovedClearsTheEntityAndDirectiveCaches() throws Exception {
        dashboard();
        assertFalse(new SharedPreferencesCache(app, "SmartHomeEntityCache").getAll().isEmpty());
        assertTrue(DirectiveCacheManager.getInstance(app).isDirectiveCached("GET_ENTITIES_MRU"));
        broadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));
        assertTrue(ScreensArea.until(() -> !DirectiveCacheManager.getInstance(app).isDirectiveCached("GET_ENTITIES_MRU")));
        List<?> left = new SharedPreferencesCache(app, "SmartHomeEntityCache").getAll();
        assertTrue(left == null || left.isEmpty());
    }

    @Test
    public void theUplRecorderRecordsItsTimer() throws Exception {
        GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
        broadcast(new Intent("com.amazon.multimodal.smarthome.intent.RECORD_UPL").putExtra("payload",
                "{\"interactionLabel\":\"DashboardShown\",\"interactionTime\":1000,\"interactionEndTime\":1500}"));
        List<String> recorded = GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
        assertTrue(recorded.toString(), recorded.stream().anyMatch(m -> m.contains("DashboardShown=500.0")));
    }

    @Test
    public void theInitBroadcastRunsTheExperimentsInitThroughTheInitService() throws Exception {
        broadcast(new Intent("com.amazon.multimodal.smarthome.intent.INIT"));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(MultimodalSmartHomeInitService.class.getName(),
                jobs.getAllPendingJobs().get(0).getService().getClassName());
        ScreensArea.runEnqueuedWork(app);
        assertTrue(ScreensArea.until(() -> WeblabManager.getInstance(app).isWeblabInitialized()));
    }

    @Test
    public void aSmartCloudRequestIsAnsweredWithAResponseEvent() throws Exception {
        broadcast(Start.directiveIntent("amazon.speech.simclient.directive.SmartCloud", "SmartCloud", "Request",
                "{\"directive\":{\"header\":{\"namespace\":\"SmartCloud\",\"name\":\"Request\",\"messageId\":\"m1\","
                        + "\"correlationToken\":\"c1\",\"payloadVersion\":\"1\"},"
                        + "\"endpoint\":{\"endpointId\":\"AAA_SonarCloudService_lamp\"},\"payload\":{}},"
                        + "\"requestContext\":\"rc1\"}"));
        assertTrue(ScreensArea.until(() -> spoke("event SmartCloud.Response")));
        String event = spoken.stream().filter(r -> r.startsWith("event SmartCloud.Response")).findFirst().get();
        assertTrue(event, event.contains("\"endpointId\":\"AAA_SonarCloudService_lamp\"")
                && event.contains("\"correlationToken\":\"c1\"") && event.contains("\"requestContext\":\"rc1\""));
    }
}
