/*
 * Keeps an in-memory picture of the user's smart home devices and groups and turns it into lists
 * that are sent as directives for display. A list request through the controller fills two maps,
 * devices keyed by entity id and groups keyed by group id, and then calls a notifier. The notifier
 * sends either a most-recently-used ordering or a filtered alphabetical list, then asks for the
 * power state of every entity and re-sends the list as an update directive once that state
 * arrives. Power on/off requests for one device or one group also go through the controller. On
 * success they update the cached entities and send just the changed ones, while a usage update is
 * issued alongside each request. Display and power methods read the maps, so they depend on a list
 * fetch having already filled them.
 */
package com.amazon.multimodal.smarthome.presenters.dashboard;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.filter.ApplianceTypeFilter;
import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.commons.request.GetStateRequest;
import com.amazon.multimodal.smarthome.commons.request.ListDevicesSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeGroupRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.UpdateUsageRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListDevicesSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.getstate.GetStateResponse;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.presenters.contracts.SIPDashboardContract;
import com.amazon.multimodal.smarthome.presenters.filter.DevicePowerControlFilter;
import com.amazon.multimodal.smarthome.presenters.filter.GroupApplianceTypeFilter;
import com.amazon.multimodal.smarthome.presenters.usage.UsageSorter;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.NetworkUtils;
import com.amazon.multimodal.smarthome.presenters.utils.SmartHomeEntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This presenter holds the Aggregation Logic and is primarily responsible for sending data relevant to the view through the directive
 * Does utility functions of Aggregating Device and group information,
 * sorting them based on last used and maintaining the MRU list.
 * It maintains the application SH object map for holding devices and groups in an aggregated state,
 * once they are fetched from Appliance lists, Groups lists and Capability endpoint for state
 *
 * It also processes the action requests coming in from the view and acts on that provided information
 * by interfacing with the SH controller.
 */

@Deprecated
public class SIPDashboardPresenter implements SIPDashboardContract.Presenter {


    private static final SHLogger logger = new SHLogger ("MULTIMODALSMARTHOMEPRESENTERS: " , SIPDashboardPresenter.class.getSimpleName ());
    /**
     * Action strings handed to power change requests; mPowerStateToPowerAction maps the requested
     * power state to one of these.
     */
    protected static String ACTION_TURN_OFF = "turnOff";
    protected static String ACTION_TURN_ON = "turnOn";
    private static final int MRU_MIN_ENTITY_COUNT = 0;
    private static final int MRU_LIST_SIZE = Integer.MAX_VALUE;
    /**
     * Day count given to the usage sorter in arrangeRecents when it builds the most-recently-used
     * part of the recents list.
     */
    private static final int MRU_DISCARD_OLDER_DAYS = 15;
    /**
     * Only ON and OFF have entries, so any other requested power state looks up to a null action
     * string in changeDeviceState and changeGroupState.
     */
    private static Map<SmartHomeEntityPowerState.PowerState, String> mPowerStateToPowerAction = new HashMap<SmartHomeEntityPowerState.PowerState, String>();
    static {
        mPowerStateToPowerAction.put(SmartHomeEntityPowerState.PowerState.ON, ACTION_TURN_ON);
        mPowerStateToPowerAction.put(SmartHomeEntityPowerState.PowerState.OFF, ACTION_TURN_OFF);
    }

    /**
     * Created on the first getInstance call; later calls return this same object and ignore the
     * context they pass.
     */
    private static SIPDashboardPresenter mInstance = null;

    /**
     * Keyed by group id (getGroupId), not entity id. Emptied and refilled on every list response,
     * and the group objects are mutated in place by state and power callbacks.
     */
    private Map<String, BaseSmartHomeEntity> mSmartHomeGroups = new HashMap<>();
    /**
     * Keyed by device entity id. Every value is cast to SmartHomeDevice by the lookups below, so
     * only devices may be stored here.
     */
    private Map<String, BaseSmartHomeEntity> mSmartHomeDevices = new HashMap<>();
    /**
     * Runs every request this presenter builds: device lists, state fetches, power changes and
     * usage updates.
     */
    final DeviceSmartHomeController mDeviceSmartHomeController;

    /**
     * Takes the controller as a parameter; the single-argument constructor supplies the shared
     * controller instance.
     */
    private SIPDashboardPresenter(Context context, DeviceSmartHomeController mDeviceSmartHomeController)
    {
        this.mDeviceSmartHomeController = mDeviceSmartHomeController;
        init(context);

    }

    private SIPDashboardPresenter (Context context)
    {
        this(context, DeviceSmartHomeController.getInstance(context));
    }

    /**
     * Lazy singleton accessor: the context matters only on the first call, when it is used to
     * obtain the controller.
     */
    public static SIPDashboardPresenter getInstance(Context context)
    {
        if(mInstance == null)
            mInstance = new SIPDashboardPresenter(context);
        return mInstance;
    }

    private void init(Context context)
    {

    }

