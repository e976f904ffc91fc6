/*
 * Tests SmartHomeGloriaDirectiveManager screen by screen, without the presenters. Each test builds
 * a SmartHomeDirectiveContext the way they do, through context() and its wrappers. send() passes
 * the context to handleDirectiveContext, and directive() idles the main looper and reads the last
 * ListRenderer route the SpeechServiceStandIn recorded. It then parses that route's payload with
 * Jackson. setUp registers the account, installs the speech service, initialises WeblabUtil and
 * clears DirectiveCacheManager, so each test starts with nothing cached. Tests that change the
 * default Locale restore it in finally, because later tests depend on it.
 */
package com.amazon.multimodal.smarthome.gloria.directive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import com.amazon.identity.auth.device.api.SignInStandIn;
import com.amazon.multimodal.smarthome.commons.constants.CookingMode;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapabilityFactory;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState.PowerState;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.gloria.directive.cache.DirectiveCacheManager;
import com.amazon.multimodal.smarthome.gloria.directive.constants.EventIdGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.context.DirectiveContextMetaData;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.gloria.directive.utils.DirectiveHandlerUtils;
import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Each screen as the presenters send it: a directive context through the manager, the directive
 * read back from the speech service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeGloriaDirectiveManagerTest {
    /**
     * Shared Jackson reader for directive payloads and updateScreen arguments; it is read-only
     * after construction.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private Application mApp;
    private SpeechServiceStandIn mSpeech;

    /**
     * Runs before each test; clearing DirectiveCacheManager keeps a dashboard cached by one test
     * from being replayed in the next.
     */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        SignInStandIn.register(mApp, PlatformArea.ACCOUNT, PlatformArea.US_PFM);
        mSpeech = PlatformArea.installSpeech(mApp);
        WeblabUtil.init(mApp, null, false);
        DirectiveCacheManager.getInstance(mApp).clearCache();
    }

    /**
     * Ten entities go in: the Kitchen group, the global control and Light 0 to Light 7. Only 8
     * come out, in input order, so the list ends at Light 5 and Light 6 and Light 7 are cut. The
     * list directive is also cached under its token.
     */
    @Test
    public void dashboardListsDevicesGroupsAndTheAllDevicesControlUpToTheRecentCount() throws Exception {
        List<Object> entities = new ArrayList<>();
        SmartHomeDevice lamp = light("e-lamp", "Desk Lamp", true);
        entities.add(group("Kitchen", lamp));
        entities.add(new SmartHomeGlobalControl());
        for (int i = 0; i < 8; i++) {
            entities.add(light("e-light" + i, "Light " + i, false));
        }
        SmartHomeDirectiveContext context = dashboard(entities, false);
        // GET_ENTITIES_MRU is the navigation id the later cache checks replay; setting it here
        // makes this dashboard the recent list.
        context.setNavigationId("GET_ENTITIES_MRU");

        JsonNode payload = send(context, "RenderList");

        assertEquals(context.getToken(), payload.get("listToken").asText());
        JsonNode items = payload.get("listPage").get("listItems");
        assertEquals(8, items.size()); // recent_device_list_max_count
        assertEquals("Kitchen", items.get(0).get("listItemPayload").get("primaryText").asText());
        assertEquals("global", items.get(1).get("listItemPayload").get("entityId").asText());
        assertEquals("Light 0", items.get(2).get("listItemPayload").get("primaryText").asText());
        assertEquals("Recent", binding(payload, "header", "f_title_text", "text"));
        assertEquals("Groups", binding(payload, "header", "navigate_button_groups", "text"));
        assertTrue(binding(payload, "footer", "f_hint_text", "text").startsWith("◉ Try \"Alexa, "));
        JsonNode template = payload.get("template");
        assertEquals("sip_list_template.json", template.get("metadata").get("values").get("templateName").asText());
        assertEquals("standard_header_nav", template.get("payload").get("header").get("layout").asText());
        assertTrue(template.get("payload").get("script").asText().startsWith("/* List template script"));
        // Rendering a list must also leave it as the cached directive, so its token reads back
        // from the manager.
        assertEquals(context.getToken(), SmartHomeGloriaDirectiveManager.getInstance().getListTokenFromCachedDirective(mApp));
    }

    /**
     * An update goes out as a Navigate whose script passes the model as a single-quoted JavaScript
     * string. A name with an apostrophe and double quotes must come through escaped, and no
     * template is resent.
     */
    @Test
    public void dashboardUpdateNavigatesWithTheChangedEntitiesEvenWithAnApostropheInAName() throws Exception {
        SmartHomeDevice lamp = light("e-lamp", "Bob's \"big\" lamp", true);
        SmartHomeDirectiveContext context = dashboard(Collections.<Object>singletonList(lamp), true);

        JsonNode payload = send(context, "Navigate");

        String script = payload.get("script").asText();
        assertTrue(script.startsWith("updateModel({'model' : '"));
        // The model is the text between the opening quote of updateModel and the quote that comes
        // before 'interactionTime'.
        String model = script.substring("updateModel({'model' : '".length(), script.indexOf("', 'interactionTime'"));
        // unquoteJavascript fails on any bare quote, so the apostrophe in "Bob's" must have been
        // escaped for this parse to be reached.
        JSONArray entities = new JSONArray(unquoteJavascript(model));
        assertEquals("Bob's \"big\" lamp", entities.getJSONObject(0).getString("primaryText"));
        assertEquals("stateful_power_entity", entities.getJSONObject(0).getString("entityType"));
        assertTrue(entities.getJSONObject(0).getBoolean("checked"));
        assertFalse(payload.has("template"));
    }

    /**
     * A cached dashboard is replayed only under the same navigation id and locale. It stops being
     * replayed after removeFromCache, and clearCache drops the cached token.
     */
    @Test
    public void cachedDashboardIsReplayedForItsLocaleUntilRemovedOrCleared() throws Exception {
        SmartHomeDirectiveContext context = dashboard(Collections.<Object>singletonList(light("e-lamp", "Lamp", true)), false);
        context.setNavigationId("GET_ENTITIES_MRU");
        send(context, "RenderList");
        SmartHomeGloriaDirectiveManager manager = SmartHomeGloriaDirectiveManager.getInstance();

        // The replay takes the new invocation time: 4242 must show up as the first item's
        // sipInvocationTimestamp, in place of the 900 the context was built with.
        assertTrue(manager.showListFromCache(mApp, "GET_ENTITIES_MRU", 4242L, "VOICE"));
        JsonNode replayed = directive("RenderList");
        assertEquals(4242L, replayed.get("listPage").get("listItems").get(0).get("listItemPayload")
                .get("sipInvocationTimestamp").asLong());
        // Only GET_ENTITIES_MRU was cached, so GET_GROUPS finds nothing.
        assertFalse(manager.showListFromCache(mApp, "GET_GROUPS", 1L, "VOICE"));

        Locale locale = Locale.getDefault();
        // The entry was cached under the default locale, so under GERMANY the lookup misses. The
        // locale is restored in finally so that later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertFalse(manager.showListFromCache(mApp, "GET_ENTITIES_MRU", 1L, "VOICE"));
        } finally {
            Locale.setDefault(locale);
        }

        assertTrue(manager.removeFromCache(context));
        assertFalse(manager.showListFromCache(mApp, "GET_ENTITIES_MRU", 1L, "VOICE"));
        // Sent again so there is a cached entry for clearCache to remove.
        send(context, "RenderList");
        DirectiveCacheManager.getInstance(mApp).clearCache();
        assertEquals("", manager.getListTokenFromCachedDirective(mApp));
    }

    /**
     * Adding BrightnessController with brightness 40 turns on intensity support in the detail. It
     * also gives intensity 40 in the update that updateScreen receives.
     */
    @Test
    public void statefulLightDetailAndItsUpdate() throws Exception {
        SmartHomeDevice lamp = light("e-lamp", "Desk Lamp", true);
        lamp.addDeviceCapability("Alexa.BrightnessController");
        lamp.setStateValue("Alexa.BrightnessController", "brightness", "40");

        JsonNode detail = send(detail(lamp, "smarthome_v3_template.json", false), "RenderDetail");
        assertEquals("Desk Lamp", detail.get("data").get("widgetName").asText());
        assertTrue(detail.get("data").get("isIntensitySupport").asBoolean());
        assertEquals("smarthome_v3_template.json", templateName(detail));
        assertTrue(detail.get("template").get("payload").get("script").asText().contains("function updateScreen(update)"));

        // Same device and template with update set: the result is a Navigate whose script is an
        // updateScreen call instead of a RenderDetail.
        String script = send(detail(lamp, "smarthome_v3_template.json", true), "Navigate").get("script").asText();
        JsonNode update = updateScreenArgument(script);
        assertTrue(update.get("isOn").asBoolean());
        assertEquals(40, update.get("intensity").asInt());
    }

    /**
     * A plug with only the actions turnOn and turnOff and no capabilities gets the v2 template and
     * an "On" button value. Its update carries the widget name.
     */
    @Test
    public void statelessLightDetailAndItsUpdate() throws Exception {
        SmartHomeDevice plug = new SmartHomeDevice();
        plug.setEntityId("e-plug");
        plug.setName("Fan Plug");
        plug.setApplianceTypes(new ArrayList<>(Arrays.asList("SMARTPLUG")));
        plug.addDeviceAction("turnOn");
        plug.addDeviceAction("turnOff");

        JsonNode detail = send(detail(plug, "smarthome_v2_template.json", false), "RenderDetail");
        assertEquals("Fan Plug", detail.get("data").get("widgetName").asText());
        assertEquals("On", detail.get("data").get("onButtonValue").asText());
        assertEquals("smarthome_v2_template.json", templateName(detail));

        JsonNode update = updateScreenArgument(send(detail(plug, "smarthome_v2_template.json", true), "Navigate")
                .get("script").asText());
        assertEquals("Fan Plug", update.get("widgetName").asText());
    }

    /**
     * The single-setpoint thermostat is in HEAT mode at 20.0 degrees, which shows as "Now 20.0°".
     * The dual one is in AUTO with setpoints 18 and 24, which gives "Heat to" and "Cool to". The
     * single one's Navigate update carries its entity id.
     */
    @Test
    public void thermostatDetailSingleAndDualSetPointAndItsUpdate() throws Exception {
        SmartHomeDevice single = thermostat("e-single", false);
        JsonNode detail = send(thermostatContext(single, "smarthome_single_setpoint_thermostat_template.json",
                GloriaDirectiveType.DETAIL_DIRECTIVE), "RenderDetail");
        assertEquals("Hall", detail.get("data").get("widgetName").asText());
        assertEquals("smarthome_single_setpoint_thermostat_template.json", templateName(detail));
        assertEquals("Now 20.0°", detail.get("data").get("currentTemperatureDisplayString").asText());

        JsonNode dual = send(thermostatContext(thermostat("e-dual", true), "dual_thermostat_template.json",
                GloriaDirectiveType.DETAIL_DIRECTIVE), "RenderDetail");
        assertEquals("dual_thermostat_template.json", templateName(dual));
        assertEquals("Heat to", dual.get("data").get("lowerStateText").asText());
        assertEquals("Cool to", dual.get("data").get("upperStateText").asText());

        JsonNode update = updateScreenArgument(send(thermostatContext(single,
                "smarthome_single_setpoint_thermostat_template.json", GloriaDirectiveType.NAVIGATE_DIRECTIVE),
                "Navigate").get("script").asText());
        assertEquals("e-single", update.get("entityId").asText());
    }

    /**
     * The mode is set straight to ThermostatMode.CUSTOM with no custom name, and the detail shows
     * the text "Custom".
     */
    @Test
    public void customModeThermostatShowsTheCustomModeText() throws Exception {
        SmartHomeDevice custom = thermostat("e-custom", false);
        custom.setStateValue("Alexa.ThermostatController", "thermostatMode", ThermostatMode.CUSTOM);
        JsonNode detail = send(thermostatContext(custom, "smarthome_single_setpoint_thermostat_template.json",
                GloriaDirectiveType.DETAIL_DIRECTIVE), "RenderDetail");
        assertEquals("Custom", detail.get("data").get("thermostatMode").asText());
    }

    /**
     * Two thermostats with different custom names go through the same manager one after the other.
     * FAN must show "Fan" and HOME must show "Home", so the second detail cannot reuse the first
     * one's mode.
     */
    @Test
    public void eachThermostatShowsItsOwnCustomMode() throws Exception {
        SmartHomeDevice fan = customModeThermostat("e-fan", "FAN");
        SmartHomeDevice home = customModeThermostat("e-home", "HOME");
        for (SmartHomeDevice thermostat : Arrays.asList(fan, home)) {
            JsonNode detail = send(thermostatContext(thermostat, "smarthome_single_setpoint_thermostat_template.json",
                    GloriaDirectiveType.DETAIL_DIRECTIVE), "RenderDetail");
            assertEquals(thermostat == fan ? "Fan" : "Home", detail.get("data").get("thermostatMode").asText());
        }
    }

    /**
     * DirectiveCacheManager directly: after a put under GERMANY, the entry put under the old
     * locale is gone and the new one is present.
     */
    @Test
    public void aPutUnderANewLocaleDropsEntriesCachedUnderTheOldOne() {
        DirectiveCacheManager cache = DirectiveCacheManager.getInstance(mApp);
        assertTrue(cache.put("GET_ENTITIES_MRU", "{}"));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(cache.put("GET_GROUPS", "{}"));
            assertFalse(cache.isDirectiveCached("GET_ENTITIES_MRU"));
            assertTrue(cache.isDirectiveCached("GET_GROUPS"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * SMOKE must survive the round trip through the detail's cookingMode, and the status text must
     * begin with "Smoke".
     */
    @Test
    public void smokingOvenShowsItsMode() throws Exception {
        SmartHomeDevice oven = oven();
        oven.setStateValue("Alexa.Cooking", "cookingMode", CookingMode.SMOKE);
        JsonNode detail = send(ovenContext(oven, "smarthome_oven_template.json", GloriaDirectiveType.DETAIL_DIRECTIVE,
                false, null), "RenderDetail");
        // convertToEnum reads the text back, so the check does not depend on how the detail spells
        // the mode.
        assertEquals(CookingMode.SMOKE, CookingMode.convertToEnum(detail.get("data").get("cookingMode").asText()));
        assertTrue(detail.get("data").get("modeStatusText").asText().startsWith("Smoke"));
    }

    /**
     * The oven detail carries its id and BAKE mode. The oven update is an updateTelemetry call,
     * not updateScreen, and its JSON has no trySaying key.
     */
    @Test
    public void ovenDetailAndTelemetryUpdate() throws Exception {
        SmartHomeDevice oven = oven();

        JsonNode detail = send(ovenContext(oven, "smarthome_oven_template.json", GloriaDirectiveType.DETAIL_DIRECTIVE,
                false, null), "RenderDetail");
        assertEquals("e-oven", detail.get("data").get("entityId").asText());
        assertEquals("BAKE", detail.get("data").get("cookingMode").asText());
        assertEquals("smarthome_oven_template.json", templateName(detail));

        String script = send(ovenContext(oven, "smarthome_oven_template.json", GloriaDirectiveType.NAVIGATE_DIRECTIVE,
                true, null), "Navigate").get("script").asText();
        assertTrue(script.startsWith("updateTelemetry('"));
        // The body between "updateTelemetry('" and the closing "');" is a single-quoted JavaScript
        // string, so it is unquoted before it is parsed.
        JSONObject telemetry = new JSONObject(unquoteJavascript(
                script.substring("updateTelemetry('".length(), script.length() - "');".length())));
        assertEquals("e-oven", telemetry.getString("entityId"));
        assertFalse(telemetry.has("trySaying"));
    }

    /**
     * Every scan-to-cook screen, each built from the oven and the food data. The confirmation
     * comes first, then the door-open error, then the options, modes, quantity and number-pad
     * screens; these last four reuse the confirmation's cookingDirective.
     */
    @Test
    public void scanToCookScreens() throws Exception {
        SmartHomeDevice oven = oven();
        JSONObject food = foodItem();

        JsonNode confirmation = send(ovenContext(oven, "smarthome_scan_to_cook_confirmation_template.json",
                GloriaDirectiveType.DETAIL_DIRECTIVE, false, food.toString()), "RenderDetail");
        assertEquals("Pizza", confirmation.get("data").get("foodName").asText());
        // The mode text comes from the recipe's cookingMode, BAKE, which shows as "Bake".
        assertEquals("Bake", confirmation.get("data").get("cookingModeText").asText());

        // The error screen reads the oven's state error; DOOR_OPEN becomes the open-door title.
        oven.setStateError(error("DOOR_OPEN"));
        JsonNode error = send(ovenContext(oven, "smarthome_scan_to_cook_error_template.json",
                GloriaDirectiveType.DETAIL_DIRECTIVE, false, null), "RenderDetail");
        assertEquals("The oven door is open", error.get("data").get("errorMessageTitle").asText());
        assertTrue(error.get("data").get("hintText").asText().contains("Alexa, start cooking"));
        // Reset to null so the screens that follow are built from an oven with no error.
        oven.setStateError(null);

        // The confirmation carries cookingDirective as a JSON string. It is parsed and added to a
        // copy of the food data, which every later screen takes as its template data.
        JSONObject withDirective = new JSONObject(confirmation.get("data").get("cookingDirective").asText());
        JSONObject options = new JSONObject(food.toString()).put("cookingDirective", withDirective);
        JsonNode optionsList = send(ovenContext(oven, "smarthome_scan_to_cook_options_template.json",
                GloriaDirectiveType.LIST_DIRECTIVE, false, options.toString()), "RenderList");
        assertEquals("Cooking options", binding(optionsList, "header", "f_title_text", "text"));
        assertTrue(optionsList.get("listPage").get("listItems").size() > 0);

        JsonNode modes = send(ovenContext(oven, "smarthome_scan_to_cook_options_cooking_mode_template.json",
                GloriaDirectiveType.LIST_DIRECTIVE, false, options.toString()), "RenderList");
        assertEquals("Bake", modes.get("listPage").get("listItems").get(0).get("listItemPayload")
                .get("primaryText").asText());

        JsonNode quantities = send(ovenContext(oven, "smarthome_scan_to_cook_options_food_quantity_template.json",
                GloriaDirectiveType.LIST_DIRECTIVE, false, options.toString()), "RenderList");
        assertTrue(quantities.get("listPage").get("listItems").size() > 0);

        JsonNode numberPad = send(ovenContext(oven, "smarthome_scan_to_cook_options_number_pad_template.json",
                GloriaDirectiveType.DETAIL_DIRECTIVE, false, options.toString()), "RenderDetail");
        // min 1 and max 4 come from the foodQuantity range in foodItem(), whose minimumValue is 1
        // and maximumValue is 4.
        assertEquals(1, numberPad.get("data").get("min").asInt());
        assertEquals(4, numberPad.get("data").get("max").asInt());
        assertEquals("Items", numberPad.get("data").get("hintText").asText());
    }

    /**
     * A second SpeechServiceStandIn serves a device context that reports the runtime "runtime2".
     * Binding the context action to its context server makes the detail render through that device
     * context. The version read is then stored in the GloriaRuntimeCache preferences.
     */
    @Test
    public void templatesResolveThroughTheQualifierSystemAndTheRuntimeVersionIsCached() throws Exception {
        SpeechServiceStandIn device = new SpeechServiceStandIn();
        device.putDeviceContext("ListRenderer", "Capabilities", "{\"runtime\":{\"version\":1,\"gloriaVersion\":\"runtime2\"}}");
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SpeechServiceStandIn.CONTEXT_ACTION).setComponent(SpeechServiceStandIn.COMPONENT),
                SpeechServiceStandIn.COMPONENT, device.contextServer());
        JsonNode detail = send(detail(light("e-lamp", "Lamp", true), "smarthome_v3_template.json", false),
                "RenderDetail");
        assertEquals("smarthome_v3_template.json", templateName(detail));

        // the device context is read in the background; its result is cached on the main thread
        FutureTask<Void> read = new FutureTask<>(() -> null);
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order. When this empty task
        // finishes, everything queued on that executor before it has finished too. The wait is
        // capped at 10 seconds, and only then is the main looper idled to run the caching.
        AsyncTask.SERIAL_EXECUTOR.execute(read);
        read.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("runtime2", mApp.getSharedPreferences("GloriaRuntimeCache", 0).getString("gloriaVersion", null));
    }

    /**
     * With the speech component removed from the package manager, the connection cannot be made,
     * and handling the context must leave no record at all.
     */
    @Test
    public void nothingIsSentWhenTheSpeechServiceCannotBeConnected() {
        shadowOf(mApp.getPackageManager()).removeService(SpeechServiceStandIn.COMPONENT);
        SmartHomeDirectiveContext context = dashboard(Collections.<Object>singletonList(light("e-lamp", "Lamp", true)), false);

        SmartHomeGloriaDirectiveManager.getInstance().handleDirectiveContext(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mSpeech.takeRecords().isEmpty());
    }

    // --- contexts, as the presenters build them (ContextUtils.createDirectiveContextFromEventContext)

    private SmartHomeDirectiveContext context(String template, GloriaDirectiveType type, boolean update,
                                              Object data, Object templateData) {
        // The list token is generated from the template name, so each template gets its own token.
        // The event time 1000 and the SIP invocation time 900 are fixed, so replay tests can tell
        // a new timestamp from the old one.
        SmartHomeDirectiveContext context = new SmartHomeDirectiveContext(mApp, EventIdGenerator.generate(),
                DirectiveHandlerUtils.getInstance().generateListToken(template), "SH-LIST", type, data, update,
                templateData, "1");
        DirectiveContextMetaData metaData = new DirectiveContextMetaData();
        metaData.setEventTime(1000L);
        metaData.setSourceInfo("VOICE");
        metaData.setInteractionLabel("VOICE_MultimodalSmartHome");
        metaData.setSipInvocationLabel("VOICE_MultimodalSmartHome");
        metaData.setSipInvocationEventTime(900L);
        context.setDirectiveContextMetaData(metaData);
        return context;
    }

    /**
     * update chooses NAVIGATE_DIRECTIVE over LIST_DIRECTIVE. The recents navigation type is what
     * gives the dashboard its "Recent" header.
     */
    private SmartHomeDirectiveContext dashboard(List<Object> entities, boolean update) {
        return context("sip_list_template.json",
                update ? GloriaDirectiveType.NAVIGATE_DIRECTIVE : GloriaDirectiveType.LIST_DIRECTIVE, update, entities,
                new SIPTemplateContext(mApp).withNavigationType(SIPNavigationType.NAVIGATION_TYPE_RECENTS));
    }

    /**
     * update chooses NAVIGATE_DIRECTIVE over DETAIL_DIRECTIVE; the device itself is the data, and
     * no template data is passed.
     */
    private SmartHomeDirectiveContext detail(SmartHomeDevice device, String template, boolean update) {
        return context(template, update ? GloriaDirectiveType.NAVIGATE_DIRECTIVE : GloriaDirectiveType.DETAIL_DIRECTIVE,
                update, device, null);
    }

    /**
     * The update flag is derived from the type, so a Navigate thermostat context is always an
     * update.
     */
    private SmartHomeDirectiveContext thermostatContext(SmartHomeDevice device, String template, GloriaDirectiveType type) {
        return context(template, type, type == GloriaDirectiveType.NAVIGATE_DIRECTIVE, device, null);
    }

    /**
     * Unlike detail(), this passes the oven inside a one-item list, and it takes template data
     * such as the scanned food.
     */
    private SmartHomeDirectiveContext ovenContext(SmartHomeDevice device, String template, GloriaDirectiveType type,
                                                  boolean update, Object templateData) {
        return context(template, type, update, Collections.singletonList(device), templateData);
    }

    // --- entities

    private static SmartHomeDevice light(String entityId, String name, boolean on) {
        SmartHomeDevice device = new SmartHomeDevice();
        device.setEntityId(entityId);
        device.setApplianceId("appliance-" + entityId);
        device.setName(name);
        device.setApplianceTypes(new ArrayList<>(Arrays.asList("LIGHT")));
        device.addDeviceCapability("Alexa.PowerController");
        device.setStateValue("Alexa.PowerController", "powerState", on ? PowerState.ON : PowerState.OFF);
        return device;
    }

    /**
     * The group id is the name with a fixed prefix, so each name gives its own id.
     */
    private static SmartHomeGroup group(String name, SmartHomeDevice... devices) {
        SmartHomeGroup group = new SmartHomeGroup();
        group.setName(name);
        group.setGroupId("amzn1.group." + name);
        group.setGroupDevices(new ArrayList<>(Arrays.asList(devices)));
        return group;
    }

    /**
     * Single: HEAT with target 21.5. Dual: AUTO with lower 18 and upper 24. Both read 20.0 from
     * the temperature sensor.
     */
    private static SmartHomeDevice thermostat(String entityId, boolean dual) {
        SmartHomeDevice device = new SmartHomeDevice();
        device.setEntityId(entityId);
        device.setName("Hall");
        device.setApplianceTypes(new ArrayList<>(Arrays.asList("THERMOSTAT")));
        device.addDeviceCapability("Alexa.ThermostatController");
        device.addDeviceCapability("Alexa.TemperatureSensor");
        device.setStateValue("Alexa.ThermostatController", "thermostatMode", dual ? ThermostatMode.AUTO : ThermostatMode.HEAT);
        if (dual) {
            device.setStateValue("Alexa.ThermostatController", "lowerSetpoint", 18.0f);
            device.setStateValue("Alexa.ThermostatController", "upperSetpoint", 24.0f);
        } else {
            device.setStateValue("Alexa.ThermostatController", "targetSetpoint", 21.5f);
        }
        device.setStateValue("Alexa.TemperatureSensor", "temperature", 20.0f);
        return device;
    }

    /** A thermostat whose states came in a state reply, its mode a custom one. */
    private static SmartHomeDevice customModeThermostat(String entityId, String customName) {
        SmartHomeDevice device = thermostat(entityId, false);
        List<SmartHomeEntityCapability> states = new ArrayList<>();
        // Each row is namespace, state name and the state's JSON as a state reply gives it, with
        // the mode row holding CUSTOM and its customName.
        for (String[] state : new String[][] {
                {"Alexa.ThermostatController", "thermostatMode", "{\"value\":\"CUSTOM\",\"customName\":\"" + customName + "\"}"},
                {"Alexa.ThermostatController", "targetSetpoint", "{\"value\":21.5,\"scale\":\"CELSIUS\"}"},
                {"Alexa.TemperatureSensor", "temperature", "{\"value\":20.0,\"scale\":\"CELSIUS\"}"}}) {
            // The factory creates an empty capability for the namespace and name, and Update fills
            // it from the JSON value; the namespace and name are set before the update.
            SmartHomeEntityCapability capability = SmartHomeEntityCapabilityFactory.Create(state[0], state[1]);
            capability.setNamespace(state[0]);
            capability.setName(state[1]);
            states.add(SmartHomeEntityCapabilityFactory.Update(capability, state[2]));
        }
        // Replaces the capability info that thermostat() set up with the states built from the
        // state reply.
        device.setDeviceCapabilitiesInfo(states);
        return device;
    }

    private static SmartHomeDevice oven() {
        SmartHomeDevice device = new SmartHomeDevice();
        device.setEntityId("e-oven");
        device.setName("Oven");
        device.setApplianceTypes(new ArrayList<>(Arrays.asList("OVEN")));
        device.addDeviceCapability("Alexa.Cooking");
        device.setStateValue("Alexa.Cooking", "cookingMode", CookingMode.BAKE);
        return device;
    }

    /**
     * The code doubles as the message, so either field gives the same text.
     */
    private static EntityErrorInfo error(String code) {
        EntityErrorInfo error = new EntityErrorInfo();
        error.setCode(code);
        error.setMessage(code);
        return error;
    }

    /** The scanned food as the food look-up hands it on: the oven's list item and its recipes. */
    private static JSONObject foodItem() throws Exception {
        // The 1 to 4 FoodCount range here is what the number-pad screen shows as min and max.
        JSONObject range = new JSONObject()
                .put("minimumValue", new JSONObject().put("@type", "FoodCount").put("value", 1))
                .put("maximumValue", new JSONObject().put("@type", "FoodCount").put("value", 4));
        JSONObject recipe = new JSONObject().put("payload", new JSONObject()
                .put("presetName", "Frozen pizza")
                .put("cookingMode", "BAKE")
                .put("foodItem", new JSONObject().put("foodName", "Pizza")
                        .put("foodQuantity", new JSONObject().put("validValueRanges", new JSONArray().put(range)))));
        return new JSONObject()
                .put("listItem", new JSONObject().put("entityId", "e-oven"))
                .put("recipes", new JSONArray().put(recipe));
    }

    // --- the speech service's side

    private JsonNode send(SmartHomeDirectiveContext context, String name) throws Exception {
        // A single send covers both the request and the read: the context is handled, then the
        // last directive is read and checked against the name.
        SmartHomeGloriaDirectiveManager.getInstance().handleDirectiveContext(context);
        return directive(name);
    }

    /** The payload of the last ListRenderer directive the speech service got, which must be of that name. */
    private JsonNode directive(String name) throws Exception {
        // The send is posted to the main looper, so it is idled first. Only the last ListRenderer
        // route counts, and it must have this name followed by a space.
        shadowOf(Looper.getMainLooper()).idle();
        String last = null;
        for (String record : mSpeech.takeRecords()) {
            if (record.startsWith("route ListRenderer.")) {
                last = record;
            }
        }
        assertTrue("no directive sent", last != null);
        assertTrue(last, last.startsWith("route ListRenderer." + name + " "));
        return MAPPER.readTree(last.substring(last.indexOf(" payload=") + " payload=".length()));
    }

    /**
     * Looks up the binding that matches part, name and attribute all three. A missing one fails
     * the test and lists every binding, so the failure shows what was sent.
     */
    private static String binding(JsonNode payload, String part, String name, String attribute) {
        for (JsonNode binding : payload.get("bindings")) {
            if (part.equals(binding.get("part").asText()) && name.equals(binding.get("name").asText())
                    && attribute.equals(binding.get("attribute").asText())) {
                return binding.get("binding").asText();
            }
        }
        throw new AssertionError("no binding " + part + "/" + name + " in " + payload.get("bindings"));
    }

    private static String templateName(JsonNode payload) {
        return payload.get("template").get("metadata").get("values").get("templateName").asText();
    }

    /**
     * The update's JSON argument sits between "updateScreen(" and the final two characters ");".
     */
    private static JsonNode updateScreenArgument(String script) throws Exception {
        assertTrue(script, script.startsWith("updateScreen(") && script.endsWith(");"));
        return MAPPER.readTree(script.substring("updateScreen(".length(), script.length() - 2));
    }

    /** The text of a single-quoted JavaScript string literal's body. */
    private static String unquoteJavascript(String body) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '\'') {
                throw new AssertionError("unescaped quote ends the JavaScript string: " + body);
            }
            if (c == '\\') {
                c = body.charAt(++i);
            }
            text.append(c);
        }
        return text.toString();
    }
}
