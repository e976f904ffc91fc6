/*
 * Keeps the group list for one device or scene and applies group updates for it through the shared
 * controller. fetchGroupsList asks the gateway for groups, merges them with any groups already
 * held, sorts them by name and reports back to the view. updateAllGroups then sends one update
 * request per held group, counts the responses in isFinished, and calls onFinish once every group
 * has answered. fetchGroupsList must complete before updateAllGroups; otherwise mAllGroups is
 * empty and updateAllGroups calls onFinish at once without sending anything.
 */
package com.amazon.multimodal.smarthome.presenters.discovery.groups;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.request.ListGroupsRequest;
import com.amazon.multimodal.smarthome.commons.request.UpdateGroupRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListGroupsResponse;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.contracts.ManageGroupsContract;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Presenter for the Managing Group Fragment/Activity
 */
public class ManageGroupsPresenter implements ManageGroupsContract.Presenter {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            ManageGroupsPresenter.class.getSimpleName());

    private final DeviceSmartHomeController mDeviceSmartHomeController;

    private final Context mContext;

    private final SmartHomeDevice mDevice;

    /**
     * Filled only by fetchGroupsList and replaced with a new list on each fetch, success or
     * failure, so a list obtained earlier from getAllGroups does not see later changes.
     */
    private List<BaseSmartHomeEntity> mAllGroups = new ArrayList<>();

    // Contains list of all devices and scenes
    private List <BaseSmartHomeEntity> mAllDevices = new ArrayList<>();

    private String mErrorMessage = "";

    /**
     * Counts the responses received in the current updateAllGroups round; it is reset when a round
     * starts and only changed inside the synchronized isFinished.
     */
    private int mFinishedGroups;

    /**
     * Construct Group Manage Presenter object
     * @param context application context
     * @param device device/scene entity related to this presenter
     */
    public ManageGroupsPresenter(Context context, SmartHomeDevice device, List<BaseSmartHomeEntity> devices) {
        mContext = context;
        // Every request from this presenter is executed through this controller instance.
        mDeviceSmartHomeController = DeviceSmartHomeController.getInstance(context);
        mDevice = device;
        // Stores the caller's list reference as given, replacing the empty default; this
        // constructor does not copy it.
        mAllDevices = devices;
    }

    @Override
    public SmartHomeDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<BaseSmartHomeEntity> getAllGroups() {
        return mAllGroups;
    }

    @Override
    public List<BaseSmartHomeEntity> getAllDevices() {
        return mAllDevices;
    }

    @Override
    public void updateAllGroups(ManageGroupsContract.View.UpdateGroupCallback viewCallback) {
        logger.methodEntry("updateAllGroups");
        mFinishedGroups = 0;
        // Wrapped in a synchronized list so that adds from the separate per-group success
        // callbacks are serialized.
        final List<SmartHomeGroup> enabledGroups = Collections.synchronizedList(new ArrayList<SmartHomeGroup>());
        logger.logi("updateAllGroups", "No of groups : " + mAllGroups.size());
        // With no groups, no callback would ever fire, so the view is finished here; the loop
        // below then runs zero times.
        if (mAllGroups.isEmpty()) {
            viewCallback.onFinish();
        }
        logger.logi("updateAllGroups", "enabledGroups size : " + enabledGroups.size());
        /*
         * Send an update request for every group
         */
        for(BaseSmartHomeEntity entity : mAllGroups) {
            final SmartHomeGroup group = (SmartHomeGroup) entity;
            // Each callback compares against the group count at send time; with 3 groups, the
            // third response to arrive is the one that sees isFinished return true.
            final int finalSizeGroups = mAllGroups.size();
            UpdateGroupRequest updateDeviceRequest = new UpdateGroupRequest("update_group", mContext, new SmartHomeOperationCallback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse smartHomeResponse) {
                    logger.logi("updateAllGroups", "Successfully updated group: " + EntityUtils.getGroupEntityId(group.getGroupId()));
                    if (getDevice().isScene()) {
                        MetricsUtils.publishCountMetric(mContext, "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "PostDiscoveryAction",
                                "PostDiscoveryAddSceneToGroupSuccess");
                    } else {
                        MetricsUtils.publishCountMetric(mContext, "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "PostDiscoveryAction",
                                "PostDiscoveryAddDeviceToGroupSuccess");
                    }
                    // Only groups whose updated membership includes this device's appliance id are
                    // kept as the device's groups.
                    if (group.getDevicesApplianceId().contains(getDevice().getApplianceId())) {
                        enabledGroups.add(group);
                    }

                    // setGroups runs when the last response arrives, success or failure. With responses
                    // success, failure, success, the device gets the groups collected from the two
                    // successes. If the last response is a failure, the device still gets the
                    // groups collected from the successes.
                    if (isFinished(finalSizeGroups)) {
                        getDevice().setGroups(enabledGroups);
                        viewCallback.onFinish();
                    }
                }

                @Override
                public void onFailure(BaseSmartHomeResponse smartHomeResponse) {
                    logger.loge("updateAllGroups", "Failed to update group: " + EntityUtils.getGroupEntityId(group.getGroupId()));
                    if (getDevice().isScene()) {
                        MetricsUtils.publishCountMetric(mContext, "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "PostDiscoveryAction",
                                "PostDiscoveryAddSceneToGroupFailed");
                    } else {
                        MetricsUtils.publishCountMetric(mContext, "com.amazon.gloria.smarthome",
                                "MultiModalSmartHome",
                                "PostDiscoveryAction",
                                "PostDiscoveryAddDeviceToGroupFailed");
                    }

                    // A failure still counts toward completion, so the view is always finished
                    // once all responses are in, even if some updates failed.
                    if (isFinished(finalSizeGroups)) {
                        getDevice().setGroups(enabledGroups);
                        viewCallback.onFinish();
                    }
                    if (smartHomeResponse != null && smartHomeResponse.getErrorInfo() != null) {
                        FluidLibUtils.createErrorNotificationToast(mContext, smartHomeResponse.getErrorInfo().getErrorCode());
                    }
                }

                @Override
                public void onUpdate(BaseSmartHomeResponse smartHomeResponse) {
                    logger.logi("updateAllGroups", "onUpdate()");
                }
            }, group);
            mDeviceSmartHomeController.execute(updateDeviceRequest);
        }
        logger.methodExit("updateAllGroups");
    }

    /**
     * Synchronized so that each concurrent callback counts exactly once; exactly one call, the one
     * that brings the count to sizeGroups, returns true.
     */
    private synchronized boolean isFinished(int sizeGroups) {
        ++mFinishedGroups;
        return mFinishedGroups == sizeGroups;
    }

    /**
     * Fetch Group list from Device gateway
     *
     * @param callback callback reference to return result to
     */
    @Override
    public void fetchGroupsList(final ManageGroupsContract.View.FetchGroupsCallback callback) {
        logger.methodEntry("fetchGroupsList");
        ListGroupsRequest listGroupsRequest = new ListGroupsRequest("list_groups", mContext, new SmartHomeOperationCallback() {
            @Override
            public void onSuccess(BaseSmartHomeResponse smartHomeResponse) {
                logger.logi("fetchGroupsList", "SmartHomeOperationCallback.onSuccess()");
                ListGroupsResponse listGroupsResponse = (ListGroupsResponse) smartHomeResponse;
                List<BaseSmartHomeEntity> groupList = listGroupsResponse.getGroups();
                logger.logi("fetchGroupsList", "SmartHomeOperationCallback.onSuccess(): Group count:" + groupList.size());
                // Merges into the existing groups instead of replacing them, so groups held from
                // an earlier fetch stay even if the gateway no longer returns them.
                updateAllGroupsList(groupList);

                // Sorting is needed after the merge because the set loses order; the order ignores
                // case, so "bedroom" comes before "Kitchen".
                Collections.sort(mAllGroups, new Comparator<BaseSmartHomeEntity>() {
                    @Override
                    public int compare(BaseSmartHomeEntity baseSmartHomeEntity, BaseSmartHomeEntity t1) {
                        return baseSmartHomeEntity.getName().compareToIgnoreCase(t1.getName());
                    }
                });
                callback.onSuccess(listGroupsResponse);
            }

            @Override
            public void onFailure(BaseSmartHomeResponse smartHomeResponse) {
                if (smartHomeResponse != null && smartHomeResponse.getErrorInfo() != null) {
                    ErrorInfo errorInfo = smartHomeResponse.getErrorInfo();
                    logger.loge("fetchGroupsList", "SmartHomeOperationCallback.onFailure Failed to fetch list of groups : " + errorInfo.getErrorCode().name());
                } else {
                    logger.logi("fetchGroupsList", "SmartHomeOperationCallback.onFailure Failed to fetch list of groups");
                }
                // A failed fetch discards all previously merged groups, leaving the view with an
                // empty list.
                mAllGroups = new ArrayList<>();
                callback.onFailure(smartHomeResponse);
            }

            @Override
            public void onUpdate(BaseSmartHomeResponse smartHomeResponse) {
                logger.logi("fetchGroupsList", "onUpdate()");
            }
        });
        mDeviceSmartHomeController.execute(listGroupsRequest);
        logger.methodExit("fetchGroupsList");
    }

    @Override
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Remove duplicates from previous group list and the new one
     *
     * @param newList new group list retrieved via device gateway
     */
    private void updateAllGroupsList(List<BaseSmartHomeEntity> newList) {
        logger.methodEntry("updateAllGroupsList");
        // Duplicates are removed by the entities' equals and hashCode; old {A, B} plus new {B, C}
        // gives {A, B, C} in no set order.
        Set<BaseSmartHomeEntity> groupEntitySet = new HashSet<>(mAllGroups);
        groupEntitySet.addAll(newList);
        logger.logi("updateAllGroupsList", "Group list size : " + newList.size() + " Updated group list size : " + groupEntitySet.size());
        mAllGroups = new ArrayList<>(groupEntitySet);
    }

}