    /*
     *  Display device list marked as recently used using call back response to the callback of fetchListOfDevices,
     *  restoring the hashmap into sorted MRU list
     */
    @Override
    public void displayRecents(SmartHomeEventContext eventContext)
    {
        if (mDeviceSmartHomeController.isCacheEmpty())
        {
        }
        // Currently always get fresh list and sort it, cache not used here
        fetchListOfDevices(eventContext.getContext(), new FetchRecentDevices(eventContext));
    }

    /**
     * The fetch result goes to FetchDevicesToDisplayByGroups, which applies the event context's
     * filters, sorts by name, sends a list directive and then chains a state fetch. Nothing is
     * sent if the network is down or the fetch fails.
     */
    public void displayByGroups(SmartHomeEventContext eventContext)
    {
        // Currently always get fresh list and sort it, as fetchListOfDevices calls controller which might have cache maintained
        fetchListOfDevices(eventContext.getContext(), new FetchDevicesToDisplayByGroups(eventContext));
    }


    /**
     * Builds the recents order from the current maps. Every device and group goes to the usage
     * sorter, whose sorted list forms the head. Entities whose last used time is 0 are then
     * appended, sorted by name ignoring case. Example: unused device "lamp" and unused group
     * "Attic" end the list as "Attic", "lamp", after whatever the sorter returned.
     */
    private List<BaseSmartHomeEntity> arrangeRecents()
    {
        List<BaseSmartHomeEntity> devices = new ArrayList<>();
        List<BaseSmartHomeEntity> groups = new ArrayList<>();

        // Devices are gathered before groups, and each map is iterated in HashMap order, so input
        // order to the sorter is not stable between refreshes.
        for (String entityId: mSmartHomeDevices.keySet())
            devices.add(get(mSmartHomeDevices, entityId));

        for (String groupId: mSmartHomeGroups.keySet())
            groups.add(get(mSmartHomeGroups, groupId));

        List<BaseSmartHomeEntity> allEntities = new ArrayList<>();
        // Set all discovered entities
        allEntities.addAll(devices);
        allEntities.addAll(groups);

        // Insert initialized usage
        UsageSorter usageSorter = new UsageSorter.Builder(allEntities).withLastUsedTimeAtLeastDaysAgo(MRU_DISCARD_OLDER_DAYS).build();
        // The list returned by the sorter receives addAll below, so it must be a modifiable list.
        List<BaseSmartHomeEntity> mruList = usageSorter.getSortedList();

        // Add devices, groups in alphabetical order not covered in MRU, at end of the list of entities
        List<BaseSmartHomeEntity> miscEntities = new ArrayList<>();

        // Groups are added before devices; Collections.sort is stable, so two entities whose names
        // are equal ignoring case keep this group-before-device order.
        for (BaseSmartHomeEntity eachEntity : groups)
        {
            if (eachEntity.getLastUsedTime() == 0)
                miscEntities.add(eachEntity);
        }

        for (BaseSmartHomeEntity eachEntity : devices)
        {
            if (eachEntity.getLastUsedTime() == 0)
                miscEntities.add(eachEntity);
        }
        // Case-insensitive name order, for example "apple" before "Banana". Every entity must have
        // a non-null name because getName() is dereferenced.
        Collections.sort(miscEntities, new Comparator<BaseSmartHomeEntity>() {
            @Override
            public int compare(BaseSmartHomeEntity baseSmartHomeEntity, BaseSmartHomeEntity t1) {
                return baseSmartHomeEntity.getName().compareToIgnoreCase(t1.getName());
            }
        });
        // Add the miscellaneous entities after the MRU list
        mruList.addAll(miscEntities);

        logger.logi("arrangeRecents","Devices in Recent List:" + mruList.size());

        return mruList;
    }

    /**
     * Sorts the caller's list in place and returns that same list, so the argument is reordered
     * too.
     */
    private List<BaseSmartHomeEntity> arrangeEntitiesAlphabetically(List<BaseSmartHomeEntity>entities)
    {
        // Sort by name, ignoring case
        Collections.sort(entities, new Comparator<BaseSmartHomeEntity>() {
            @Override
            public int compare(BaseSmartHomeEntity baseSmartHomeEntity, BaseSmartHomeEntity t1) {
                return baseSmartHomeEntity.getName().compareToIgnoreCase(t1.getName());
            }
        });
        return entities;
    }

    /**
     * Thin wrapper that logs and builds the directive context carrying the entity list as its
     * data.
     */
    private SmartHomeDirectiveContext createDirectiveContextFromEventContext(SmartHomeEventContext eventContext, Object data)
    {
        logger.logd("createDirectiveContextFromEventContext", "Creating DirectiveContext from EventContext");
        // The shared builder also attaches the metadata that the entity serializers read.
        return ContextUtils.createDirectiveContextFromEventContext(eventContext, data);
    }


