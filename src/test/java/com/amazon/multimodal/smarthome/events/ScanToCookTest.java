/*
 * Drives scan to cook end to end under Robolectric. setUp gives the oven-support experiment to the
 * account through a WeblabServer, initialises WeblabUtil against it and shows the dashboard
 * through SilentIngressService. scan() starts CookByBarcodeActivity, runs the activity and service
 * it forwards to, and waits for the confirmation detail. cook() sends that confirmation's cook
 * event back through the service, then waits for the cloud's CookByPreset directive and for the
 * next detail. route() and cloudGot() read what the speech service and the SmartHomeCloud
 * received. Each test must scan before it cooks, because cook() builds its event from the
 * confirmation's data.
 */
package com.amazon.multimodal.smarthome.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.content.Intent;

import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.weblab.constants.MultimodalSmartHomeWeblabs;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import org.json.JSONObject;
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
import standin.WeblabServer;

/**
 * Scan to cook: CookByBarcodeActivity with a scanned barcode and the oven's entity id, the food
 * item it names found in the cloud, its confirmation shown, and the cook sent to the oven.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanToCookTest {
    private static final String CONFIRMATION = "smarthome_scan_to_cook_confirmation_template.json";
    private Application app;
    private SmartHomeCloud cloud;
    private SpeechServiceStandIn speech;
    private WeblabServer weblab;
    /**
     * Speech records already taken from the service are kept here, so a later route() call can
     * still find a directive that an earlier call took.
     */
    private final List<String> routes = new ArrayList<>();

    /**
     * Runs before each test: a fresh registered app with the speech service installed, and the
     * oven experiment allotted before the dashboard is requested.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true);
        speech = PlatformArea.installSpeech(app);
        weblab = new WeblabServer();
        // T1 is the treatment that turns oven support on for this account.
        weblab.allot(MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_OVEN_SUPPORT, "T1");
        // The endpoint is set before WeblabUtil.init. The assertion below then checks that init's
        // request reached this WeblabServer, not any other.
        System.setProperty("weblab.endpoint.prod", weblab.url());
        // the device's init broadcast has brought the experiments in
        assertTrue(WeblabUtil.init(app, null, true) && !weblab.takeReceived().isEmpty());
        // and the customer has seen the dashboard, the oven on it
        send(Robolectric.buildService(SilentIngressService.class), "{\"listToken\":\"amzn1.as-lt.v1.HomeAutomation#LRID#t|sip_list_template.json\","
                + "\"eventType\":\"Request\",\"listItem\":{},\"eventPayload\":{\"operation\":\"GET_ENTITIES\"}}");
        // Scanning needs the dashboard in place first, so setUp blocks until its RenderList
        // directive has gone to the speech service.
        assertTrue(ScreensArea.until(() -> route("ListRenderer.RenderList") != null));
    }

    /**
     * Runs after each test to release the cloud and stop the weblab server, so the next test
     * starts with neither.
     */
    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
        weblab.stop();
    }

    /**
     * Each call builds a new service and starts it once with start id 1, with the JSON event in
     * the intent's "payload" extra.
     */
    private static void send(org.robolectric.android.controller.ServiceController<SilentIngressService> service, String payload) {
        service.withIntent(new Intent("com.amazon.gloria.smarthome.SMARTHOME_INTENT").putExtra("payload", payload))
                .create().startCommand(0, 1);
    }

    /** The payload of the last directive of this name the speech service was sent, or null. */
    private JSONObject route(String name) {
        // The loop runs from the end, so the last matching directive wins. Matching on the name
        // followed by a space keeps "RenderDetail" from matching a longer directive name.
        speech.takeRecords().stream().filter(r -> r.startsWith("route ")).forEach(routes::add);
        for (int i = routes.size() - 1; i >= 0; i--) {
            if (routes.get(i).startsWith("route " + name + " ")) {
                try {
                    // The payload begins right after " payload=", which is 9 characters long. For
                    // "route X id=1 payload={...}" the parse starts at the brace. A record whose
                    // tail is not JSON fails the test through AssertionError.
                    return new JSONObject(routes.get(i).substring(routes.get(i).indexOf(" payload=") + 9));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    /**
     * Takes a regular expression that must match the whole text of a received request, not just a
     * part of it.
     */
    private boolean cloudGot(String request) {
        return cloud.received().stream().anyMatch(r -> r.toString().matches(request));
    }

    /** Runs the activity the app started for the smart-home intent, and the service it hands on to. */
    private void runForwarded() {
        // The activity started next must be the one carrying the smart-home action; it is set up,
        // and the service it starts is run with start id 2.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.amazon.gloria.smarthome.SMARTHOME_INTENT", started.getAction());
        Robolectric.buildActivity(SmartHomeIntentHandlerActivity.class, started).setup();
        Intent forwarded = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SilentIngressService.class, forwarded).create().startCommand(0, 2);
    }

    /** Scans a 12-digit UPC, looked up as 13 digits, and returns the confirmation's data. */
    private JSONObject scan() throws Exception {
        // Clearing routes and the started services first means the RenderDetail found and the
        // service forwarded both come from this scan, not from setUp's dashboard.
        routes.clear();
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(CookByBarcodeActivity.class, new Intent()
                .putExtra("Barcode", "123456789012").putExtra("EntityId", "e-oven")).setup();
        runForwarded();
        assertTrue(ScreensArea.until(() -> route("ListRenderer.RenderDetail") != null));
        // The "\\?" matches the literal query mark, and "&.*" requires more query parameters to
        // follow the barcode.
        assertTrue(cloudGot("GET /api/smarthome/v1/kitchen/endpoints/e-oven/supportedfood\\?barcode=0123456789012&.*"));
        return route("ListRenderer.RenderDetail").getJSONObject("data");
    }

    /** Continue on the confirmation: the display sends its template's cook event; returns the detail shown then. */
    private JSONObject cook(JSONObject confirmation) throws Exception {
        // The event's listToken is the confirmation's confirmationTemplate value. Its
        // cookingDirective arrives as a JSON string and is parsed back into an object so it is
        // sent nested.
        String cook = new JSONObject().put("listToken", confirmation.getString("confirmationTemplate"))
                .put("eventType", "Cook")
                .put("listItem", new JSONObject().put("entityId", "e-oven"))
                .put("cookingDirective", new JSONObject(confirmation.getString("cookingDirective"))).toString();
        routes.clear();
        send(Robolectric.buildService(SilentIngressService.class), cook);
        // Waits for the cloud to get the CookByPreset directive for e-oven before it looks for the
        // detail that follows.
        assertTrue(ScreensArea.until(() -> cloudGot("POST /v1/directive .*\"name\":\"CookByPreset\".*\"endpointId\":\"e-oven\".*")));
        assertTrue(ScreensArea.until(() -> route("ListRenderer.RenderDetail") != null));
        return route("ListRenderer.RenderDetail").getJSONObject("data");
    }

    /**
     * The happy path: the scanned food is shown as Pizza, and after the cook the oven template
     * shows BAKE with no error.
     */
    @Test
    public void scannedFoodIsFoundConfirmedAndCooked() throws Exception {
        JSONObject confirmation = scan();
        assertEquals("Pizza", confirmation.getString("foodName"));
        JSONObject oven = cook(confirmation);
        assertTrue(oven.getString("listToken").endsWith("|smarthome_oven_template.json"));
        assertEquals("BAKE", oven.getString("cookingMode"));
        assertFalse(oven.getBoolean("isError"));
    }

    /**
     * cloud.failNext(500) is set after the scan and before the cook, so the cook's request is the
     * one refused. The detail then carries the generic error title and no cooking mode.
     */
    @Test
    public void aCookTheOvenRefusesShowsTheOvenInError() throws Exception {
        JSONObject confirmation = scan();
        cloud.failNext(500);
        JSONObject error = cook(confirmation);
        assertEquals("Something went wrong. Try again later.", error.getString("errorMessageTitle"));
        assertFalse(error.has("cookingMode"));
    }
}
