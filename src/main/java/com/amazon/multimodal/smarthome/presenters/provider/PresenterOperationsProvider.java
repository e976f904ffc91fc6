/*
 * Routes smart home presenter requests. Each request arrives as an event context whose presenter
 * operation string selects a capability from a static table, and the capability's handleRequest
 * result goes back to the caller. A single lazily created instance also owns the device
 * controller, on which it registers the cache change listener, and an in-memory entity store.
 * Notifiers reach that store through getInstance(...).getDataProvider(). A null context, or an
 * operation missing from the table, is answered with false.
 */
package com.amazon.multimodal.smarthome.presenters.provider;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeControllerInterface;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.cache.DeviceCacheChangeListener;
import com.amazon.multimodal.smarthome.presenters.capabilities.CookFoodItemCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.FetchDevicesCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.FetchEntityStateCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.FindFoodItemCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.SetThermostatTemperatureState;
import com.amazon.multimodal.smarthome.presenters.capabilities.SmartHomePresenterCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.UpdateEntityPowerState;
import com.amazon.multimodal.smarthome.presenters.capabilities.UpdateUsageCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.ViewCameraCapability;
import com.amazon.multimodal.smarthome.presenters.capabilities.helper.CapabilityHelper;
import com.amazon.multimodal.smarthome.presenters.utils.PresenterDashboardUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Smart Home Presenter Operations provider
 */
public class PresenterOperationsProvider implements PresenterOperationsProviderInterface{
    private static final SHLogger logger = new SHLogger(
            "MULTIMODALSMARTHOMEPRESENTERS: ", PresenterOperationsProvider.class.getSimpleName());
    /**
     * Filled by getInstance or replaced by setProvider; every getInstance caller shares whatever
     * instance it holds.
     */
    private static PresenterOperationsProvider mInstance = null;
    final DeviceSmartHomeController mDeviceSmartHomeController;
    /**
     * Built once at class load and shared by all instances. Keys are the SmartHomePresenterOps
     * strings, so "view_camera" maps to the ViewCameraCapability. Operations with no entry here,
     * such as SH_DASHBOARD_INTERACTIVITY, are treated as unsupported.
     */
    private static final Map<String, SmartHomePresenterCapability> mOperationsMap;
    /**
     * Per-instance store that starts empty; it is the store notifiers see for as long as this
     * instance stays the singleton.
     */
    private SmartHomePresenterDataProvider mDataProvider = new SmartHomePresenterMapDataProvider();

    static {
        mOperationsMap = new HashMap<String, SmartHomePresenterCapability>() {
            {
                put(SmartHomePresenterOps.FETCH_DEVICE_LIST,
                        new FetchDevicesCapability());
                put(SmartHomePresenterOps.CHANGE_ENTITY_STATE_POWER,
                        new UpdateEntityPowerState());
                put(SmartHomePresenterOps.FETCH_ENTITY_STATE,
                        new FetchEntityStateCapability());
                put(SmartHomePresenterOps.VIEW_CAMERA,
                        new ViewCameraCapability());
                put(SmartHomePresenterOps.CHANGE_ENTITY_STATE_TEMPERATURE,
                        new SetThermostatTemperatureState());
                // One helper instance is handed to both the find and the cook food capabilities,
                // so they share it.
                CapabilityHelper capabilityHelper = new CapabilityHelper();
                put(SmartHomePresenterOps.FIND_FOOD_ITEM,
                        new FindFoodItemCapability(capabilityHelper));
                put(SmartHomePresenterOps.COOK_FOOD_ITEM,
                        new CookFoodItemCapability(capabilityHelper));
                put(SmartHomePresenterOps.UPDATE_USAGE,
                        new UpdateUsageCapability());
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the first call's
     * context is used; contexts passed on later calls are ignored.
     */
    public static synchronized PresenterOperationsProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PresenterOperationsProvider(context);
        }
        return mInstance;
    }

    /**
     * Replaces the shared instance outright, even one that getInstance already created, so the
     * next getInstance returns this provider.
     */
    public static void setProvider(PresenterOperationsProvider provider) {
        mInstance = provider;
    }

    private PresenterOperationsProvider(Context context) {
        mDeviceSmartHomeController = DeviceSmartHomeController.getInstance(context);
        // The listener is registered once for each constructed provider, as soon as the controller
        // reference is obtained.
        mDeviceSmartHomeController.registerCacheChangeListener(DeviceCacheChangeListener.getInstance(context));
        logger.logi("PresenterOperationsProvider", "Init completed");
    }

    /**
     * Dispatches the event context to the capability registered for its
     * presenter operation.
     *
     * @param eventContext the EventContext
     * @return true if Request is processed
     */
    @Override
    public boolean handleEventContext(SmartHomeEventContext eventContext) {
        boolean requestHandled = false;
        if (eventContext == null) {
            logger.loge("handleEventContext", "Null Event Context provided. Ignoring request");
            return false;
        }

        // Latency metrics start before the lookup, so even an unsupported operation has them
        // initialised before cleanup runs.
        PresenterDashboardUtils.initLatencyMetrics(eventContext);
        SmartHomePresenterCapability eventCapability =
                mOperationsMap.get(eventContext.getPresenterOperation());

        if (eventCapability == null) {
            logger.loge("handleEventContext", "Unsupported operation: " +
                        eventContext.getPresenterOperation());
            // An unsupported operation is cleaned up here and returns false, because no capability
            // takes over the context.
            PresenterDashboardUtils.cleanup(eventContext);
        } else {
            logger.logi("handleEventContext",
                        "Event Request:" + eventContext.getPresenterOperation());
            // The capability's own result is returned unchanged.
            requestHandled = eventCapability.handleRequest(eventContext);
        }
        return requestHandled;
    }

    @Override
    public SmartHomePresenterDataProvider getDataProvider() {
        return mDataProvider;
    }

    @Override
    public DeviceSmartHomeControllerInterface getDeviceSmartHomeController() {
        return mDeviceSmartHomeController;
    }
}