    /**
     * Refreshes both maps from a list-all request filtered to dashboard-supported appliance types.
     * With no network only the error is shown and the notifier is never called, so any chained
     * display step does not run. Results arrive through the callbacks below, not through this
     * method's return.
     */
    @Override
    public void fetchListOfDevices(Context context, SIPDashboardContract.Notifier notifierCallback)
    {
        // Check Network condition
        if(!NetworkUtils.isNetworkAvailable(context))
        {
            FragmentUtils.showNetworkError(context);
        }
        else
        {
            // By Default getting all the devices for now
            ListDevicesSmartHomeRequest request = new ListDevicesSmartHomeRequest("list_all", context, new SmartHomeOperationCallback() {

                @Override
                public void onSuccess(BaseSmartHomeResponse response) {
                    // Clear the older data
                    clear(mSmartHomeDevices);
                    clear(mSmartHomeGroups);
                    // The response of a list request is cast to ListDevicesSmartHomeResponse; any
                    // other response type here would fail the cast.
                    List<BaseSmartHomeEntity> smarthomeDevices = ((ListDevicesSmartHomeResponse) response).getSmartHomeDevices();
                    List<BaseSmartHomeEntity> smarthomeGroups = ((ListDevicesSmartHomeResponse) response).getSmartHomeGroups();
                    // Update the Smart Home Objects
                    updateSmartHomeDevices(smarthomeDevices);
                    // Groups are filled after devices because updateSmartHomeGroups resolves each
                    // member appliance id through the freshly filled device map; in the reverse
                    // order no member device would be found.
                    updateSmartHomeGroups(smarthomeGroups);

                    logger.logd("fetchListOfDevices.onSuccess", "Devices Identified: "+ smarthomeDevices.size() +
                            " , Groups Identified:" + smarthomeGroups.size());
                    logger.logi("fetchListOfDevices.onSuccess", "Devices Fetch successful");

                    // A null notifier means the caller only wants the maps refreshed.
                    if (notifierCallback != null)
                        notifierCallback.onSuccess();

                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    logger.logi("fetchListOfDevices.onFailure", "Devices Fetch failed");
                    // On failure the maps are left as they were, so earlier data stays visible to
                    // later calls.
                    if (notifierCallback != null)
                        notifierCallback.onFailure();

                }

                @Override
                public void onUpdate(BaseSmartHomeResponse response) {
                    // Same full replacement as onSuccess, but only onUpdate is passed on; the
                    // notifiers in this class only log onUpdate, so an update response refreshes
                    // the maps without sending a directive.
                    clear(mSmartHomeDevices);
                    clear(mSmartHomeGroups);
                    List<BaseSmartHomeEntity> smarthomeDevices = ((ListDevicesSmartHomeResponse) response).getSmartHomeDevices();
                    List<BaseSmartHomeEntity> smarthomeGroups = ((ListDevicesSmartHomeResponse) response).getSmartHomeGroups();
                    // Update the Smart Home Objects
                    updateSmartHomeDevices(smarthomeDevices);
                    updateSmartHomeGroups(smarthomeGroups);

                    logger.logi("fetchListOfDevices.onUpdate", "Devices Fetch completed");
                    if (notifierCallback != null)
                        notifierCallback.onUpdate();
                }

            });
            // Restrict devices and groups to the appliance types supported by the dashboard
            Filter applianceTypeFilter = new ApplianceTypeFilter();
            // The supported type set comes from the context, so the same presenter can filter
            // differently per device configuration.
            applianceTypeFilter.setFilterSet(SmartHomeEntityUtils.getDashboardSupprotedApplianceTypes(context));
            request.addFilter(applianceTypeFilter);
            // The group filter is built from this same appliance type filter instance, so groups
            // are restricted by the same type set as devices.
            request.addFilter(new GroupApplianceTypeFilter((ApplianceTypeFilter)applianceTypeFilter));
            mDeviceSmartHomeController.execute(request);

        }
    }

