/*
 * Drives each request type through DeviceSmartHomeController.execute against a local smart-home
 * cloud seeded from a JSON resource, and reads the answer from a recording callback. setUp first
 * clears the controller and endpoint manager singletons and removes all cookies. It then registers
 * an account with a session cookie, starts the cloud and takes a fresh controller. Tests build
 * requests with a new Calls and hand them to run. run pumps the main looper until a callback
 * arrives, keeps pumping a little longer, and returns the recorder for checks on callback kinds
 * and the last response.
 */
package com.amazon.multimodal.smarthome.capabilities.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import com.amazon.alexapfm.accounts.PFMHelperTest;
import com.amazon.alexapfm.utils.DWCSUtils;
import com.amazon.identity.auth.device.api.SignInStandIn;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo.ErrorCode;
import com.amazon.multimodal.smarthome.commons.constants.CookingMode;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.FeaturedRoutine;
import com.amazon.multimodal.smarthome.commons.entity.Routine;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState.PowerState;
import com.amazon.multimodal.smarthome.commons.filter.DeviceFilter;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.CookFoodItemSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.CreateGroupRequest;
import com.amazon.multimodal.smarthome.commons.request.CreateOrUpdateAliasRequest;
import com.amazon.multimodal.smarthome.commons.request.CreateRecommendedRoutineRequest;
import com.amazon.multimodal.smarthome.commons.request.DiscoverySmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ExecuteRoutineRequest;
import com.amazon.multimodal.smarthome.commons.request.FindScannedItemSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.GetStateRequest;
import com.amazon.multimodal.smarthome.commons.request.IntensityStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListDevicesSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListFeatureRoutineRequest;
import com.amazon.multimodal.smarthome.commons.request.ListGroupsRequest;
import com.amazon.multimodal.smarthome.commons.request.ListRoutinesRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeGroupRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ProactiveAlexaDiscoveryRequest;
import com.amazon.multimodal.smarthome.commons.request.RequestCachePolicy;
import com.amazon.multimodal.smarthome.commons.request.SetCustomApplianceTypeRequest;
import com.amazon.multimodal.smarthome.commons.request.SetThermostatModeRequest;
import com.amazon.multimodal.smarthome.commons.request.SetThermostatTemperatureRequest;
import com.amazon.multimodal.smarthome.commons.request.UpdateGroupRequest;
import com.amazon.multimodal.smarthome.commons.request.UpdateRoutineStatusRequest;
import com.amazon.multimodal.smarthome.commons.request.UpdateUsageRequest;
import com.amazon.multimodal.smarthome.commons.request.ViewCameraRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.CreateRecommendedRoutineResponse;
import com.amazon.multimodal.smarthome.commons.response.FindScannedItemSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListDevicesSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListFeatureRoutineResponse;
import com.amazon.multimodal.smarthome.commons.response.ListGroupsResponse;
import com.amazon.multimodal.smarthome.commons.response.ListRoutinesResponse;
import com.amazon.multimodal.smarthome.commons.response.PowerStateChangeSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.UpdateRoutineStatusResponse;
import com.amazon.multimodal.smarthome.commons.response.getstate.GetStateResponse;
import com.amazon.multimodal.smarthome.harness.DataArea;
import com.amazon.multimodal.smarthome.harness.PlatformArea;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import smarthomecloud.SmartHomeCloud;

