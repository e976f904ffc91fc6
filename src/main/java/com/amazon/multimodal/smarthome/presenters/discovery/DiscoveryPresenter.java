/*
 * Runs device discovery and then narrows the account's device list down to the devices that
 * discovery most likely added. discoverDevices sends a discovery request. Its DiscoverDevices
 * callback, on success or update, calls listDiscoveredDevices. That request's ListDevices callback
 * copies every entity into mAllDevices, then keeps the newest devices by creation time, up to the
 * count given to the constructor. Both callbacks write into the shared mDiscoveryResult, which
 * getRecentlyDiscoveredDevices later sorts by name and returns. The view callback gets onSuccess
 * only when at least one device was kept, and onFailure otherwise.
 */
package com.amazon.multimodal.smarthome.presenters.discovery;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.filter.DeviceFilter;
import com.amazon.multimodal.smarthome.commons.request.DiscoverySmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListDevicesSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.RequestCachePolicy;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.DiscoverySmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListDevicesSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.contracts.DiscoveryContract;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * DiscoveryPresenter, represents entity that performs discovery calls to discover devices and
 * listing devices calls to find details of discovered devices.
 */
public class DiscoveryPresenter implements DiscoveryContract.Presenter {
    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", DiscoveryPresenter.class.getName());
    private DeviceSmartHomeController mDeviceSmartHomeController;
    /**
     * Package-private and replaced by a fresh instance at the start of every discovery, so results
     * of an earlier run are dropped; both inner callbacks read and write it.
     */
    DiscoveryResult mDiscoveryResult;
    private Context mContext;
    /**
     * Non-final and false in the shown code; when true, filter logs every kept-candidate device
     * with its creation time.
     */
    private boolean DEBUG = false;
    /**
     * Upper bound on how many of the newest devices filter keeps; set once in the constructor and
     * never changed.
     */
    private int mDiscoveredDevicesCount;
    /**
     * Empty until the first list request succeeds, then replaced by a copy of every entity the
     * response returned, devices and other entity types alike.
     */
    private List<BaseSmartHomeEntity> mAllDevices;

    /**
     * Initialize the smart home controller and the discovery state.
     */
    public DiscoveryPresenter(final Context context, final int discoveredDevicesCount) {
        mDeviceSmartHomeController = DeviceSmartHomeController.getInstance(context);
        mDiscoveryResult = new DiscoveryResult();
        mContext = context;
        mDiscoveredDevicesCount = discoveredDevicesCount;
        mAllDevices = new ArrayList<>();
    }
    @Override
    public List<BaseSmartHomeEntity> getAllDevices() {
        // Returns the live list reference rather than a copy; a caller holding it keeps the old
        // list after a later success, because onSuccess replaces the field instead of changing the
        // list.
        return mAllDevices;
    }

    /**
     * Make a discover request to discover devices.
     */
    @Override
    public void discoverDevices(final DiscoveryContract.View.Callback callback) {
        // A new result object is created before the request so the callback built on the next line
        // captures it; newDevices from any earlier run are discarded.
        mDiscoveryResult = new DiscoveryResult();
        mDeviceSmartHomeController.execute(new DiscoverySmartHomeRequest(mContext, new DiscoverDevices(mDiscoveryResult, callback)));
    }

    /**
     * Get the list of discovered devices in recent discovery.
     */
    @Override
    public List<SmartHomeDevice> getRecentlyDiscoveredDevices() {
        // sort devices by name alphabetically, ignoring case
        Collections.sort(mDiscoveryResult.newDevices, new Comparator<BaseSmartHomeEntity>() {
            @Override
            public int compare(BaseSmartHomeEntity baseSmartHomeEntity, BaseSmartHomeEntity t1) {
                // Compares names ignoring case, e.g. "lamp" sorts before "Porch"; the sort works
                // in place, so the stored list itself is reordered.
                return baseSmartHomeEntity.getName().compareToIgnoreCase(t1.getName());
            }
        });

        // Returns the stored list itself, so it keeps the name order from here on.
        return mDiscoveryResult.newDevices;
    }

