/*
 * Routes each smart home request to one of four operation providers by its operation string, and
 * exposes the entity cache that sits behind the main provider. One process-wide instance is built
 * on the first getInstance call. init wires a SharedPreferencesCache into a
 * SmartHomeOperationsCacheProvider, which wraps a deduplicating decorator around the DWCS
 * provider. That cache provider handles nearly every operation, while the SIM, SonarCloud and
 * SHFES providers each serve a single operation. Cache-emptiness queries and listener registration
 * reach the same cache objects the main provider was built with.
 */
package com.amazon.multimodal.smarthome.capabilities.controller;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.cache.CacheUpdateListeners;
import com.amazon.multimodal.smarthome.capabilities.cache.SharedPreferencesCache;
import com.amazon.multimodal.smarthome.capabilities.provider.DWCSSmartHomeOperationsProvider;
import com.amazon.multimodal.smarthome.capabilities.provider.SHFESSmartHomeOperationsProvider;
import com.amazon.multimodal.smarthome.capabilities.provider.SIMSmartHomeOperationProvider;
import com.amazon.multimodal.smarthome.capabilities.provider.SmartHomeOperationsCacheProvider;
import com.amazon.multimodal.smarthome.capabilities.provider.SmartHomeOperationsProvider;
import com.amazon.multimodal.smarthome.capabilities.provider.SonarCloudSmartHomeOperationsProvider;
import com.amazon.multimodal.smarthome.capabilities.provider.decorator.DeduplicatedDevicesProviderDecorator;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;

/**
 * Class to control the flow of each SmartHome Request.
 */
public class DeviceSmartHomeController implements DeviceSmartHomeControllerInterface {

