/*
 * Runs one parameterized case per display event; each row gives a job name, the JSON payload the
 * display would send, and the record it should produce. setUp seeds the cloud with the ScreensArea
 * seed plus a camera, installs the speech service and shows the dashboard through
 * SilentIngressService, waiting for its RenderList. The test then launches
 * SmartHomeIntentHandlerActivity with the payload, takes the intent it started for
 * SilentIngressService, runs that service with it, and polls seen() until a speech record or cloud
 * request matches.
 */
package com.amazon.multimodal.smarthome.events;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.content.Intent;

import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import smarthomecloud.SmartHomeCloud;

/**
 * Events from the display: each sent to SmartHomeIntentHandlerActivity under the smart-home
 * intent action, on a dashboard that was shown first, reaching the cloud or the speech service.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DisplayEventTest {
    /**
     * SIP is the token built from sip_list_template.json; LAMP and THERMOSTAT are list items
     * shared by several rows.
     */
    private static final String SIP = token("sip_list_template.json");
    private static final String LAMP = item("e-lamp", "stateful_power_entity", "light", "Desk Lamp");
    private static final String THERMOSTAT = item("e-thermo", "thermostat", "thermostat", "Hall Thermostat");

    /**
     * The name pattern uses the first column, the job, as the case name, which is the only use
     * that column has.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> events() {
        // The third column carries the "cloud " or "speech " prefix that seen() adds; a string
        // containing ".*" is a regex over the whole record, any other must equal it exactly. For
        // example, "device power toggle" sends checked true and expects the exact PUT with action
        // turnOn. The "fetch state" row sends e-lamp and e-plug but expects ids of the
        // AAA_SonarCloudService_ form, the same pairing setUp gives the camera.
        return Arrays.asList(new Object[][] {
            {"device power toggle", event(SIP, "Checked", LAMP, "{\"id\":\"toggleButton\",\"checked\":true}"),
                "cloud PUT /api/phoenix/state {\"controlRequests\":[{\"entityId\":\"e-lamp\",\"entityType\":\"APPLIANCE\",\"parameters\":{\"action\":\"turnOn\"}}]}"},
            {"all-devices toggle", event(SIP, "Checked", item("global", "global", "global", "All Devices"),
                "{\"id\":\"globalToggleButton\",\"checked\":false,\"entityIds\":[\"e-lamp\",\"e-plug\"]}"),
                "cloud PUT /api/phoenix/state {\"controlRequests\":[{\"entityId\":\"e-lamp\",\"entityType\":\"APPLIANCE\",\"parameters\":{\"action\":\"turnOff\"}},"
                    + "{\"entityId\":\"e-plug\",\"entityType\":\"APPLIANCE\",\"parameters\":{\"action\":\"turnOff\"}}]}"},
            {"group select", event(SIP, "Selected",
                item("amzn1.HomeAutomation.ApplianceGroup.A1.kitchen", "group", "group", "Kitchen"), "{}"),
                "speech route ListRenderer.RenderList .*\"primaryText\":\"Kettle Plug\".*"},
            {"device detail", event(SIP, "Selected", LAMP, "{}"),
                "speech route ListRenderer.RenderDetail .*smarthome_v3_template.json.*"},
            {"thermostat detail", event(SIP, "Selected", THERMOSTAT, "{}"),
                "speech route ListRenderer.RenderDetail .*thermostat_template.json.*"},
            {"thermostat set-point from the list", event(SIP, "ElementSelected", THERMOSTAT,
                "{\"id\":\"incrementButton\",\"progress\":\"21\",\"scale\":\"C\"}"),
                "cloud PUT /api/phoenix/state .*\"entityId\":\"e-thermo\".*\"targetTemperature.value\":\"21.0\".*"},
            {"fetch state", event(SIP, "FetchState", "{}", "{\"entityIds\":[\"e-lamp\",\"e-plug\"]}"),
                "cloud POST /api/phoenix/state {\"stateRequests\":[{\"entityId\":\"AAA_SonarCloudService_lamp\",\"entityType\":\"APPLIANCE\"},"
                    + "{\"entityId\":\"AAA_SonarCloudService_plug\",\"entityType\":\"APPLIANCE\"}]}"},
            {"camera view", event(SIP, "Selected", item("e-cam", "camera", "camera", "Front Door"), "{}"),
                "speech event .*"},
            {"navigation to groups", event(SIP, "ElementSelected", "{}", "{\"id\":\"navigateButton_Groups\"}"),
                "speech route ListRenderer.RenderList .*\"primaryText\":\"Kitchen\".*"},
            {"navigation to device types", event(SIP, "ElementSelected", "{}", "{\"id\":\"navigateButton_DeviceTypes\"}"),
                "speech route ListRenderer.RenderList .*\"navigationType\":\"deviceCategories\".*"},
            {"light power from the detail", detail("Checked", "{\"id\":\"toggleButton\",\"checked\":true}"),
                "cloud PUT /api/phoenix/state {\"controlRequests\":[{\"entityId\":\"e-lamp\",\"entityType\":\"APPLIANCE\",\"parameters\":{\"action\":\"turnOn\"}}]}"},
            {"light brightness from the detail", detail("ProgressChanged", "{\"id\":\"intensitySeekBar\",\"progress\":75}"),
                "cloud PUT /api/phoenix/state .*\"action\":\"setBrightness\",\"brightness\":\"75\".*"},
            {"thermostat set-points", event(token("smarthome_single_setpoint_thermostat_template.json"), "ElementSelected",
                THERMOSTAT, "{\"targetSetPoint\":\"23\",\"scale\":\"C\"}"),
                "cloud PUT /api/phoenix/state .*\"entityId\":\"e-thermo\".*\"targetTemperature.value\":\"23.0\".*"},
        });
    }

    private final String mPayload;
    private final String mExpected;
    private Application app;
    private SmartHomeCloud cloud;
    private SpeechServiceStandIn speech;
    /**
     * Keeps every record gathered since the last clear, so a record taken in one poll still counts
     * in later polls and appears in the failure message.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Index in cloud.received() of the first request not yet copied into seen; after three
     * requests it is 3, and the next poll copies from index 3 on, so each request is added once.
     */
    private int cloudSeen;

    public DisplayEventTest(String job, String payload, String expected) {
        mPayload = payload;
        mExpected = expected;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The seed is read as a tree so a device can be appended to its "devices" array; the
        // camera gives the "camera view" row an e-cam device to select.
        ObjectNode seed = (ObjectNode) new ObjectMapper().readTree(ScreensArea.seed());
        ((ArrayNode) seed.get("devices")).add(new ObjectMapper().readTree("{\"entityId\":\"e-cam\","
                + "\"applianceId\":\"AAA_SonarCloudService_cam\",\"friendlyName\":\"Front Door\",\"applianceTypes\":[\"CAMERA\"],"
                + "\"capabilities\":[\"Alexa.CameraStreamController\"],\"actions\":[\"retrieveCameraStreamUri\"]}"));
        // This cloud is the one whose received requests seen() reads and that tearDown passes to
        // ScreensArea.done.
        cloud = ScreensArea.freshApp(app, true, seed.toString());
        speech = PlatformArea.installSpeech(app);
        // the dashboard first: the list the events come from
        Robolectric.buildService(SilentIngressService.class, new Intent("com.amazon.gloria.smarthome.SMARTHOME_INTENT")
                .putExtra("payload", event(SIP, "Request", "{}", "{\"operation\":\"GET_ENTITIES\"}")))
                .create().startCommand(0, 1);
        // Waiting for the dashboard's RenderList means the events act on a shown list; it also
        // leaves that record in seen.
        assertTrue(ScreensArea.until(() -> seen("speech route ListRenderer.RenderList .*")));
    }

    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
    }

    @Test
    public void reachesTheCloudOrTheSpeechService() throws Exception {
        // Clearing drops the dashboard's RenderList from setUp; otherwise rows expecting "speech
        // route ListRenderer.RenderList .*" would match it instead of the event's render.
        // cloudSeen is kept, so cloud requests from setUp stay excluded as well.
        seen.clear();
        Robolectric.buildActivity(SmartHomeIntentHandlerActivity.class,
                new Intent("com.amazon.gloria.smarthome.SMARTHOME_INTENT").putExtra("payload", mPayload)).setup();
        // The activity may start more than one service; the loop skips ahead to the first intent
        // whose component is SilentIngressService.
        Intent forwarded = shadowOf(app).getNextStartedService();
        while (!SilentIngressService.class.getName().equals(forwarded.getComponent().getClassName())) {
            forwarded = shadowOf(app).getNextStartedService();
        }
        // Running the forwarded intent on the service takes the event on to the cloud or the
        // speech service, where seen() looks for it.
        Robolectric.buildService(SilentIngressService.class, forwarded).create().startCommand(0, 2);
        boolean reached = ScreensArea.until(() -> seen(mExpected));
        // The message lists every record seen, so a failing row shows what actually arrived.
        assertTrue(mExpected + " in " + seen, reached);
    }

    /**
     * Copies new speech records and new cloud requests into seen with their prefixes, then checks
     * all gathered records against expected.
     */
    private boolean seen(String expected) {
        for (String record : speech.takeRecords()) {
            seen.add("speech " + record);
        }
        List<SmartHomeCloud.Received> received = cloud.received();
        for (SmartHomeCloud.Received request : received.subList(cloudSeen, received.size())) {
            seen.add("cloud " + request);
        }
        cloudSeen = received.size();
        for (String record : seen) {
            // "(?s)" lets .* span line breaks, and matches() needs the whole record to fit, so
            // "speech route ListRenderer.RenderDetail .*thermostat_template.json.*" must start at
            // the record's beginning.
            if (expected.contains(".*") ? record.matches("(?s)" + expected) : record.equals(expected)) {
                return true;
            }
        }
        return false;
    }

    /**
     * token("sip_list_template.json") gives
     * "amzn1.as-lt.v1.HomeAutomation#LRID#test|sip_list_template.json".
     */
    private static String token(String template) {
        return "amzn1.as-lt.v1.HomeAutomation#LRID#test|" + template;
    }

    /**
     * The display name goes into listItemIdentifier; item("e-lamp", ..., "Desk Lamp") yields an
     * object with entityId "e-lamp" and listItemIdentifier "Desk Lamp".
     */
    private static String item(String entityId, String entityType, String category, String name) {
        return String.format("{\"entityId\":\"%s\",\"entityType\":\"%s\",\"deviceCategory\":\"%s\",\"listItemIdentifier\":\"%s\"}",
                entityId, entityType, category, name);
    }

    /**
     * listItem and eventPayload are inserted unquoted, so they must already be JSON; rows without
     * an item pass "{}".
     */
    private static String event(String listToken, String type, String listItem, String eventPayload) {
        return String.format("{\"listToken\":\"%s\",\"eventType\":\"%s\",\"listItem\":%s,\"eventPayload\":%s}",
                listToken, type, listItem, eventPayload);
    }

    /** An event from the lamp's detail template, which names the entity at the top. */
    private static String detail(String type, String eventPayload) {
        // The entity goes at the top level and listItem carries only targetType LIGHT, unlike the
        // list events built by event().
        return String.format("{\"listToken\":\"%s\",\"eventType\":\"%s\",\"entityId\":\"e-lamp\","
                + "\"listItem\":{\"listItemPayload\":{\"targetType\":\"LIGHT\"}},\"eventPayload\":%s}",
                token("smarthome_v3_template.json"), type, eventPayload);
    }
}