/**
 * Each job of the data layer run the way the app runs it, through
 * DeviceSmartHomeController.execute with the cloud stand-in up, its callback's result read.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSmartHomeControllerTest {
    /**
     * Appliance ids of seeded devices, the keys the devices helper uses.
     */
    private static final String LAMP = "AAA_SonarCloudService_lamp";
    private static final String THERMOSTAT = "AAA_SonarCloudService_thermo";
    private static final String OVEN = "AAA_SonarCloudService_oven";
    /**
     * A group id. Its amzn1. prefix makes the states helper ask for it as GROUP rather than
     * APPLIANCE.
     */
    private static final String KITCHEN = "amzn1.HomeAutomation.ApplianceGroup.A1.kitchen";

    private Application app;
    /**
     * Tests may stop this cloud and start another, so tearDown stops whichever one is current.
     */
    private SmartHomeCloud cloud;
    /**
     * Obtained only after the singletons are cleared, so each test gets a controller holding this
     * run's application.
     */
    private DeviceSmartHomeController controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the controller and the endpoint manager keep the first context they are given: one of
        // each per process, as on a device
        clear(DeviceSmartHomeController.class, "mInstance");
        clear(EndpointManager.class, "sInstance");
        // Removing cookies keeps one test's session cookie from reaching the next. The cookie test
        // depends on starting without one.
        CookieManager.getInstance().removeAllCookies(null);
        // The session cookie registered here is what lets requests reach the cloud.
        // withoutCookiesRequestsFailInsteadOfHanging shows what happens without it.
        SignInStandIn.register(app, PlatformArea.ACCOUNT, PlatformArea.US_PFM, "session-id=" + PlatformArea.ACCOUNT);
        try (InputStream in = getClass().getResourceAsStream("/smarthomecloud/seed.json")) {
            // The seed resource is read whole as UTF-8 and the cloud starts from it;
            // try-with-resources closes the stream.
            cloud = DataArea.startCloud(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Taken last, after sign-in and the cloud are ready.
        controller = DeviceSmartHomeController.getInstance(app);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void listsDevicesDeduplicatedAndCachesThem() {
        AtomicInteger cacheUpdates = new AtomicInteger();
        // Counts cache-change notifications. The check further down expects exactly one after the
        // first server fill.
        controller.registerCacheChangeListener(cacheUpdates::incrementAndGet);
        // Default cache policy on an empty cache: a single success answered by the server.
        Calls calls = run(new ListDevicesSmartHomeRequest("list_all", app, new Calls()));
        assertEquals(Arrays.asList("success"), calls.kinds);
        ListDevicesSmartHomeResponse listed = (ListDevicesSmartHomeResponse) calls.last();
        assertTrue(listed.isServerResponse());
        Map<String, SmartHomeDevice> devices = devices(listed);
        // the two versions of the desk lamp are one device; the undiscovered bulb is not listed
        assertEquals(5, devices.size());
        // The merged device lists the other appliance id among its merged ids.
        assertTrue(devices.get(LAMP).getMergedApplianceIds().contains("AAA_LocalHub_lamp"));
        assertFalse(devices.containsKey("AAA_SonarCloudService_new"));
        // The first group is the kitchen, with two member devices.
        SmartHomeGroup kitchen = (SmartHomeGroup) listed.getSmartHomeGroups().get(0);
        assertEquals("Kitchen", kitchen.getName());
        assertEquals(2, kitchen.getGroupDevices().size());
        assertFalse(controller.isCacheEmpty());
        assertEquals(1, cacheUpdates.get());

        // Counted before the cache-only read; an equal count afterwards proves that read sent
        // nothing.
        int requests = cloud.received().size();
        // CACHE_ONLY answers from the cache. The response is not marked as a server response, yet
        // it holds the same appliance ids.
        calls = run(new ListDevicesSmartHomeRequest("list_all", app, new Calls(), RequestCachePolicy.CACHE_ONLY));
        assertEquals(Arrays.asList("success"), calls.kinds);
        assertFalse(((ListDevicesSmartHomeResponse) calls.last()).isServerResponse());
        assertEquals(devices.keySet(), devices((ListDevicesSmartHomeResponse) calls.last()).keySet());
        assertEquals(requests, cloud.received().size());

        // a cached answer first, then the network's; onUpdate only when it differs
        calls = run(new ListDevicesSmartHomeRequest("list_all", app, new Calls()));
        // Cache and cloud still agree, so no update follows the success.
        assertEquals(Arrays.asList("success"), calls.kinds);
        // Discovery changes what the cloud lists. The next default list therefore gets the cached
        // success and then an update containing the new device.
        run(new DiscoverySmartHomeRequest(app, new Calls()));
        calls = run(new ListDevicesSmartHomeRequest("list_all", app, new Calls()));
        assertEquals(Arrays.asList("success", "update"), calls.kinds);
        assertTrue(devices((ListDevicesSmartHomeResponse) calls.last()).containsKey("AAA_SonarCloudService_new"));
    }

    @Test
    public void aFilteredListKeepsTheWholeCache() {
        // Keeps only the entity whose appliance id is LAMP. The cast assumes every entity passed
        // in is a SmartHomeDevice.
        DeviceFilter lampOnly = new DeviceFilter() {
            @Override
            public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
                List<BaseSmartHomeEntity> kept = new ArrayList<>();
                for (BaseSmartHomeEntity entity : entityList) {
                    if (LAMP.equals(((SmartHomeDevice) entity).getApplianceId())) {
                        kept.add(entity);
                    }
                }
                return kept;
            }
        };
        ListDevicesSmartHomeRequest request = new ListDevicesSmartHomeRequest("list_all", app, new Calls());
        // The filter narrows only what the callback receives; the cache check below expects all
        // five devices.
        request.addFilter(lampOnly);
        Calls calls = run(request);
        assertEquals(Arrays.asList("success"), calls.kinds);
        assertEquals(Collections.singleton(LAMP), devices((ListDevicesSmartHomeResponse) calls.last()).keySet());
        // the cache holds every device, not only the filtered one
        assertEquals(5, cachedDevices().size());
    }

    @Test
    public void userBuildReachesTheCloudThroughTheMarketplaceArrays() throws Exception {
        // Marks the build as user and blanks the debug host and domain properties of both
        // services. Lists are still expected to reach the cloud.
        ShadowBuild.setType("user");
        for (String service : new String[] {"dwcs", "shfes"}) {
            ShadowSystemProperties.override("debug." + service + ".host", "");
            ShadowSystemProperties.override("debug." + service + ".domain", "");
        }
        // Runs once for each of two marketplace ids. Each pass resets the singletons and
        // re-registers the account, so DWCSUtils.getPFM reports the new id before the request goes
        // out.
        for (String pfm : new String[] {PlatformArea.US_PFM, "A1F83G8C2ARO7P"}) {
            PFMHelperTest.resetSingletons();
            SignInStandIn.register(app, PlatformArea.ACCOUNT, pfm, "session-id=" + PlatformArea.ACCOUNT);
            assertEquals(pfm, DWCSUtils.getPFM(app));
            // list_all_discovered skips the cache, as the next test shows, so each pass really
            // goes to the cloud.
            Calls calls = run(new ListDevicesSmartHomeRequest("list_all_discovered", app, new Calls()));
            assertEquals(Arrays.asList("success"), calls.kinds);
            assertEquals(5, ((ListDevicesSmartHomeResponse) calls.last()).getSmartHomeDevices().size());
        }
    }

    @Test
    public void discoveredDevicesBypassTheCacheAndAnEmptyListFails() throws Exception {
        Calls calls = run(new ListDevicesSmartHomeRequest("list_all_discovered", app, new Calls()));
        assertEquals(Arrays.asList("success"), calls.kinds);
        assertEquals(5, ((ListDevicesSmartHomeResponse) calls.last()).getSmartHomeDevices().size());
        // The discovered list left the cache empty.
        assertTrue(controller.isCacheEmpty());

        cloud.stop();
        // A cloud started from an empty JSON object has no devices. Both list operations then
        // report failure rather than an empty success.
        cloud = DataArea.startCloud("{}");
        calls = run(new ListDevicesSmartHomeRequest("list_all", app, new Calls()));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        calls = run(new ListDevicesSmartHomeRequest("list_all_discovered", app, new Calls()));
        assertEquals(Arrays.asList("failure"), calls.kinds);
    }

    @Test
    public void listsGroups() {
        Calls calls = run(new ListGroupsRequest("list_groups", app, new Calls()));
        assertEquals(Arrays.asList("success"), calls.kinds);
        SmartHomeGroup kitchen = (SmartHomeGroup) ((ListGroupsResponse) calls.last()).getGroups().get(0);
        assertEquals(KITCHEN, kitchen.getGroupId());
        // Member ids come back in this order: the plug first, then the oven.
        assertEquals(Arrays.asList("AAA_SonarCloudService_plug", OVEN), kitchen.getDevicesApplianceId());
    }

    @Test
    public void readsCapabilityStatesOfDevicesAndGroups() {
        // States of three devices and the kitchen group, keyed as namespace:name. The group has a
        // power state of its own.
        Map<String, Map<String, Object>> states = states(LAMP, THERMOSTAT, OVEN, KITCHEN);
        assertEquals(PowerState.OFF, states.get(LAMP).get("Alexa.PowerController:powerState"));
        // Values come back boxed: brightness as an Integer, setpoints and temperatures as Floats,
        // modes as enums. Equality with 40 or 20.0f therefore needs those exact types.
        assertEquals(40, states.get(LAMP).get("Alexa.BrightnessController:brightness"));
        assertEquals(ThermostatMode.HEAT, states.get(THERMOSTAT).get("Alexa.ThermostatController:thermostatMode"));
        assertEquals(20.0f, states.get(THERMOSTAT).get("Alexa.ThermostatController:targetSetpoint"));
        // The scale sits under the same key with a trailing scale.
        assertEquals(TemperatureScale.CELSIUS, states.get(THERMOSTAT).get("Alexa.ThermostatController:targetSetpoint scale"));
        assertEquals(18.5f, states.get(THERMOSTAT).get("Alexa.TemperatureSensor:temperature"));
        assertEquals(CookingMode.OFF, states.get(OVEN).get("Alexa.Cooking:cookingMode"));
        assertEquals(PowerState.ON, states.get(KITCHEN).get("Alexa.PowerController:powerState"));
    }

    @Test
    public void controlsDevicesAndGroupsAndALaterReadShowsTheChange() {
        // Listed with BYPASS_CACHE, so the device objects come fresh from the cloud.
        Map<String, SmartHomeDevice> devices = listDevices();
        SmartHomeDevice lamp = devices.get(LAMP);
        SmartHomeDevice thermostat = devices.get(THERMOSTAT);
        assertEquals(Arrays.asList("success"), run(new PowerStateChangeSmartHomeRequest("device_power_state_change",
                app, new Calls(), Collections.singletonList(lamp), "turnOn")).kinds);
        assertEquals(Arrays.asList("success"), run(new IntensityStateChangeSmartHomeRequest(
                "device_intensity_state_change", app, new Calls(), lamp, 75)).kinds);
        // The group is taken from a fresh list too, then switched off as a whole.
        SmartHomeGroup kitchen = (SmartHomeGroup) listDevicesResponse().getSmartHomeGroups().get(0);
        assertEquals(Arrays.asList("success"), run(new PowerStateChangeGroupRequest("group_power_state_change",
                app, new Calls(), kitchen, "turnOff")).kinds);
        assertEquals(Arrays.asList("success"), run(new SetThermostatModeRequest("set_thermostat_mode",
                app, new Calls(), thermostat, "COOL")).kinds);
        SetThermostatTemperatureRequest temperature = new SetThermostatTemperatureRequest(
                "set_thermostat_temperature", app, new Calls(), thermostat);
        temperature.setTargetSetPoint(22.5f);
        temperature.setTemperatureScale(TemperatureScale.CELSIUS);
        assertEquals(Arrays.asList("success"), run(temperature).kinds);

        // A later read shows every change. The oven is off because the kitchen group, which
        // contains it, was turned off.
        Map<String, Map<String, Object>> states = states(LAMP, THERMOSTAT, OVEN);
        assertEquals(PowerState.ON, states.get(LAMP).get("Alexa.PowerController:powerState"));
        assertEquals(75, states.get(LAMP).get("Alexa.BrightnessController:brightness"));
        assertEquals(PowerState.OFF, states.get(OVEN).get("Alexa.PowerController:powerState"));
        assertEquals(ThermostatMode.COOL, states.get(THERMOSTAT).get("Alexa.ThermostatController:thermostatMode"));
        assertEquals(22.5f, states.get(THERMOSTAT).get("Alexa.ThermostatController:targetSetpoint"));

        // the cloud's error for an unreachable device reaches onFailure, mapped to its code
        Calls calls = run(new PowerStateChangeSmartHomeRequest("device_power_state_change", app, new Calls(),
                Collections.singletonList(devices.get("AAA_SonarCloudService_fan")), "turnOn"));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        // The per-endpoint error map is keyed by endpoint id, e-fan here, not by appliance id.
        assertEquals(ErrorCode.ENDPOINT_UNREACHABLE, calls.last().getErrorInfo().getErrorCode());
        assertTrue(((PowerStateChangeSmartHomeResponse) calls.last()).getErrorInfoMap().containsKey("e-fan"));
    }

    @Test
    public void renamesAndRetypesDevicesAndEditsGroups() {
        SmartHomeDevice lamp = listDevices().get(LAMP);
        // The first call creates the alias. The second call, made on the relisted lamp that now
        // carries an alias id, goes out as a PUT to that alias.
        assertEquals(Arrays.asList("success"), run(new CreateOrUpdateAliasRequest(app, new Calls(), lamp, "Reading Lamp")).kinds);
        lamp = listDevices().get(LAMP);
        assertEquals("Reading Lamp", lamp.getName());
        assertEquals(Arrays.asList("success"), run(new CreateOrUpdateAliasRequest(app, new Calls(), lamp, "Desk Light")).kinds);
        assertEquals("PUT /api/phoenix/alias/" + lamp.getAlias().getId(), lastRequest());
        // A retype addresses the device by its endpoint id, e-lamp. The unknown id e-none further
        // down fails.
        assertEquals(Arrays.asList("success"), run(new SetCustomApplianceTypeRequest(app, new Calls(), "e-lamp", "SWITCH")).kinds);
        lamp = listDevices().get(LAMP);
        assertEquals("Desk Light", lamp.getName());
        assertEquals("SWITCH", lamp.getCustomApplianceType());
        assertEquals(Arrays.asList("failure"), run(new SetCustomApplianceTypeRequest(app, new Calls(), "e-none", "SWITCH")).kinds);

        assertEquals(Arrays.asList("success"), run(new CreateGroupRequest("create_group", app, new Calls(), "Study",
                Collections.singletonList(lamp))).kinds);
        // The group helper lists with BYPASS_CACHE and matches by name, throwing if no group
        // matches.
        SmartHomeGroup study = group("Study");
        assertEquals(Collections.singletonList(LAMP), study.getDevicesApplianceId());
        // The group is edited locally, and UpdateGroupRequest then sends the whole group. The
        // renamed group lists both members in the order they were added.
        study.setName("Office");
        study.addDeviceApplianceId(THERMOSTAT);
        assertEquals(Arrays.asList("success"), run(new UpdateGroupRequest("update_group", app, new Calls(), study)).kinds);
        assertEquals(Arrays.asList(LAMP, THERMOSTAT), group("Office").getDevicesApplianceId());
    }

    @Test
    public void runsRoutines() {
        Calls calls = run(new ListRoutinesRequest("list_routines", app, new Calls()));
        // The first listed routine is the enabled morning routine.
        Routine morning = (Routine) ((ListRoutinesResponse) calls.last()).getRoutines().get(0);
        assertEquals("routine-morning", morning.getAutomationId());
        assertEquals("ENABLED", morning.getStatus());

        calls = run(new ListFeatureRoutineRequest("list_featured_routines", app, new Calls()));
        FeaturedRoutine night = (FeaturedRoutine) ((ListFeatureRoutineResponse) calls.last()).getFeaturedRoutines().get(0);
        assertEquals("rec-night", night.getRoutineId());
        assertEquals("Turns everything off", night.getSummary());
        // Creating from the featured id returns the new routine's id, and the routine list grows
        // to two.
        calls = run(new CreateRecommendedRoutineRequest("create_recommended_routines", app, new Calls(), "rec-night"));
        String created = ((CreateRecommendedRoutineResponse) calls.last()).getRoutineId();
        assertEquals(2, ((ListRoutinesResponse) run(new ListRoutinesRequest("list_routines", app, new Calls())).last())
                .getRoutines().size());

        assertEquals(Arrays.asList("success"), run(new ExecuteRoutineRequest("executing_routines", app, new Calls(),
                morning, "A1RABVCI4QCIKC", "G000000000000001")).kinds);
        assertTrue(cloud.received().get(cloud.received().size() - 1).body.contains("\"automationId\":\"routine-morning\""));

        // Disables the created routine. It then reads back as the second listed routine, with
        // DISABLED status.
        calls = run(new UpdateRoutineStatusRequest(app, new Calls(), created, "DISABLED"));
        assertEquals("DISABLED", ((UpdateRoutineStatusResponse) calls.last()).getStatus());
        Routine disabled = (Routine) ((ListRoutinesResponse) run(new ListRoutinesRequest("list_routines", app,
                new Calls())).last()).getRoutines().get(1);
        assertEquals("DISABLED", disabled.getStatus());
    }

    @Test
    public void findsAScannedFoodItemAndCooksIt() throws Exception {
        // Looks up the scanned code for the oven endpoint; the first food result's payload names
        // BAKE.
        Calls calls = run(new FindScannedItemSmartHomeRequest("find_scanned_item", app, new Calls(), "e-oven",
                "0123456789012"));
        assertEquals(Arrays.asList("success"), calls.kinds);
        JSONObject recipe = ((FindScannedItemSmartHomeResponse) calls.last()).getFoodResults().getJSONObject(0);
        assertEquals("BAKE", recipe.getJSONObject("payload").getString("cookingMode"));

        // The directive is built by hand from a header, the oven endpoint and the recipe's
        // payload. The controller posts it to /v1/directive, and the oven's cooking mode becomes
        // BAKE.
        JSONObject directive = new JSONObject()
                .put("header", new JSONObject().put("namespace", "Alexa.Cooking.PresetController").put("name", "CookByPreset"))
                .put("endpoint", new JSONObject().put("endpointId", "e-oven"))
                .put("payload", recipe.getJSONObject("payload"));
        calls = run(new CookFoodItemSmartHomeRequest("set_cook_item", app, new Calls(), directive));
        assertEquals(Arrays.asList("success"), calls.kinds);
        assertEquals("POST /v1/directive", lastRequest());
        assertEquals(CookingMode.BAKE, states(OVEN).get(OVEN).get("Alexa.Cooking:cookingMode"));

        // The same directive aimed at the fan endpoint fails.
        directive.put("endpoint", new JSONObject().put("endpointId", "e-fan"));
        assertEquals(Arrays.asList("failure"), run(new CookFoodItemSmartHomeRequest("set_cook_item", app,
                new Calls(), directive)).kinds);
    }

    @Test
    public void viewCameraSendsTheLiveCameraEventToTheSpeechService() {
        // Installs a speech service that records what it is sent. The camera device needs nothing
        // but an entity id.
        SpeechServiceStandIn speech = PlatformArea.installSpeech(app);
        SmartHomeDevice camera = new SmartHomeDevice();
        camera.setEntityId("e-camera");
        Calls calls = run(new ViewCameraRequest("view_camera", app, new Calls(), camera, "session-1"));
        assertEquals(Arrays.asList("success"), calls.kinds);
        String event = null;
        // Keeps the last record that starts with the event's name; the checks then look for the
        // entity and session ids.
        for (String record : speech.takeRecords()) {
            if (record.startsWith("event HomeAutomationMedia.liveCameraPlaybackRequested")) {
                event = record;
            }
        }
        assertNotNull(event);
        assertTrue(event.contains("\"entityId\":\"e-camera\""));
        assertTrue(event.contains("\"sessionId\":\"session-1\""));
    }

    @Test
    public void proactiveDiscoverySendsTheDevicesToTheSpeechService() {
        SpeechServiceStandIn speech = PlatformArea.installSpeech(app);
        SmartHomeDevice lamp = listDevices().get(LAMP);
        Calls calls = run(new ProactiveAlexaDiscoveryRequest("proactive_discovery", app, new Calls(),
                Collections.singletonList(lamp)));
        assertEquals(Arrays.asList("success"), calls.kinds);
        String event = null;
        for (String record : speech.takeRecords()) {
            // Keeps the last record for the events response; it must name the lamp's appliance id
            // as endpointId.
            if (record.startsWith("event SmartCloud.Response to /v2/smarthome/events")) {
                event = record;
            }
        }
        assertNotNull(event);
        assertTrue(event, event.contains("\"endpointId\":\"" + LAMP + "\""));
    }

    @Test
    public void updateUsageStampsTheCachedEntityAndARefreshKeepsIt() {
        run(new ListDevicesSmartHomeRequest("list_all", app, new Calls()));
        // The cache is filled first, so usage has a cached entity to stamp. The entity is named by
        // its endpoint id.
        Calls calls = run(new UpdateUsageRequest(app, new Calls(), new UpdateUsageRequest.EntityParam("e-lamp")));
        assertEquals(Arrays.asList("success"), calls.kinds);
        long used = cachedDevices().get(LAMP).getLastUsedTime();
        assertTrue(used > 0);

        // a refresh that renews the cache carries the time over to the new entity
        run(new DiscoverySmartHomeRequest(app, new Calls()));
        assertEquals(Arrays.asList("success", "update"),
                run(new ListDevicesSmartHomeRequest("list_all", app, new Calls())).kinds);
        Map<String, SmartHomeDevice> cached = cachedDevices();
        // The lamp keeps its stamp across the refresh, while the never-used oven stays at zero.
        assertEquals(used, cached.get(LAMP).getLastUsedTime());
        assertEquals(0, cached.get(OVEN).getLastUsedTime());
        assertTrue(cached.containsKey("AAA_SonarCloudService_new"));
    }

    @Test
    public void failuresReachOnFailureOnceWithTheirOwnCode() {
        // failNext makes the cloud's next answer an error status. 404 maps to FAILED_CLIENT_ERROR;
        // 503 and 500 map to FAILED_SERVER_ERROR.
        cloud.failNext(404);
        Calls calls = run(new ListGroupsRequest("list_groups", app, new Calls()));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        assertEquals(ErrorCode.FAILED_CLIENT_ERROR, calls.last().getErrorInfo().getErrorCode());

        cloud.failNext(503);
        calls = run(new ListGroupsRequest("list_groups", app, new Calls()));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        assertEquals(ErrorCode.FAILED_SERVER_ERROR, calls.last().getErrorInfo().getErrorCode());

        cloud.failNext(500);
        // The same status mapping holds for a device list.
        calls = run(new ListDevicesSmartHomeRequest("list_all", app, new Calls()));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        assertEquals(ErrorCode.FAILED_SERVER_ERROR, calls.last().getErrorInfo().getErrorCode());

        // the endpoint's code survives to the caller of a retype
        cloud.failNext(503);
        calls = run(new SetCustomApplianceTypeRequest(app, new Calls(), "e-lamp", "SWITCH"));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        assertEquals(ErrorCode.FAILED_SERVER_ERROR, calls.last().getErrorInfo().getErrorCode());
    }

    @Test
    public void withoutCookiesRequestsFailInsteadOfHanging() {
        // signed in, but no cookie for the cloud's domain: the GET goes out without one and is refused
        SignInStandIn.register(app, PlatformArea.ACCOUNT, PlatformArea.US_PFM);
        Calls calls = run(new ListGroupsRequest("list_groups", app, new Calls()));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        assertEquals(ErrorCode.FAILED_CLIENT_ERROR, calls.last().getErrorInfo().getErrorCode());

        // not signed in: no cookies can be loaded, so nothing is sent
        SignInStandIn.unregister(app);
        // Counted before the signed-out request; an equal count afterwards shows it never reached
        // the cloud.
        int requests = cloud.received().size();
        calls = run(new ListGroupsRequest("list_groups", app, new Calls()));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        assertEquals(ErrorCode.FAILED_UNKNOWN_ERROR, calls.last().getErrorInfo().getErrorCode());
        assertEquals(requests, cloud.received().size());
    }

    @Test
    public void aRequestThatTimesOutFailsAsTimedOut() {
        // 17 seconds is under run's 25-second wait, so a callback is still awaited. The controller
        // is expected to give up first and report a timeout.
        cloud.delayNext(17_000);
        Calls calls = run(new ListGroupsRequest("list_groups", app, new Calls()));
        assertEquals(Arrays.asList("failure"), calls.kinds);
        assertEquals(ErrorCode.FAILED_REQUEST_TIMED_OUT, calls.last().getErrorInfo().getErrorCode());
    }

    private Map<String, SmartHomeDevice> listDevices() {
        return devices(listDevicesResponse());
    }

    private ListDevicesSmartHomeResponse listDevicesResponse() {
        // BYPASS_CACHE, so helpers see the cloud's state right after a change.
        Calls calls = run(new ListDevicesSmartHomeRequest("list_all", app, new Calls(), RequestCachePolicy.BYPASS_CACHE));
        return (ListDevicesSmartHomeResponse) calls.last();
    }

    private Map<String, SmartHomeDevice> cachedDevices() {
        // CACHE_ONLY reads the cache without contacting the cloud.
        return devices((ListDevicesSmartHomeResponse) run(new ListDevicesSmartHomeRequest("list_all", app,
                new Calls(), RequestCachePolicy.CACHE_ONLY)).last());
    }

    /**
     * Keys devices by appliance id; a later device with the same id replaces an earlier one.
     */
    private static Map<String, SmartHomeDevice> devices(ListDevicesSmartHomeResponse response) {
        Map<String, SmartHomeDevice> devices = new HashMap<>();
        for (BaseSmartHomeEntity entity : response.getSmartHomeDevices()) {
            devices.put(((SmartHomeDevice) entity).getApplianceId(), (SmartHomeDevice) entity);
        }
        return devices;
    }

    private SmartHomeGroup group(String name) {
        for (BaseSmartHomeEntity group : listDevicesResponse().getSmartHomeGroups()) {
            if (name.equals(group.getName())) {
                return (SmartHomeGroup) group;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** Each entity's capability states by "namespace:name" (and their scales by "namespace:name scale"). */
    private Map<String, Map<String, Object>> states(String... ids) {
        List<GetStateRequest.ApplianceTuple> tuples = new ArrayList<>();
        for (String id : ids) {
            // Ids starting with amzn1. are requested as groups; all others are requested as
            // appliances.
            tuples.add(new GetStateRequest.ApplianceTuple(id, id.startsWith("amzn1.") ? "GROUP" : "APPLIANCE"));
        }
        Calls calls = run(new GetStateRequest("device_state_get", app, new Calls(), tuples));
        assertEquals(Arrays.asList("success"), calls.kinds);
        Map<String, Map<String, Object>> states = new HashMap<>();
        for (Map.Entry<String, List<SmartHomeEntityCapability>> entry
                : ((GetStateResponse) calls.last()).getDeviceStates().entrySet()) {
            Map<String, Object> values = new HashMap<>();
            for (SmartHomeEntityCapability capability : entry.getValue()) {
                String key = capability.getNameSpace() + ":" + capability.getName();
                values.put(key, capability.getStateValue());
                // Every capability also gets a scale entry, holding whatever getStateScale
                // returns.
                values.put(key + " scale", capability.getStateScale());
            }
            states.put(entry.getKey(), values);
        }
        return states;
    }

    /**
     * Method and path of the newest request the cloud received, for example PUT
     * /api/phoenix/alias/ followed by an id.
     */
    private String lastRequest() {
        List<SmartHomeCloud.Received> received = cloud.received();
        SmartHomeCloud.Received last = received.get(received.size() - 1);
        return last.method + " " + last.path;
    }

    /** Executes the request, runs the main looper until its callback has answered, and a little after. */
    private Calls run(BaseSmartHomeRequest request) {
        // The request must carry a Calls callback, or this cast fails.
        Calls calls = (Calls) request.getCallback();
        controller.execute(request);
        // Pumps the main looper in 20 ms steps until any callback is recorded, for up to 25
        // seconds of wall time. The assertion then fails if none came.
        long end = System.currentTimeMillis() + 25_000;
        while (calls.kinds.isEmpty() && System.currentTimeMillis() < end) {
            idle(20);
        }
        assertFalse("no callback for " + request.getOperation(), calls.kinds.isEmpty());
        // Ten more steps, about 200 ms, let a follow-up such as onUpdate after a cached success
        // arrive before kinds is checked.
        for (int i = 0; i < 10; i++) {
            idle(20);
        }
        return calls;
    }

    /**
     * Runs what is queued on the main looper, then sleeps on the real clock so work on other
     * threads can progress.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /**
     * Nulls a static field by reflection, so the next getInstance builds a new instance.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Records each callback the request gets. */
    static final class Calls implements SmartHomeOperationCallback {
        /**
         * Both lists are synchronized because the test thread polls kinds while callbacks append
         * to it.
         */
        final List<String> kinds = Collections.synchronizedList(new ArrayList<>());
        private final List<BaseSmartHomeResponse> responses = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess(BaseSmartHomeResponse response) {
            // The response is stored before its kind, so once run sees a kind, the matching
            // response is already there.
            responses.add(response);
            kinds.add("success");
        }

        @Override
        public void onFailure(BaseSmartHomeResponse response) {
            responses.add(response);
            kinds.add("failure");
        }

        @Override
        public void onUpdate(BaseSmartHomeResponse response) {
            responses.add(response);
            kinds.add("update");
        }

        /**
         * Latest response of any kind. It throws on an empty list, though run has already asserted
         * that at least one callback came.
         */
        BaseSmartHomeResponse last() {
            assertNotNull(responses);
            return responses.get(responses.size() - 1);
        }
    }
}