    /**
     * Make a list devices smart home request.
     */
    @Override
    public void listDiscoveredDevices(final DiscoveryContract.View.Callback callback) {
        // Lists all account devices with the RELOAD cache policy; the ListDevices callback does
        // the narrowing to new devices.
        final ListDevicesSmartHomeRequest listDevicesRequest = new ListDevicesSmartHomeRequest(
                "list_all_discovered", mContext, new ListDevices(callback), RequestCachePolicy.RELOAD);
        // The filter returns its input unchanged, so every entity in the response reaches the
        // callback.
        listDevicesRequest.addFilter(new DeviceFilter() {
            @Override
            public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
                return entityList;
            }
        });
        mDeviceSmartHomeController.execute(listDevicesRequest);
    }

    @Override
    public void renameDevice(SmartHomeDevice device) {

    }

    /**
     * Read by ListDevices.filter to decide how many of the newest devices to keep.
     */
    public int getDiscoveredDevicesCount() {
        return mDiscoveredDevicesCount;
    }

    /**
     * Validates the successful response from discoverDevices request.
     */
    class DiscoverDevices implements SmartHomeOperationCallback {
        /**
         * Discover device call back interface.
         */
        DiscoveryContract.View.Callback mCallback;

        /**
         * Assigns the presenter's shared result field, since the inner class declares no field of
         * its own; discoverDevices has already set it to this same object.
         */
        public DiscoverDevices(DiscoveryResult discoveryResult, DiscoveryContract.View.Callback callback) {
            mDiscoveryResult = discoveryResult;
            mCallback = callback;
        }

        /**
         * Discovery request failed.
         */
        @Override
        public void onFailure(final BaseSmartHomeResponse baseSmartHomeResponse) {
            logger.logi("onFailure", "Discovery failed");
            // Reset to an empty list so a later getRecentlyDiscoveredDevices call returns nothing
            // from this failed run.
            mDiscoveryResult.newDevices = ImmutableList.of();
            mCallback.onFailure(baseSmartHomeResponse);

        }

        /**
         *  Discovery request update, handled the same way as a success.
         * @param baseSmartHomeResponse response of Discovery request.
         */
        @Override
        public void onUpdate(final BaseSmartHomeResponse baseSmartHomeResponse) {
            // Each update therefore also starts a new list request, so the view callback may fire
            // more than once for one discovery.
            onSuccess(baseSmartHomeResponse);
        }

        @Override
        public void onSuccess(final BaseSmartHomeResponse baseSmartHomeResponse) {
            logger.logi("onSuccess", "Discovery succeeded");
            // The cast assumes the discovery request delivers a DiscoverySmartHomeResponse; any
            // other response type throws ClassCastException here.
            DiscoverySmartHomeResponse discoverySmartHomeResponse = (DiscoverySmartHomeResponse)baseSmartHomeResponse;
            // The start time is stored and logged only; the shown filtering does not use it.
            mDiscoveryResult.startTime = discoverySmartHomeResponse.getRequestStartTime();

            logger.logd("onSuccess", "Discovery start time: " + mDiscoveryResult.startTime);
            // Chains the list request with the same view callback, so the view learns the outcome
            // from the list step rather than from discovery itself.
            listDiscoveredDevices(mCallback);
        }
    }

    /**
     * Validates the successful response from getDevice request
     */
    class ListDevices implements SmartHomeOperationCallback {
        DiscoveryContract.View.Callback mCallback;

        public ListDevices(DiscoveryContract.View.Callback callback) {
            mCallback = callback;
        }

        /**
         * Intermediate updates of the list request are ignored; only its final success or failure
         * reaches the view.
         */
        @Override
        public void onUpdate(final BaseSmartHomeResponse baseSmartHomeResponse) {
        }

        /**
         * List devices request failed.
         */
        @Override
        public void onFailure(final BaseSmartHomeResponse baseSmartHomeResponse) {
            logger.logi("onFailure", "Getting device failed");
            // Cleared for the same reason as a discovery failure, so no stale devices remain for
            // the view to read.
            mDiscoveryResult.newDevices = ImmutableList.of();
            mCallback.onFailure(baseSmartHomeResponse);
        }

        @Override
        public void onSuccess(final BaseSmartHomeResponse baseSmartHomeResponse) {
            logger.logi("onSuccess", "Getting device succeeded");
            List<BaseSmartHomeEntity> tempList = ((ListDevicesSmartHomeResponse) baseSmartHomeResponse).getSmartHomeDevices();
            // Copies the response list so mAllDevices stays intact when the response list is
            // cleared below.
            List<BaseSmartHomeEntity> cachedBaseSmartHomeEntityList = new ArrayList<BaseSmartHomeEntity>(tempList);
            mAllDevices = cachedBaseSmartHomeEntityList;
            logger.logi("onSuccess", "onSuccess: before filter found devices and scenes " + cachedBaseSmartHomeEntityList.size());
            // Fills mDiscoveryResult.newDevices with the newest devices, newest first.
            filter(cachedBaseSmartHomeEntityList);

            logger.logd("onSuccess", "Devices found: " + mDiscoveryResult.newDevices.size());

            // An empty result counts as failure, e.g. when the account has no devices or the
            // discovered count is zero.
            if (!mDiscoveryResult.newDevices.isEmpty()) {
                mCallback.onSuccess();
            } else {
                ((ListDevicesSmartHomeResponse) baseSmartHomeResponse).getSmartHomeDevices().clear();
                mCallback.onFailure(baseSmartHomeResponse);
            }
        }

        /**
         * Keeps the most recently created devices, up to the discovered devices count.
         * @param baseSmartHomeEntityList entities returned by the list devices request.
         */
        private void filter(List<BaseSmartHomeEntity> baseSmartHomeEntityList) {
            // Starts from a mutable empty list so the branches below can add to it.
            mDiscoveryResult.newDevices = new ArrayList<>();
            Comparator<BaseSmartHomeEntity> comparator = new Comparator<BaseSmartHomeEntity>() {
                @Override
                public int compare(final BaseSmartHomeEntity entity1, final BaseSmartHomeEntity entity2) {
                    long entity1CreationTime = ((SmartHomeDevice)entity1).getCreationTime();
                    long entity2CreationTime = ((SmartHomeDevice)entity2).getCreationTime();
                    // Returns -1 when entity1 was created later, so sorting puts the newest device
                    // first; equal times compare as 0 and keep their relative order.
                    return (entity1CreationTime > entity2CreationTime)? -1 : ((entity1CreationTime < entity2CreationTime) ? 1 : 0);
                }
            };
            // Only SmartHomeDevice entities are collected, which also keeps the comparator's casts
            // valid; other entity types never count toward the result.
            ArrayList<SmartHomeDevice> smartHomeDevices = new ArrayList<SmartHomeDevice>();
            for (BaseSmartHomeEntity baseSmartHomeEntity: baseSmartHomeEntityList) {
                if (baseSmartHomeEntity instanceof SmartHomeDevice){
                    smartHomeDevices.add((SmartHomeDevice)baseSmartHomeEntity);
                }
            }
            Collections.sort(smartHomeDevices, comparator);
            if (DEBUG) {
                for (SmartHomeDevice smartHomeDevice : smartHomeDevices) {
                    logger.logd("filter", "Device name: " + smartHomeDevice.getName() +  " creationTime:" + smartHomeDevice.getCreationTime());
                }
            }
            logger.logi("filter", "Discovered Devices Count:" + getDiscoveredDevicesCount() + " Device Count in Account:" + smartHomeDevices.size());
            // Example: creation times 5, 9, 7 sort to 9, 7, 5. With a count of 2 the last branch
            // keeps 9 and 7. With 3 all three are kept. With 4 all three are kept and a count
            // metric is published.
            if (getDiscoveredDevicesCount() > smartHomeDevices.size()) {
                mDiscoveryResult.newDevices.addAll(smartHomeDevices);
                logger.logwtf("filter", "filter: Received DiscoveredDevicesCount > ListNetworkDetails response count");
                MetricsUtils.publishCountMetric(mContext, "com.amazon.gloria.smarthome",
                        "MultiModalSmartHome",
                        "DiscoveryAction",
                        "DiscoveryCompletedWithMoreDevicesDiscoveredCount");
            }  else if (getDiscoveredDevicesCount() == smartHomeDevices.size()) {
                mDiscoveryResult.newDevices.addAll(smartHomeDevices);
            }  else {
                // Reached only when the count is below the list size, so get(i) stays in range; a
                // negative count adds nothing.
                for(int i = 0; i < getDiscoveredDevicesCount(); i++) {
                    mDiscoveryResult.newDevices.add(smartHomeDevices.get(i));
                }
            }
        }
    }

    /**
     * DiscoveryResult contains information about devices discovered by a discovery call.
     * @startTime start time of discovery call.
     * @newDevices list of devices found by a discovery call.
     */
    class DiscoveryResult {
        /**
         * Long.MAX_VALUE marks that no discovery start time has been recorded yet.
         */
        long startTime = Long.MAX_VALUE;
        /**
         * Starts as an immutable empty list; filter replaces it with a mutable ArrayList.
         */
        List<SmartHomeDevice> newDevices = ImmutableList.of();
    }
}
