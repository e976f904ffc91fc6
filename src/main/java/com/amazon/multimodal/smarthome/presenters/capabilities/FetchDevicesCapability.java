/*
 * Loads the smart home devices and groups into the shared presenter data provider and reports the
 * outcome through the event context's notifier. handleRequest first checks the network. It then
 * builds a list_all request with the chosen cache policy and two appliance-type filters, and
 * executes it on the device controller. The success and update callbacks both rebuild the provider
 * from scratch: clear it, add a new global control, add every device, then add each group with its
 * members resolved against the devices just added. The failure callback keeps the existing
 * entries, adds a global control and reports failure.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeControllerInterface;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.filter.ApplianceTypeFilter;
import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.commons.request.ListDevicesSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.RequestCachePolicy;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListDevicesSmartHomeResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.filter.GroupApplianceTypeFilter;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.NetworkUtils;
import com.amazon.multimodal.smarthome.presenters.utils.PresenterDashboardUtils;
import com.amazon.multimodal.smarthome.presenters.utils.SmartHomeEntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the smart home devices and groups and loads them into the presenter data provider.
 */
public class FetchDevicesCapability implements SmartHomePresenterCapability {
    private static final SHLogger logger =
            new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", FetchDevicesCapability.class.getSimpleName());

    public FetchDevicesCapability() {
        //Default Constructor
    }