    /**
     * The one cache instance handed both to the cache provider in init and to the listener methods
     * below; assigning a different one later would leave listeners on a cache the provider no
     * longer uses.
     */
    private SharedPreferencesCache mSharedPreferencesCache;
    /**
     * Declared with the general provider type but always built as a
     * SmartHomeOperationsCacheProvider in init, which the cast in isCacheEmpty depends on.
     */
    private SmartHomeOperationsProvider mSmartHomeOperationsCacheProvider;
    private SmartHomeOperationsProvider mSIMSmartHomeOperationsProvider;
    private SmartHomeOperationsProvider mSonarCloudSmartHomeOperationsProvider;
    private SmartHomeOperationsProvider mSHFESSmartHomeOperationsProvider;
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DeviceSmartHomeController.class.getSimpleName());
    /**
     * Created lazily under the class lock in getInstance; only the Context from the first call
     * ever reaches init, and contexts passed on later calls are ignored.
     */
    private static DeviceSmartHomeController mInstance = null;
    /**
     * Storage name given to SharedPreferencesCache; every instance of this controller uses the
     * same name.
     */
    private final String CACHE_XML_NAME = "SmartHomeEntityCache";

    private DeviceSmartHomeController(Context context) {
        init(context);
    }

    /**
     * Initializes the SmartHomeController by instantiating providers.
     * @param context
     */
    private void init(Context context) {
        mSharedPreferencesCache = new SharedPreferencesCache(context, CACHE_XML_NAME);
        // Wrapping order is DWCS provider, then the deduplicating decorator, then the cache
        // provider, so the cache provider is the outermost object and the one execute calls.
        mSmartHomeOperationsCacheProvider = new SmartHomeOperationsCacheProvider(
                new DeduplicatedDevicesProviderDecorator(new DWCSSmartHomeOperationsProvider()),
                mSharedPreferencesCache);
        mSIMSmartHomeOperationsProvider = new SIMSmartHomeOperationProvider();
        mSonarCloudSmartHomeOperationsProvider = new SonarCloudSmartHomeOperationsProvider();
        mSHFESSmartHomeOperationsProvider = new SHFESSmartHomeOperationsProvider();
    }

    /**
     * Synchronized so that two threads making the first call at the same time still produce a
     * single controller and a single cache.
     */
    public static synchronized DeviceSmartHomeController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceSmartHomeController(context);
        }
        return mInstance;
    }

    /**
     * {@inheritDoc}
     */
    public void execute(BaseSmartHomeRequest request) {
        logger.methodEntry("execute","" + request.getOperation());
        // A null request fails at the logging call above, and switching on a null operation string
        // throws NullPointerException before any case is tried.
        switch (request.getOperation()) {
            case "list_all":
                mSmartHomeOperationsCacheProvider.getDevices(request);
                break;
            case "list_all_discovered":
                mSmartHomeOperationsCacheProvider.getDiscoveredDevices(request);
                break;
            case "list_groups":
                mSmartHomeOperationsCacheProvider.listGroups(request);
                break;
            case "create_group":
                mSmartHomeOperationsCacheProvider.createGroup(request);
                break;
            case "update_group":
                mSmartHomeOperationsCacheProvider.updateGroup(request);
                break;
            case "list_routines":
                mSmartHomeOperationsCacheProvider.listRoutines(request);
                break;
            case "executing_routines":
                mSmartHomeOperationsCacheProvider.executeRoutines(request);
                break;
            case "update_usage":
                mSmartHomeOperationsCacheProvider.updateUsage(request);
                break;
            case "set_type":
                mSmartHomeOperationsCacheProvider.setType(request);
                break;
            case "alias":
                mSmartHomeOperationsCacheProvider.renameDevice(request);
                break;
            case "discovery":
                mSmartHomeOperationsCacheProvider.discovery(request);
                break;
            case "proactive_discovery":
                // Proactive discovery goes to the SonarCloud provider instead, unlike plain
                // "discovery" above, which goes through the cache provider.
                mSonarCloudSmartHomeOperationsProvider.proactiveDiscovery(request);
                break;
            case "device_power_state_change":
                mSmartHomeOperationsCacheProvider.setDeviceState(request);
                break;
            case "device_intensity_state_change":
                mSmartHomeOperationsCacheProvider.setIntensityState(request);
                break;
            case "device_state_get":
                mSmartHomeOperationsCacheProvider.getDeviceState(request);
                break;
            case "group_power_state_change":
                mSmartHomeOperationsCacheProvider.setGroupState(request);
                break;
            case "view_camera":
                // The only operation routed to the SIM provider.
                mSIMSmartHomeOperationsProvider.viewCamera(request);
                break;
            case "create_recommended_routines":
                mSmartHomeOperationsCacheProvider.createRecommendedRoutine(request);
                break;
            case "set_cook_item":
                // The only operation routed to the SHFES provider.
                mSHFESSmartHomeOperationsProvider.setCookItem(request);
                break;
            case "find_scanned_item":
                mSmartHomeOperationsCacheProvider.findScannedItem(request);
                break;
            case "set_thermostat_mode":
                mSmartHomeOperationsCacheProvider.setThermostatMode(request);
                break;
            case "set_thermostat_temperature":
                mSmartHomeOperationsCacheProvider.setThermostatTemperature(request);
                break;
            case "list_featured_routines":
                mSmartHomeOperationsCacheProvider.listFeatureRoutine(request);
                break;
            case "update_routine_status":
                mSmartHomeOperationsCacheProvider.updateRoutineStatus(request);
                break;
            // These three operations are accepted but reach no provider; execute only logs its
            // exit, so the request gets no provider call for them.
            case "device_state_change":
            case "group_state_change":
            case "list_bulbs":
                break;
            default:
                // Any other string throws here and skips methodExit; matching is exact and
                // case-sensitive, so "List_All" or "list_all " with a trailing space ends up here.
                throw new UnsupportedOperationException(request.getOperation() + " operation is not supported");
        }
        logger.methodExit("execute");
    }

    /**
     * {@inheritDoc}
     */
    public boolean isCacheEmpty() {
        // The cast cannot fail, because init always assigns a SmartHomeOperationsCacheProvider to
        // this field.
        return ((SmartHomeOperationsCacheProvider)mSmartHomeOperationsCacheProvider).isCacheEmpty();
    }

    /**
     * {@inheritDoc}
     */
    public void registerCacheChangeListener(CacheUpdateListeners listener) {
        // Listeners attach to the same SharedPreferencesCache instance that init handed to the
        // cache provider.
        mSharedPreferencesCache.registerChangeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void unRegisterCacheChangeListener(CacheUpdateListeners listener) {
        mSharedPreferencesCache.unRegisterChangeListener(listener);
    }

}
