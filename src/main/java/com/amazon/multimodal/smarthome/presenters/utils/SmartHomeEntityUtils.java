/*
 * Helpers for the smart-home dashboard's entities. One finds a device that owns a given appliance
 * id, and another builds the set of appliance types the dashboard shows, gated partly by a weblab.
 * Two more build placeholder devices or groups that carry a generic unknown-error message. The
 * last produces the entity ids ordered by most recent use. It reads them from the presenter data
 * provider, or from a shared-preferences cache when the provider has nothing, and cuts them to
 * five on small screens. All methods are static and keep no state beyond constants and the logger.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.cache.SharedPreferencesCache;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.sorting.SortingPolicy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class SmartHomeEntityUtils {

    private static final SHLogger mLogger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", SmartHomeEntityUtils.class.getSimpleName());

    /**
     * Cap on the number of ids returned on small screens. With 8 ids only the first 5 are kept,
     * and with 3 ids all 3 are kept.
     */
    private static final int SMALL_SCREEN_DASHBOARD_DEVICES = 5;

    /**
     * Name of the shared-preferences store read as the fallback source when the data provider
     * returns no entities.
     */
    private static final String CACHE_XML_NAME = "SmartHomeEntityCache";

    /**
     * Search a device by applianceID.
     */
    public static BaseSmartHomeEntity searchDeviceByApplianceId(String applianceId, List<SmartHomeDevice> smartHomeDevices) {
        BaseSmartHomeEntity smartHomeDeviceEntity = null;
        // Linear scan in list order; the first device whose merged appliance ids contain the id
        // wins. A device that merges several appliance ids matches on any of them. Returns null
        // after logging a warning when nothing matches, and a null list throws on iterator().
        Iterator<SmartHomeDevice> iterator = smartHomeDevices.iterator();
        while (iterator.hasNext()) {
            SmartHomeDevice temp = iterator.next();
            if (temp.getMergedApplianceIds().contains(applianceId)) {
                smartHomeDeviceEntity = temp;
                mLogger.logi("searchDeviceByApplianceId", "Found device EntityID: " + temp.getEntityId());
                break;
            }
        }
        if (smartHomeDeviceEntity == null) {
            mLogger.logw("searchDeviceByApplianceId", "No device found");
        }
        return smartHomeDeviceEntity;
    }

    /**
     * Returns the appliance types supported on the dashboard. Oven support depends on a weblab.
     */
    public static Set<String> getDashboardSupprotedApplianceTypes(Context context) {
        // A fresh HashSet is built on every call, so callers may modify it and must not rely on
        // any order.
        Set<String> supportedApplianceTypes = new HashSet<String>();

        supportedApplianceTypes.add(ApplianceType.LIGHT.toString());
        supportedApplianceTypes.add(ApplianceType.SMARTPLUG.toString());
        supportedApplianceTypes.add(ApplianceType.SWITCH.toString());
        supportedApplianceTypes.add(ApplianceType.CAMERA.toString());
        supportedApplianceTypes.add(ApplianceType.THERMOSTAT.toString());
        // The weblab is checked on each call, so oven support can change between calls without a
        // restart.
        if (com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil.IS_WEBLAB_ENABLED(context,
                "SMARTHOME_DEVICE_DASHBOARD_OVEN_SUPPORT_256686")) {
            supportedApplianceTypes.add(ApplianceType.OVEN.toString());
        }

        return supportedApplianceTypes;
    }

    /**
     * Builds a device from the event context's friendly name, entity id and entity type. The
     * device's state error is set to the notification message for FAILED_UNKNOWN_ERROR, so the UI
     * can show an error tile when real state is unavailable.
     */
    public static SmartHomeDevice createSmartHomeDeviceWithDefaultError(SmartHomeEventContext eventContext) {
        mLogger.logi("createSmartHomeDeviceWithDefaultError", "Creating Device for entityId: " + eventContext.getEntityId());
        SmartHomeDevice device = new SmartHomeDevice();
        device.setName(eventContext.getFriendlyName());
        device.setEntityId(eventContext.getEntityId());
        device.setApplianceType(eventContext.getEntityType());
        EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
        entityErrorInfo.setMessage(FluidLibUtils.getErrorNotificationMessage(eventContext.getContext(), ErrorInfo.getErrorCodeFromErrorString(ErrorInfo.ErrorCode.FAILED_UNKNOWN_ERROR.toString())));
        device.setStateError(entityErrorInfo);
        return device;
    }

    /**
     * Group counterpart of the device placeholder. It sets no appliance type, and it stores the
     * raw entity id as the group id, while the log line prints the id produced by
     * EntityUtils.getGroupEntityId.
     */
    public static SmartHomeGroup createSmartHomeGroupWithDefaultError(SmartHomeEventContext eventContext) {
        mLogger.logi("createSmartHomeGroupWithDefaultError", "Creating Group with entityId: " + EntityUtils.getGroupEntityId(eventContext.getEntityId()));
        SmartHomeGroup group = new SmartHomeGroup();
        group.setName(eventContext.getFriendlyName());
        group.setGroupId(eventContext.getEntityId());
        EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
        entityErrorInfo.setMessage(FluidLibUtils.getErrorNotificationMessage(eventContext.getContext(), ErrorInfo.getErrorCodeFromErrorString(ErrorInfo.ErrorCode.FAILED_UNKNOWN_ERROR.toString())));
        group.setStateError(entityErrorInfo);
        return group;
    }

    /**
     * Returns the device/group Ids(only) from the cached list, sorted by most recent use.
     *
     * @return A JSONArray of Ids of the entities stored in cache.
     */
    public static JSONArray getMRUEntityIdsFromCache(Context context) {
        // Stays empty and is returned as is when neither source yields entities.
        JSONArray historyEntityIds = new JSONArray();

        SmartHomePresenterDataProvider dataStore = PresenterOperationsProvider.getInstance(context).getDataProvider();
        List<BaseSmartHomeEntity> smartHomeEntities = dataStore.getAll();

        // The cache is consulted only when the provider's list is null or empty, never merged with
        // it.
        if (smartHomeEntities == null || smartHomeEntities.size() == 0) {
            SharedPreferencesCache deviceListCache = new SharedPreferencesCache(context, CACHE_XML_NAME);
            // A disabled cache ends the method early with an empty array, skipping sorting and the
            // small-screen cut.
            if (!deviceListCache.isCacheEnabled()) {
                return historyEntityIds;
            } else {
                smartHomeEntities = deviceListCache.getAll();
            }
        }
        // Guards against the cache also returning null.
        if (smartHomeEntities != null) {
            // The sort's result is not kept, so the loop below relies on the policy reordering
            // this same list.
            SortingPolicy.MRU.sort(smartHomeEntities);
            for (BaseSmartHomeEntity smartHomeEntity : smartHomeEntities) {

                // Devices and groups contribute their own ids and a global control contributes the
                // literal "global". Any other entity type is skipped, so the array can be shorter
                // than the list.
                if (smartHomeEntity instanceof SmartHomeDevice) {
                    historyEntityIds.put(((SmartHomeDevice) smartHomeEntity).getEntityId());
                } else if (smartHomeEntity instanceof SmartHomeGroup) {
                    historyEntityIds.put(((SmartHomeGroup) smartHomeEntity).getGroupId());
                } else if (smartHomeEntity instanceof SmartHomeGlobalControl) {
                    historyEntityIds.put("global");
                }
            }

            // The small-screen flag comes from resources, so it follows the device configuration
            // rather than any runtime value.
            if (context.getResources().getBoolean(R.bool.small_screen)) {
                JSONArray historyEntityIdsForSmallScreens = new JSONArray();
                try {
                    // Getting only top x available devices for small screen.
                    int dashBoardEntitiesTotal = Math.min(SMALL_SCREEN_DASHBOARD_DEVICES, historyEntityIds.length());
                    for (int i = 0; i < dashBoardEntitiesTotal; i++) {
                        historyEntityIdsForSmallScreens.put(historyEntityIds.get(i));
                    }
                } catch (JSONException ex) {
                    // get(i) declares JSONException even though i stays in range. If it is thrown,
                    // the ids copied so far are still used.
                    mLogger.loge("getMRUEntityIdsFromCache", "JSONException while getting entity ids for small screen devices " + ex.getMessage());
                }
                // Replaces the full list, so small-screen callers never see more than
                // SMALL_SCREEN_DASHBOARD_DEVICES ids.
                historyEntityIds = historyEntityIdsForSmallScreens;
            }
        }

        return historyEntityIds;
    }
}
