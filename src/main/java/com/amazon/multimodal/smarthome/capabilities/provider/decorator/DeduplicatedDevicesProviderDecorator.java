/*
 * Wraps another provider so that device listings come back with duplicate appliances collapsed
 * into one entry. getDevices replaces the caller's request with a ListDevicesSmartHomeRequest
 * whose callback intercepts the delegate's answer. On success that callback rewrites the device
 * list in place and hands the same response object to the caller's callback; failure and update
 * responses pass straight through. Non-scene devices are grouped by appliance key, one preferred
 * device per key is chosen by mergeDeviceVersions, and the loser's appliance id and group ids are
 * folded into it. Scenes skip all of this and are appended after the surviving devices.
 */
package com.amazon.multimodal.smarthome.capabilities.provider.decorator;

import com.amazon.multimodal.smarthome.capabilities.provider.SmartHomeOperationsProvider;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ConnectionTypes;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListDevicesSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListDevicesSmartHomeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A decorator that deduplicates the devices returned by the delegate SmartHomeOperationsProvider.
 * See {@link com.amazon.multimodal.smarthome.capabilities.provider.decorator.SmartHomeOperationsProviderDecorator#SmartHomeOperationsProviderDecorator(SmartHomeOperationsProvider)}
 */
public class DeduplicatedDevicesProviderDecorator extends SmartHomeOperationsProviderDecorator {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DeduplicatedDevicesProviderDecorator.class.getSimpleName());

    /**
     * See {@link com.amazon.multimodal.smarthome.capabilities.provider.decorator.SmartHomeOperationsProviderDecorator#SmartHomeOperationsProviderDecorator(SmartHomeOperationsProvider)}
     * @param smartHomeOperationsProvider Specifies SmartHomeOperationsProvider which needs to be decorated.
     */
    public DeduplicatedDevicesProviderDecorator(SmartHomeOperationsProvider smartHomeOperationsProvider) {
        super(smartHomeOperationsProvider);
    }

    /**
     * Deduplicates the devices returned by the delegate SmartHomeOperationsProvider and calls the success/failure
     * callback of SmartHomeRequest
     * @param request {@link com.amazon.multimodal.smarthome.commons.request.ListDevicesSmartHomeRequest} Request
     * which is extended from base request and wraps smarthome callback for getDevices request
     */
    @Override
    public void getDevices(final BaseSmartHomeRequest request) {
        // super.getDevices reaches the delegate. The new request keeps the operation and app
        // context but swaps in its own callback, so the delegate's answer arrives here first; the
        // original request is used afterwards only to reach the caller's callback.
        super.getDevices(new ListDevicesSmartHomeRequest(request.getOperation(), request.getAppContext(), new SmartHomeOperationCallback() {
            @Override
            public void onSuccess(final BaseSmartHomeResponse response) {
                // The cast comes before the success check, so the delegate must always answer
                // onSuccess with a ListDevicesSmartHomeResponse, otherwise ClassCastException is
                // thrown inside this callback.
                ListDevicesSmartHomeResponse deDupedSmartHomeResponse = (ListDevicesSmartHomeResponse) response;
                if (response.isSuccess()) {
                    request.getCallback().onSuccess(getDeduplicatedDevices(deDupedSmartHomeResponse));
                } else {
                    request.getCallback().onFailure(response);
                }
            }

            @Override
            public void onFailure(final BaseSmartHomeResponse response) {
                // Failures reach the caller unchanged and are never deduplicated.
                request.getCallback().onFailure(response);
            }

            @Override
            public void onUpdate(final BaseSmartHomeResponse response) {
                // Progress updates are forwarded as-is, without deduplication.
                request.getCallback().onUpdate(response);
            }
        }));
    }

    /**
     * Returns the device list without duplicates
     * @param smartHomeResponse device list
     * @return {@link ListDevicesSmartHomeResponse} de-duped devices
     */
    private ListDevicesSmartHomeResponse getDeduplicatedDevices(final ListDevicesSmartHomeResponse smartHomeResponse) {
        // applianceKeyToEntityIdMap points each appliance key at the entity id of the device
        // currently kept for it, and appliancesMap holds those kept devices by entity id. The two
        // must stay in step: every id a key points to must be a key of appliancesMap.
        final Map<String, String> applianceKeyToEntityIdMap = new HashMap<String, String>();
        final HashMap<String, SmartHomeDevice> appliancesMap = new HashMap<String, SmartHomeDevice>();
        final List<BaseSmartHomeEntity> smartHomeEntities = smartHomeResponse.getSmartHomeDevices();
        // Scenes are gathered separately and never merged, even when they share an appliance key.
        final List<BaseSmartHomeEntity> scenePayloadDevices = new ArrayList<BaseSmartHomeEntity>();
        logger.logw("getDeduplicatedDevices", "Number of actual device entities: " + smartHomeEntities.size());
        for (BaseSmartHomeEntity smartHomeEntity : smartHomeEntities) {
            // Every entity in the list must be a SmartHomeDevice; any other BaseSmartHomeEntity
            // subtype throws ClassCastException here.
            SmartHomeDevice smartHomeDevice = (SmartHomeDevice) smartHomeEntity;
            if (smartHomeDevice.isScene()) {
                scenePayloadDevices.add(smartHomeDevice);
            } else if (applianceKeyToEntityIdMap.containsKey(smartHomeDevice.getApplianceKey())) {
                // The already kept device is passed first and the incoming one second. The order
                // matters because mergeDeviceVersions breaks ties by position: two CLOUD devices
                // keep the first, two non-controllable devices keep the second.
                SmartHomeDevice preferredDevice = mergeDeviceVersions(
                        appliancesMap.get(applianceKeyToEntityIdMap.get(smartHomeDevice.getApplianceKey())),
                        smartHomeDevice);
                // If the kept device won, the merge has already updated it in place and nothing
                // else changes; otherwise the old entry is replaced. Example: kept id 1 and
                // incoming id 2 share key k, and id 2 is preferred; appliancesMap drops 1 and
                // gains 2, and k now maps to 2.
                if (!applianceKeyToEntityIdMap.get(smartHomeDevice.getApplianceKey()).equals(preferredDevice.getEntityId())) {
                    final String existingId = applianceKeyToEntityIdMap.get(smartHomeDevice.getApplianceKey());
                    appliancesMap.remove(existingId);
                    // Repoints every appliance key that named the removed entity id, not just the
                    // current key, so no key is left pointing at a device no longer in
                    // appliancesMap.
                    for (String key : applianceKeyToEntityIdMap.keySet()) {
                        if (applianceKeyToEntityIdMap.get(key).equals(existingId)) {
                            applianceKeyToEntityIdMap.put(key, preferredDevice.getEntityId());
                        }
                    }
                    appliancesMap.put(preferredDevice.getEntityId(), preferredDevice);
                }
            } else {
                // The first device seen for a key is kept as-is until a later duplicate challenges
                // it.
                applianceKeyToEntityIdMap.put(smartHomeDevice.getApplianceKey(), smartHomeDevice.getEntityId());
                appliancesMap.put(smartHomeDevice.getEntityId(), smartHomeDevice);
            }
        }

        // The response's own list is cleared and refilled, so the caller receives the same
        // response object, mutated. Kept devices come out in HashMap iteration order, not input
        // order, followed by scenes in their original order; an empty input gives an empty list.
        smartHomeResponse.getSmartHomeDevices().clear();
        for (Map.Entry<String, SmartHomeDevice> entry : appliancesMap.entrySet()) {
            smartHomeResponse.getSmartHomeDevices().add(entry.getValue());
        }
        smartHomeResponse.getSmartHomeDevices().addAll(scenePayloadDevices);
        logger.logw("getDeduplicatedDevices", "Number of scene entities :" + scenePayloadDevices.size());
        logger.logw("getDeduplicatedDevices", "Number of device entities after de-dupe: " + smartHomeResponse.getSmartHomeDevices().size());
        return smartHomeResponse;
    }

    /**
     * Merges two duplicate versions of a device.
     * @param device1 device.
     * @param device2 device with same applianceKey as device1.
     * @return merged {@link SmartHomeDevice} object.
     */
    private SmartHomeDevice mergeDeviceVersions(final SmartHomeDevice device1, final SmartHomeDevice device2) {
        // Ranking, checked in order. A controllable device beats a non-controllable one. If both
        // are controllable, a V3 device beats a non-V3 one. If both are V3, connection type
        // decides: CLOUD over SONAR_ZIGBEE over LOCAL. Example: both controllable V3, device1
        // LOCAL, device2 SONAR_ZIGBEE; neither is CLOUD, so the SONAR_ZIGBEE check picks device2.
        logger.logd("mergeDeviceVersions", String.format("device1 entityId: %s , device2 entityId: %s", device1.getEntityId(), device2.getEntityId()));
        SmartHomeDevice preferredDevice;
        if (device1.isControllable() && device2.isControllable()) {
            if (device1.isV3() && device2.isV3()) {
                if (device1.getConnectionType() == ConnectionTypes.CLOUD) {
                    preferredDevice = preferLeftApplianceVersion(device1, device2);
                } else if (device2.getConnectionType() == ConnectionTypes.CLOUD) {
                    preferredDevice = preferLeftApplianceVersion(device2, device1);
                } else if (device1.getConnectionType() == ConnectionTypes.SONAR_ZIGBEE) {
                    preferredDevice = preferLeftApplianceVersion(device1, device2);
                } else if (device2.getConnectionType() == ConnectionTypes.SONAR_ZIGBEE) {
                    preferredDevice = preferLeftApplianceVersion(device2, device1);
                } else if (device1.getConnectionType() == ConnectionTypes.LOCAL) {
                    preferredDevice = preferLeftApplianceVersion(device1, device2);
                } else if (device2.getConnectionType() == ConnectionTypes.LOCAL) {
                    preferredDevice = preferLeftApplianceVersion(device2, device1);
                } else {
                    // Neither device has one of the ranked connection types, so the second,
                    // incoming device wins.
                    preferredDevice = preferLeftApplianceVersion(device2, device1);
                }
            } else if (device1.isV3()) {
                preferredDevice = preferLeftApplianceVersion(device1, device2);
            } else {
                // Reached when only device2 is V3 or when neither is; in the latter case the
                // second device wins by default.
                preferredDevice = preferLeftApplianceVersion(device2, device1);
            }
        } else if (device1.isControllable()) {
            preferredDevice = preferLeftApplianceVersion(device1, device2);
        } else {
            // Reached when only device2 is controllable or when neither is; with neither, the
            // second device is kept.
            preferredDevice = preferLeftApplianceVersion(device2, device1);
        }
        return preferredDevice;
    }

    /**
     * Builds no new device. It mutates and returns preferredDevice, adding both appliance ids to
     * its merge list and copying in every group id of the ignored device, so repeated merges build
     * up on the surviving object.
     */
    private SmartHomeDevice preferLeftApplianceVersion(final SmartHomeDevice preferredDevice,
                                                       final SmartHomeDevice ignoredDevice) {
        logger.logd("preferLeftApplianceVersion", "preferred device entityId: " + preferredDevice.getEntityId());
        logger.logd("preferLeftApplianceVersion", "applianceId:  {" + ignoredDevice.getApplianceId()
                + "} merged with device with applianceId: {" + preferredDevice.getApplianceId() + "}");
        preferredDevice.addApplianceIdToMergeList(preferredDevice.getApplianceId());
        preferredDevice.addApplianceIdToMergeList(ignoredDevice.getApplianceId());
        // Merging device group Ids from both the SmartHomeDevice.
        for (String grpId : ignoredDevice.getGroupIds()) {
            preferredDevice.addGroupId(grpId);
        }
        return preferredDevice;
    }
}