    /**
     *  Display all the devices, sorted alphabetically
     */
    @Override
    public void displayAllDevices(SmartHomeEventContext eventContext)
    {
        // Uses the maps as they stand, without fetching; if no list fetch has succeeded yet, an
        // empty list is sent. Groups are not included.
        List<BaseSmartHomeEntity> entities = new ArrayList<>();
        for (String entityId: mSmartHomeDevices.keySet())
        {
            BaseSmartHomeEntity entity = get(mSmartHomeDevices,entityId);
            if (entity != null)
            {
                entities.add(get(mSmartHomeDevices, entityId));
            }
        }
        Collections.sort(entities, new Comparator<BaseSmartHomeEntity>() {
            @Override
            public int compare(BaseSmartHomeEntity baseSmartHomeEntity, BaseSmartHomeEntity t1) {
                return baseSmartHomeEntity.getName().compareToIgnoreCase(t1.getName());
            }
        });
        // The directive type is set on the caller's event context itself, so it stays set for
        // anything else using that context.
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.LIST_DIRECTIVE);
        sendDirective(createDirectiveContextFromEventContext(eventContext, entities));
    }

    /**
     * Requests power state for power-controllable devices and for every group. Each device becomes
     * an (appliance id, appliance type) tuple and each group a (group id, appliance type) tuple.
     * Both success and failure responses are merged into the maps before the notifier runs.
     */
    @Override
    public void fetchEntityState(Context context, SIPDashboardContract.Notifier notifierCallback,
                                 List<BaseSmartHomeEntity> devices, List<BaseSmartHomeEntity> groups)
    {

        List<GetStateRequest.ApplianceTuple> appIdList = new ArrayList<>();

        Filter powerControlledDevicesFilter = new DevicePowerControlFilter();
        // Only devices are filtered for power control; groups are passed through unchanged.
        devices = powerControlledDevicesFilter.filter(devices);

        for (BaseSmartHomeEntity device: devices)
        {
            // Entries that are not SmartHomeDevice are skipped, while every element of the groups
            // list is cast to SmartHomeGroup without a check, so that list must hold groups only.
            if (device instanceof SmartHomeDevice) {
                appIdList.add(new GetStateRequest.ApplianceTuple(((SmartHomeDevice) device).getApplianceId(),
                        ((SmartHomeDevice) device).getApplianceType()));
            }
        }

        for (BaseSmartHomeEntity device: groups)
        {
            appIdList.add(new GetStateRequest.ApplianceTuple(((SmartHomeGroup) device).getGroupId(),
                    ((SmartHomeGroup) device).getApplianceType()));
        }

        logger.logi("fetchEntityState", "Initiating Fetch State operation for " + appIdList.size() + " entities");

        // The tuple list is built before this check, so the log above runs even when offline;
        // offline, the notifier is not called.
        if(!NetworkUtils.isNetworkAvailable(context))
        {
            FragmentUtils.showNetworkError(context);
        }
        else
        {
            GetStateRequest stateRequest = new GetStateRequest("device_state_get", context,new SmartHomeOperationCallback() {
                Comparator<BaseSmartHomeEntity> alphabeticalComparator = new Comparator<BaseSmartHomeEntity>() {
                    @Override
                    public int compare(BaseSmartHomeEntity entity1, BaseSmartHomeEntity entity2) {
                        return entity1.getName().compareToIgnoreCase(entity2.getName());
                    }
                };

                @Override
                public void onSuccess(BaseSmartHomeResponse response) {
                    processGetStateResponse(response);
                    if (notifierCallback != null)
                        notifierCallback.onSuccess();
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    // A failure response is still processed as a GetStateResponse, so whatever
                    // states it carries are applied before onFailure is reported.
                    processGetStateResponse(response);
                    if (notifierCallback != null)
                        notifierCallback.onFailure();
                }

                @Override
                public void onUpdate(BaseSmartHomeResponse response) {
                    // Update responses are only logged; neither the maps nor the notifier see
                    // them.
                    logger.logi("fetchEntityState", "onUpdate()");
                }


            }, appIdList);

            logger.logd("fetchListOfDevices", "appIDList:" + appIdList.toString());
            mDeviceSmartHomeController.execute(stateRequest);
        }
    }

    /**
     * Applies each returned capability list to the matching cached entity. A key is first looked
     * up as a group id or device entity id, groups first, then as one of a device's merged
     * appliance ids. Example: key "A1" that is no entity id but sits in a device's merged ids
     * updates that device. Keys matching nothing are ignored.
     */
    private void processGetStateResponse(BaseSmartHomeResponse response)
    {
        Map<String, List<SmartHomeEntityCapability>> deviceStates = ((GetStateResponse) response).getDeviceStates();
        // The state map is iterated without a null check, so every GetStateResponse handled here
        // must carry a non-null map.
        for (Map.Entry <String, List<SmartHomeEntityCapability>> entry: deviceStates.entrySet())
        {
            List<SmartHomeEntityCapability> capabilityList = entry.getValue();
            logger.logd("processGetStateResponse", "ID: " + entry.getKey() + " , Capability Size:" + capabilityList.size());
            BaseSmartHomeEntity entity = get(entry.getKey());
            if (entity == null) {
                // Probability for the key to be applianceId
                entity = searchDeviceByApplianceId(entry.getKey());
            }
            if (entity != null) {
                // Update the group with capability
                if (entity instanceof SmartHomeGroup) {
                    ((SmartHomeGroup) entity).setDeviceCapabilitiesInfo((ArrayList<SmartHomeEntityCapability>) entry.getValue());
                    logger.logd("processGetStateResponse", "Populating Group with groupEntityId: "
                            + ((SmartHomeGroup) entity).getEntityId() + " , Name:" +
                            entity.getName() + " , Capability list size:" + entry.getValue().size());
                    // Re-stored under its group id, the same key updateSmartHomeGroups uses, so
                    // the map entry points at the mutated object.
                    put(mSmartHomeGroups, ((SmartHomeGroup) entity).getGroupId(), entity);
                } else if (entity instanceof SmartHomeDevice) {
                    ((SmartHomeDevice) entity).setDeviceCapabilitiesInfo(entry.getValue());
                    logger.logd("processGetStateResponse", "Populating Device with applianceId: "
                            + ((SmartHomeDevice) entity).getApplianceId() + " , Name:" +
                            entity.getName() + " , Capability list size:" + entry.getValue().size());
                    // Re-stored under entity id, matching updateSmartHomeDevices, even when the
                    // entity was found by appliance id.
                    put(mSmartHomeDevices, ((SmartHomeDevice) entity).getEntityId(), entity);
                }
            }
       }
    }

    /**
     * Power Action to be sent to the Device SH controller
     * @param eventContext SH event between presenter and gloria
     * @param requestedAction Power State request on and off
     * @param entityId EntityId of the device
     */
    @Override
    public void changeDeviceState(SmartHomeEventContext eventContext, final SmartHomeEntityPowerState.PowerState requestedAction, final String entityId) {
        // requestedAction becomes the action string sent in the request; see the map above for
        // states with no entry.
        final String action = mPowerStateToPowerAction.get(requestedAction);
        logger.methodEntry("changeDeviceState", "[action: " + action + " EntityId: " + entityId);

        // An entity id not in the device map is only logged; no request, directive or usage update
        // is sent.
        if (get(mSmartHomeDevices, entityId) == null) {
            logger.logw("changeDeviceState", "Invalid Device Identifier provided. No device present with identifier:" + entityId);
        }
        else if (!NetworkUtils.isNetworkAvailable(eventContext.getContext()))
        {
            FragmentUtils.showNetworkError(eventContext.getContext());
        }
        else
        {
            List<SmartHomeDevice> devices = new ArrayList<>();
            final SmartHomeDevice device = (SmartHomeDevice)get(mSmartHomeDevices, entityId);
            if (null == device)
            {
                logger.loge("changeDeviceState", "No such entity. Aborting power update operation");
            }
            else
            {
                devices.add(device);

                // The power request and the usage update below are issued together, so usage is
                // recorded whether or not the power change later succeeds.
                mDeviceSmartHomeController.execute(new PowerStateChangeSmartHomeRequest("device_power_state_change", eventContext.getContext(), new SmartHomeOperationCallback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        logger.logi("changeDeviceState", "onSuccess() EntityId: " + entityId + " action: " + action);
                        // The device is read again from the map when the callback runs, because a
                        // list fetch in between may have replaced the map; if the device is gone,
                        // nothing is updated or sent.
                        SmartHomeDevice device = (SmartHomeDevice)get(mSmartHomeDevices, entityId);
                        if (device == null)
                            return;
                        // The cached state is changed only after the controller reports success,
                        // so a failed request leaves the old state in place.
                        device.setStateValue("Alexa.PowerController", requestedAction);
                        put(mSmartHomeDevices, entityId, device);
                        // Marks the directive as an update that carries only the changed entities
                        // instead of a whole new list.
                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);

                        List<BaseSmartHomeEntity> changedStateEntities = new ArrayList<>();
                        changedStateEntities.add(device);
                        // Each of the device's group ids that is also in the group map is re-sent
                        // with the device; the group objects themselves are not modified here.
                        for (String groupName: device.getGroupIds())
                        {
                            // Only refresh groups known to the presenter
                            if (null != get(mSmartHomeGroups, groupName)) {
                                logger.logi("changeDeviceState", "Adding group for state refresh: " + groupName);
                                changedStateEntities.add(get(mSmartHomeGroups, groupName));
                            }
                        }
                        sendDirective(createDirectiveContextFromEventContext(eventContext, changedStateEntities));
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                        // Failure is only logged: the cache keeps its old state and no directive
                        // is sent.
                        logger.loge("changeDeviceState", "onFailure() EntityId: " + entityId + " action: " + action);
                    }

                    @Override
                    public void onUpdate(BaseSmartHomeResponse response) {
                        logger.logi("changeDeviceState", "onUpdate() EntityId: " + entityId + " action: " + action);
                    }

                }, devices, action));

                // Update the usage on the server
                updateUsage(eventContext.getContext(), get(mSmartHomeDevices, entityId));

                logger.methodExit("changeDeviceState");
            }
        }
    }

    /**
     * Handles Group Level change state
     * @param eventContext SH event between presenter and gloria
     * @param requestedAction Power State request on and off
     * @param groupId Identifier of the group
     */
    @Override
    public void changeGroupState(SmartHomeEventContext eventContext, final SmartHomeEntityPowerState.PowerState requestedAction, final String groupId) {
        // Same flow as changeDeviceState, applied to one group and all of its member devices.
        final String action = mPowerStateToPowerAction.get(requestedAction);
        logger.methodEntry("changeGroupState", "[Action: " + action + " GroupId: " + groupId);

        // Sanity check of group identifier
        if (get(mSmartHomeGroups, groupId) == null) {
            logger.logw("changeGroupState", "Invalid Group Identifier provided. No group present with identifier:" + groupId);
        }
        else if (!NetworkUtils.isNetworkAvailable(eventContext.getContext()))
        {
            FragmentUtils.showNetworkError(eventContext.getContext());
        }
        else {
            // The request carries the cached group object and the action string; the usage update
            // after it is issued regardless of the power outcome.
            mDeviceSmartHomeController.execute(new PowerStateChangeGroupRequest("group_power_state_change", eventContext.getContext(), new SmartHomeOperationCallback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse response) {
                    logger.logi("changeGroupState", "onSuccess() GroupId: " + groupId + " action: " + action);
                    // Re-read at callback time for the same reason as in changeDeviceState; a
                    // group removed by a later refresh produces no directive.
                    SmartHomeGroup group = (SmartHomeGroup)get(mSmartHomeGroups, groupId);
                    if (group == null)
                        return;

                    // Prepare the list of entities which needs to be informed to the view to allow appropriate rendering updates
                    List<BaseSmartHomeEntity> changedStateEntities = new ArrayList<>();
                    changedStateEntities.add(group);

                    // Change the state of the group to After state
                    List<SmartHomeDevice> groupDevices = new ArrayList<>();
                    // Each member appliance id is resolved through the devices' merged appliance
                    // ids; ids with no matching device are skipped. Example: members [a, b] with
                    // only a found give changed entities [group, device a].
                    for (String eachApplianceId: group.getDevicesApplianceId())
                    {
                        SmartHomeDevice device = (SmartHomeDevice)searchDeviceByApplianceId(eachApplianceId);
                        if (device == null)
                            continue;
                        device.setStateValue("Alexa.PowerController", requestedAction);
                        logger.logd("changeGroupState","Update device state: " + device.getName());
                        put(mSmartHomeDevices, device.getEntityId(), device);
                        // Adding the updated device as a member of the group
                        groupDevices.add(device);
                        changedStateEntities.add(device);
                    }

                    // The member list is replaced by the resolved devices only, so members that
                    // were not found drop out of the cached group.
                    group.setGroupDevices(groupDevices);
                    // Update the state of the Group
                    put(mSmartHomeGroups, groupId, group);

                    eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                    eventContext.setIsUpdateDirective(true);

                    sendDirective(createDirectiveContextFromEventContext(eventContext, changedStateEntities));
                }

                @Override
                public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                    logger.loge("changeGroupState", "onFailure() GroupId: " + groupId + " action: " + action);
                }

                @Override
                public void onUpdate(BaseSmartHomeResponse response) {
                    logger.logi("changeGroupState", "onUpdate() GroupId: " + groupId + " action: " + action);
                }

            }, (SmartHomeGroup)get(mSmartHomeGroups, groupId), action));

            // Update usage to the cloud at the time of issuing the device/group power action
            updateUsage(eventContext.getContext(), get(mSmartHomeGroups, groupId));


            logger.methodExit("changeGroupState");
        }
    }

    /**
     * Goes through the shared directive manager; a context that the manager reports it cannot
     * render is dropped with a warning and no retry.
     */
    private void sendDirective(SmartHomeDirectiveContext directiveContext)
    {
        if (SmartHomeGloriaDirectiveManager.getInstance().canRender(directiveContext)) {
            logger.logi("sendDirective", "Appropriate Directive identified to send Directive");
            SmartHomeGloriaDirectiveManager.getInstance().handleDirectiveContext(directiveContext);
        }
        else {
            logger.logw("sendDirective", "No Appropriate Directive Handler identified to send Directive. Ignoring event");
        }
    }

    /**
     * Sends a usage update for a group or device entity id. A null entity or any other type leaves
     * the id empty, isNotBlank fails, and only a log line results.
     */
    private void updateUsage(Context context, BaseSmartHomeEntity entity) {
        logger.methodEntry("updateUsage");
        String entityId = "";
        if (entity instanceof SmartHomeGroup)
            entityId = ((SmartHomeGroup) entity).getEntityId();
        else if (entity instanceof SmartHomeDevice)
            entityId = ((SmartHomeDevice) entity).getEntityId();
        // A final copy is needed so the anonymous callback below can capture the id.
        final String finalEntityId = entityId;
        if (StringUtils.isNotBlank(finalEntityId))
        {
            logger.logi("updateUsage", "Updating usage for EntityId: " + finalEntityId);
            mDeviceSmartHomeController.execute(new UpdateUsageRequest(context, new SmartHomeOperationCallback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse response) {
                    logger.logi("updateUsage", "onSuccess(): Updated usage for EntityId: " + finalEntityId);
                }

                @Override
                public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                    logger.loge("updateUsage", "onFailure(): Failed to updated usage for EntityId: " + finalEntityId);
                }

                @Override
                public void onUpdate(BaseSmartHomeResponse response) {
                    logger.logi("updateUsage", "onUpdate()- EntityId:  " + finalEntityId);
                }
            }, new UpdateUsageRequest.EntityParam(finalEntityId) ) );
        }
        else
        {
            logger.logi("updateUsage", "EntityId is empty");
        }
    }

    // Map handling Objects
    private void put(Map objectMap, String key, BaseSmartHomeEntity entity)
    {
        // Raw Map with no type check: a null map is logged and ignored, while key and entity are
        // stored as given, nulls included.
        if (objectMap == null)
        {
            logger.loge("put", "Null ObjectMap passed.");
        }
        else
        {
            objectMap.put(key, entity);
        }
    }

    /**
     * Returns null both for a null map and for a missing key, so callers cannot tell the two apart
     * except by the log.
     */
    private BaseSmartHomeEntity get(Map objectMap, String key)
    {
        BaseSmartHomeEntity entity = null;
        if (objectMap == null) {
            logger.loge("get", "Null ObjectMap passed");
        } else {
            entity = (BaseSmartHomeEntity) objectMap.get(key);
        }

        return entity;
    }

    /**
     * Looks the key up in the group map first, then in the device map
     * @param key EntityId or groupId
     * @return BaseSmartHomeEntity Object
     */
    public BaseSmartHomeEntity get(String key)
    {
        // Groups win: a key present in both maps returns the group. The group map is queried twice
        // when the key is found there.
        return ((get(mSmartHomeGroups,key) != null) ? get(mSmartHomeGroups, key) : get(mSmartHomeDevices, key));
    }

    /**
     * A null map is silently ignored.
     */
    private void clear(Map objectMap)
    {
        if (objectMap != null) {
            logger.logi("clear", "Clearing Data");
            objectMap.clear();
        }
    }

    // Operations on BaseSmartHomeEntity
    private BaseSmartHomeEntity searchDeviceByApplianceId(String applianceId)
    {
        // Linear scan over every cached device, returning the first whose merged appliance ids
        // contain the given id. If two devices share an id, the one returned depends on HashMap
        // order. Every device needs a non-null merged id list.
        BaseSmartHomeEntity entity;
        // Map key is entityId, each device carries the applianceIds of its merged devices
        for (String entityId: mSmartHomeDevices.keySet())
        {
            SmartHomeDevice device = (SmartHomeDevice)get(mSmartHomeDevices, entityId);
            if (device.getMergedApplianceIds().contains(applianceId))
            {
                logger.logi("searchDeviceByApplianceId", "Found device EntityID: " + device.getEntityId());
                entity = device;
                return  entity;
            }
        }

        return null;
    }

    // Internal Management functions
    private void updateSmartHomeDevices(List<BaseSmartHomeEntity> devices)
    {
        // Each element is cast to SmartHomeDevice and keyed by entity id; a repeated entity id
        // keeps the last entry.
        for (BaseSmartHomeEntity device: devices)
        {
            put(mSmartHomeDevices, ((SmartHomeDevice)device).getEntityId(), device);
        }
    }

    /**
     * For each group, looks up its member appliance ids in the device map, stores the resulting
     * device list on the group and caches the group. Requires the device map to be filled first.
     */
    private void updateSmartHomeGroups(List<BaseSmartHomeEntity> groups)
    {
        for (BaseSmartHomeEntity group: groups) {
            logger.logd("updateSmartHomeGroups", "Updating Group with devices list. EntityId of the group is : "
                    + EntityUtils.getGroupEntityId(((SmartHomeGroup) group).getGroupId()));
            // Add members to the group
            List<SmartHomeDevice> groupDevices = new ArrayList<>();
            for (String eachApplianceId: ((SmartHomeGroup) group).getDevicesApplianceId())
            {
                SmartHomeDevice device = (SmartHomeDevice)searchDeviceByApplianceId(eachApplianceId);
                groupDevices.add(device);
            }
            // Update the groupDevices with the list of Fetched devices
            ((SmartHomeGroup)group).setGroupDevices(groupDevices);
            // Keyed by group id, although the log above prints the derived group entity id.
            put(mSmartHomeGroups, ((SmartHomeGroup) group).getGroupId(), group);
        }
    }

    /**
     * Call back for initialize of the render list
     */
    private class FetchRecentDevices implements SIPDashboardContract.Notifier {

        /**
         * Event context of the original request; its directive type is overwritten by each
         * directive this notifier sends.
         */
        private SmartHomeEventContext mEventContext;

        public FetchRecentDevices(SmartHomeEventContext context)
        {
            this.mEventContext = context;
        }

        @Override
        public void onSuccess() {
            // Runs after the maps are refilled. It sends the recents list right away, before
            // states are known, then requests state for every device and group.
            // FetchStatesFromRecents re-sends the list on success, so a good refresh yields two
            // directives.
            logger.logd("FetchRecentDevices.onSuccess", "OnSuccess executed");
            // Discard older and get the recent list
            List<BaseSmartHomeEntity> mruList = arrangeRecents();
            mEventContext.setGloriaDirectiveType(GloriaDirectiveType.LIST_DIRECTIVE);
            // Update the Event Listeners when the device list is updated
            sendDirective(createDirectiveContextFromEventContext(mEventContext, mruList));

            List<BaseSmartHomeEntity> devices = new ArrayList<>();
            List<BaseSmartHomeEntity> groups = new ArrayList<>();
            for (String entityId: mSmartHomeDevices.keySet())
                devices.add(get(mSmartHomeDevices, entityId));

            for (String groupId: mSmartHomeGroups.keySet())
                groups.add(get(mSmartHomeGroups, groupId));

            // The state request covers every cached entity, not only those that made it into the
            // recents list.
            fetchEntityState(mEventContext.getContext(), new FetchStatesFromRecents(mEventContext), devices, groups);


        }

        @Override
        public void onFailure() {
            // A failed list fetch ends the flow here; nothing is rendered.
            logger.logd("FetchRecentDevices.onFailure", "OnFailure executed");

        }

        @Override
        public void onUpdate() {
            logger.logd("FetchRecentDevices.onUpdate", "onUpdate executed");

        }

    }

    /**
     * Call back for Group display
     */
    private class FetchDevicesToDisplayByGroups implements SIPDashboardContract.Notifier {

        private SmartHomeEventContext mEventContext;

        public FetchDevicesToDisplayByGroups(SmartHomeEventContext eventContext)
        {
            this.mEventContext = eventContext;
        }

        @Override
        public void onSuccess() {
            // Gathers all cached devices, then groups, and passes the list through each filter of
            // the event context in turn, each filter's output feeding the next. It then sorts by
            // name and sends a list directive before chaining the state fetch.
            logger.logd("FetchDevicesToDisplayByGroups.onSuccess", "OnSuccess executed");

            List<BaseSmartHomeEntity> entities = new ArrayList<>();
            for (String entityId: mSmartHomeDevices.keySet()) {
                BaseSmartHomeEntity entity = get(mSmartHomeDevices, entityId);
                if (entity != null)
                    entities.add(get(mSmartHomeDevices, entityId));
            }
            for (String groupId : mSmartHomeGroups.keySet()) {
                BaseSmartHomeEntity entity = get(mSmartHomeGroups, groupId);
                if (entity != null)
                    entities.add(get(mSmartHomeGroups, groupId));
            }

            // getEntityFilter must not return null; an empty collection leaves every entity in.
            for (Filter filter: mEventContext.getEntityFilter())
                entities = filter.filter(entities);

            // Sort the filtered list by name
            List<BaseSmartHomeEntity> sortedList = arrangeEntitiesAlphabetically(entities);
            logger.logi("FetchDevicesToDisplayByGroups.onSuccess", "Total Entities: " + sortedList.size());
            mEventContext.setGloriaDirectiveType(GloriaDirectiveType.LIST_DIRECTIVE);
            sendDirective(createDirectiveContextFromEventContext(mEventContext, sortedList));


            // The state fetch uses the unfiltered maps, so filtered-out entities still have their
            // state requested.
            List<BaseSmartHomeEntity> devices = new ArrayList<>();
            List<BaseSmartHomeEntity> groups = new ArrayList<>();
            for (String entityId: mSmartHomeDevices.keySet()) {
                devices.add(get(mSmartHomeDevices, entityId));
            }

            for (String groupId: mSmartHomeGroups.keySet())
                groups.add(get(mSmartHomeGroups, groupId));

            fetchEntityState(mEventContext.getContext(), new FetchEntityStatesByGroups(mEventContext), devices, groups);
        }

        @Override
        public void onFailure() {
            logger.logd("FetchDevicesToDisplayByGroups.onFailure", "OnFailure executed");

        }

        @Override
        public void onUpdate() {
            logger.logd("FetchDevicesToDisplayByGroups.onUpdate", "onUpdate executed");
        }

    }

    /**
     * Callback for state refresh of the recents list
     */
    private class FetchStatesFromRecents implements SIPDashboardContract.Notifier {

        private SmartHomeEventContext mEventContext;

        public FetchStatesFromRecents(SmartHomeEventContext eventContext)
        {
            this.mEventContext = eventContext;
        }

        @Override
        public void onSuccess() {
            // Rebuilds the recents order from the maps, which now carry state, and sends it as an
            // update directive over the earlier list.
            logger.logd("FetchStatesFromRecents.onSuccess", "OnSuccess executed");
            mEventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
            mEventContext.setIsUpdateDirective(true);
            List<BaseSmartHomeEntity> mruList = arrangeRecents();
            sendDirective(createDirectiveContextFromEventContext(mEventContext, mruList));
        }

        @Override
        public void onFailure() {
            logger.logd("FetchStatesFromRecents.onFailure", "onFailure executed");

        }

        @Override
        public void onUpdate() {
            logger.logd("FetchStatesFromRecents.onUpdate", "onUpdate executed");

        }

    }

    /**
     * Callback for state refresh of the group display
     */
    private class FetchEntityStatesByGroups implements SIPDashboardContract.Notifier {

        private SmartHomeEventContext mEventContext;

        public FetchEntityStatesByGroups(SmartHomeEventContext eventContext)
        {
            this.mEventContext = eventContext;
        }

        @Override
        public void onSuccess() {
            // Sends every cached device and group as an update directive. The event context's
            // filters and the name sort used by FetchDevicesToDisplayByGroups are not applied
            // here, so the order follows HashMap iteration, devices first.
            logger.logd("FetchEntityStatesByGroups.onSuccess", "OnSuccess executed");

            List<BaseSmartHomeEntity> entities = new ArrayList<>();
            for (String entityId: mSmartHomeDevices.keySet()) {
                BaseSmartHomeEntity entity = get(mSmartHomeDevices, entityId);
                if (entity != null)
                    entities.add(get(mSmartHomeDevices, entityId));
            }
            for (String groupId : mSmartHomeGroups.keySet()) {
                BaseSmartHomeEntity entity = get(mSmartHomeGroups, groupId);
                if (entity != null)
                    entities.add(get(mSmartHomeGroups, groupId));
            }

            mEventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
            mEventContext.setIsUpdateDirective(true);
            logger.logi("FetchEntityStatesByGroups.onSuccess", "Total Entities: " + entities.size());
            sendDirective(createDirectiveContextFromEventContext(mEventContext, entities));
        }

        @Override
        public void onFailure() {
            // A failed state fetch leaves the earlier list directive as the last one sent.
            logger.logd("FetchEntityStatesByGroups.onFailure", "onFailure executed");

        }

        @Override
        public void onUpdate() {
            logger.logd("FetchEntityStatesByGroups.onUpdate", "onUpdate executed");

        }

    }
}