    @Override
    public boolean handleRequest(final SmartHomeEventContext eventContext) {
        // Uses RequestCachePolicy.DEFAULT; DeviceCacheChangeListener calls the two-argument form
        // with CACHE_ONLY instead.
        return handleRequest(eventContext, RequestCachePolicy.DEFAULT);
    }
    /**
     * Returns false only when no network is available, after showing the network error and running
     * PresenterDashboardUtils.cleanup. Otherwise it returns true as soon as the request is
     * executed, and results come through the callbacks.
     */
    public boolean handleRequest(final SmartHomeEventContext eventContext, final RequestCachePolicy cachePolicy) {
        final Context context = eventContext.getContext();
        logger.logi("fetchListOfDevices", "CachePolicy:" + cachePolicy);
        if(!NetworkUtils.isNetworkAvailable(context)) {
            FragmentUtils.showNetworkError(context);
            PresenterDashboardUtils.cleanup(eventContext);
            return false;
        }

        ListDevicesSmartHomeRequest listDevicesSmartHomeRequest =
                new ListDevicesSmartHomeRequest("list_all", context, new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        SmartHomePresenterDataProvider dataProvider =
                                PresenterOperationsProvider.getInstance(eventContext.getContext()).getDataProvider();
                        // Clearing first makes the provider mirror this response, so entities from
                        // an earlier fetch that are missing now don't linger.
                        dataProvider.clear();
                        // The global control isn't in the response, so a new one is added after
                        // every clear, and also on failure.
                        dataProvider.update(createGlobalControl(eventContext.getContext()));

                        List<BaseSmartHomeEntity> smarthomeDevices =
                                ((ListDevicesSmartHomeResponse) response).getSmartHomeDevices();
                        List<BaseSmartHomeEntity> smarthomeGroups =
                                ((ListDevicesSmartHomeResponse) response).getSmartHomeGroups();
                        // Devices must go in before groups, because updateSmartHomeGroups resolves
                        // each member among dataProvider.getDevices(). In the reverse order, every
                        // group would end up with no members.
                        updateSmartHomeDevices(dataProvider, smarthomeDevices);
                        updateSmartHomeGroups(dataProvider, smarthomeGroups);

                        logger.logd("fetchListOfDevices.onSuccess", "Devices Identified: "
                                + smarthomeDevices.size() + " , Groups Identified:" + smarthomeGroups.size());
                        logger.logi("fetchListOfDevices.onSuccess", "Devices Fetch successful");

                        SmartHomePresenterOpsNotifier opsNotifier = eventContext.getOperationNotifier();
                        if (null != opsNotifier) {
                            opsNotifier.onSuccess(eventContext);
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse response) {
                        logger.logi("fetchListOfDevices.onFailure", "Devices Fetch failed");
                        SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                                eventContext.getContext()).getDataProvider();
                        dataProvider.update(createGlobalControl(eventContext.getContext()));

                        SmartHomePresenterOpsNotifier opsNotifier = eventContext.getOperationNotifier();
                        if (null != opsNotifier) {
                            opsNotifier.onFailure(eventContext);
                        }
                    }

                    // Performs the same rebuild as onSuccess, but logs
                    // dataProvider.getAll().size() rather than separate counts and notifies
                    // through onUpdate.
                    @Override
                    public void onUpdate(BaseSmartHomeResponse response) {
                        SmartHomePresenterDataProvider dataProvider =
                                PresenterOperationsProvider.getInstance(eventContext.getContext()).getDataProvider();
                        dataProvider.clear();
                        dataProvider.update(createGlobalControl(eventContext.getContext()));

                        List<BaseSmartHomeEntity> smarthomeDevices =
                                ((ListDevicesSmartHomeResponse) response).getSmartHomeDevices();
                        List<BaseSmartHomeEntity> smarthomeGroups =
                                ((ListDevicesSmartHomeResponse) response).getSmartHomeGroups();
                        updateSmartHomeDevices(dataProvider, smarthomeDevices);
                        updateSmartHomeGroups(dataProvider, smarthomeGroups);

                        logger.logi("fetchListOfDevices.onUpdate", "Devices Fetch completed. Entities added:"
                                        + dataProvider.getAll().size());


                        SmartHomePresenterOpsNotifier opsNotifier = eventContext.getOperationNotifier();
                        if (null != opsNotifier) {
                            opsNotifier.onUpdate(eventContext);
                        }
                    }
                });
        DeviceSmartHomeControllerInterface deviceSmartHomeController =
                PresenterOperationsProvider.getInstance(eventContext.getContext()).getDeviceSmartHomeController();
        listDevicesSmartHomeRequest.setCachePolicy(cachePolicy);

        // setFilterSet runs before the group filter is constructed from this instance, so the
        // group filter receives a filter already configured with the supported appliance types.
        Filter applianceTypeFilter = new ApplianceTypeFilter();
        applianceTypeFilter.setFilterSet(SmartHomeEntityUtils.getDashboardSupprotedApplianceTypes(context));

        listDevicesSmartHomeRequest.addFilter(applianceTypeFilter);
        // The cast always succeeds because the filter was created as an ApplianceTypeFilter just
        // above.
        listDevicesSmartHomeRequest.addFilter(new GroupApplianceTypeFilter((ApplianceTypeFilter) applianceTypeFilter));
        deviceSmartHomeController.execute(listDevicesSmartHomeRequest);

        return true;
    }

    /**
     * Stores each entry as it is. Each entry is cast to SmartHomeDevice for the log line, so an
     * entry of another type would throw ClassCastException there.
     */
    private void updateSmartHomeDevices(SmartHomePresenterDataProvider dataprovider, List<BaseSmartHomeEntity> devices) {
        for(BaseSmartHomeEntity device : devices) {
            logger.logi("updateSmartHomeDevices", "Updating Device:" + ((SmartHomeDevice)device).getEntityId());
            dataprovider.update(device);
        }
    }

    /**
     * Resolves each group's appliance IDs against the devices already in the provider, sets that
     * list on the group, then stores it. Example: a group listing appliances A, B and C, where
     * only A and C are in the provider, gets groupDevices [A, C], and B is logged and skipped.
     */
    private void updateSmartHomeGroups(final SmartHomePresenterDataProvider dataprovider, final List<BaseSmartHomeEntity> groups) {
        for(BaseSmartHomeEntity group : groups) {
            logger.logi("updateSmartHomeGroups", "Updating GroupEntityId.: " + ((SmartHomeGroup)group).getEntityId());
            // A new list is built for every group, so its members come only from this resolution
            // pass.
            List<SmartHomeDevice> groupDevices = new ArrayList<SmartHomeDevice>();
            for(String eachApplianceId : ((SmartHomeGroup) group).getDevicesApplianceId()){

                SmartHomeDevice device =
                    (SmartHomeDevice) SmartHomeEntityUtils.searchDeviceByApplianceId(
                            eachApplianceId, dataprovider.getDevices());
                // Null means no device in the provider has this applianceId; only that member is
                // dropped, not the group.
                if(null == device) {
                    logger.logw("updateSmartHomeGroups",
                            "Ignoring Unsupported device with applianceId : " + eachApplianceId
                          + " , in group with entityId : " + ((SmartHomeGroup)group).getEntityId());
                    continue;
                } else {
                    groupDevices.add(device);
                }
            }
            ((SmartHomeGroup) group).setGroupDevices(groupDevices);
            // Groups are stored even when none of their members resolved, leaving an empty device
            // list.
            dataprovider.update(group);
        }
    }

    /**
     * Each call builds a new global control with only its name set, read from the
     * globalControlDefaultName string resource of the given Context.
     */
    private SmartHomeGlobalControl createGlobalControl(final Context context) {
        SmartHomeGlobalControl smartHomeGlobalControl = new SmartHomeGlobalControl();
        smartHomeGlobalControl.setName(context.getString(R.string.globalControlDefaultName));
        return smartHomeGlobalControl;
    }
}
