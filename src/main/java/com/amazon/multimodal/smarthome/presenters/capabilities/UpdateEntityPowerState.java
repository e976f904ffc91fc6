/*
 * Turns a requested power state (on or off) into a power-change request for a single device, a
 * group or a global control, picking the path by the runtime type of the cached entity in the
 * presenter data provider. Each path checks the requested state, the entity and network
 * availability, then sends a request to the device smart home controller. Both the success and
 * failure callbacks route into a matching handler that reads the response's per-entity error map.
 * The handler writes either the new power state or the error onto the cached entities, stores them
 * back in the data provider, and sends a navigate update directive listing every changed entity.
 * The event context is shared across the whole flow: its data holds the requested PowerState until
 * the group error path replaces it with a list of ids for a fetch-state operation.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeGroupRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.PowerStateChangeGroupResponse;
import com.amazon.multimodal.smarthome.commons.response.PowerStateChangeSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.notifiers.FetchEntityStateNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.NetworkUtils;
import com.amazon.multimodal.smarthome.presenters.utils.SmartHomeEntityUtils;
import com.amazon.multimodal.smarthome.presenters.utils.UsageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Each public entry point returns true once a request or an error directive has been sent. It does
 * not wait for the outcome, which arrives later through the callbacks.
 */
public class UpdateEntityPowerState implements SmartHomePresenterCapability {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            UpdateEntityPowerState.class.getSimpleName());

    /**
     * Shared static lookup from requested PowerState to the action string placed in every
     * power-change request. Only ON and OFF have entries, so any other PowerState gives a null
     * action, which is still logged and sent.
     */
    private static Map<SmartHomeEntityPowerState.PowerState, String> mPowerStateToPowerAction = new HashMap<>();
    /**
     * The static block copies these values into the map once, when the class is loaded.
     * Reassigning either field afterwards changes what this field holds but not what the map
     * returns.
     */
    protected static String ACTION_TURN_OFF = "turnOff";
    protected static String ACTION_TURN_ON = "turnOn";

    static {
        mPowerStateToPowerAction.put(SmartHomeEntityPowerState.PowerState.ON, ACTION_TURN_ON);
        mPowerStateToPowerAction.put(SmartHomeEntityPowerState.PowerState.OFF, ACTION_TURN_OFF);
    }

    @Override
    public boolean handleRequest(final SmartHomeEventContext eventContext) {
        final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                eventContext.getContext())
                .getDataProvider();
        final BaseSmartHomeEntity baseSmartHomeEntity = dataProvider.get(eventContext.getEntityId());

        if (baseSmartHomeEntity instanceof SmartHomeDevice) {
            return updateDevicePowerState(eventContext);
        } else if (baseSmartHomeEntity instanceof SmartHomeGroup) {
            return updateGroupPowerState(eventContext);
        } else if (baseSmartHomeEntity instanceof SmartHomeGlobalControl) {
            return updateGlobalControlPowerState(eventContext);
        }

        return false;
    }

    /**
     * Returns false for a null requested state or when there is no network. It returns true after
     * dispatching the request. When the device cannot be found, it returns whatever sendDirective
     * reports for the error directive.
     */
    private boolean updateDevicePowerState(final SmartHomeEventContext eventContext) {
        boolean isHandled = false;

        // The cast accepts null but throws ClassCastException if the event data is some other
        // type.
        final SmartHomeEntityPowerState.PowerState requestedAction =
                (SmartHomeEntityPowerState.PowerState)eventContext.getData();
        final String entityId = eventContext.getEntityId();

        if (requestedAction == null) {
            logger.logw("handleRequest", "Null requestedAction. Ignoring action");
        } else {
            // Looked up before the request is built so the callbacks' log lines and the request
            // share the same captured action string.
            final String action = mPowerStateToPowerAction.get(requestedAction);
            logger.methodEntry("handleRequest",
                    "[action: " + action + " EntityId: " + entityId);
            final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                    eventContext.getContext())
                    .getDataProvider();

            final List<SmartHomeDevice> devices = new ArrayList<SmartHomeDevice>();
            final SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(entityId);
            // The entity can be gone even though handleRequest found it a moment earlier. In that
            // case a placeholder device carrying a default error is sent as an update directive,
            // so the screen can show the failure instead of nothing.
            if (device == null) {
                logger.logwtf("handleRequest", "Invalid Device Identifier provided. " +
                        "No device present with identifier:" + entityId);

                final SmartHomeDevice errorHandlerDevice =
                        SmartHomeEntityUtils.createSmartHomeDeviceWithDefaultError(eventContext);
                // The directive type and update flag are set on the event context before
                // createDirectiveContextFromEventContext builds the directive context from it.
                eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                eventContext.setIsUpdateDirective(true);

                devices.add(errorHandlerDevice);

                isHandled = ContextUtils.sendDirective(
                        ContextUtils.createDirectiveContextFromEventContext(eventContext, devices));
            } else {
                // The device check comes before the network check, so a missing device gets its
                // error directive even when offline. Without a network, only the network error is
                // shown, no request is sent, and false is returned.
                if (!NetworkUtils.isNetworkAvailable(eventContext.getContext())) {
                    FragmentUtils.showNetworkError(eventContext.getContext());
                } else {
                    // The request takes a list, even for one device, so this single-device path
                    // and the global control path can share PowerStateChangeSmartHomeRequest.
                    devices.add(device);

                    // Both onSuccess and onFailure call the same handler, which decides the
                    // outcome from the response's error map instead of from which callback fired.
                    // onUpdate only logs.
                    PresenterOperationsProvider.getInstance(
                            eventContext.getContext()).getDeviceSmartHomeController().execute(
                            new PowerStateChangeSmartHomeRequest(
                                    "device_power_state_change",
                                    eventContext.getContext(),
                                    new SmartHomeOperationCallback() {
                                        @Override
                                        public void onSuccess(BaseSmartHomeResponse response) {
                                            logger.logi("handleRequest", "onSuccess() EntityId: " +
                                                    entityId + " action: " + action);
                                            handleDevicePowerOperation(
                                                    (PowerStateChangeSmartHomeResponse) response,
                                                    eventContext);
                                        }

                                        @Override
                                        public void onFailure(BaseSmartHomeResponse response) {
                                            logger.loge("handleRequest", "onFailure() EntityId: " +
                                                    entityId + " action: " + action);
                                            handleDevicePowerOperation(
                                                    (PowerStateChangeSmartHomeResponse) response,
                                                    eventContext);
                                        }

                                        @Override
                                        public void onUpdate(BaseSmartHomeResponse response) {
                                            logger.logi("handleRequest", "onUpdate() EntityId: " +
                                                    entityId + " action: " + action);
                                        }
                                    },
                                    devices,
                                    action));

                    // Usage is recorded as soon as the request is dispatched, whatever the
                    // request's later outcome.
                    UsageUtil.updateUsage(eventContext.getContext(), dataProvider.get(entityId));

                    logger.methodExit("handleRequest");
                    isHandled = true;
                }
            }
        }

        return isHandled;
    }

    /**
     * Reads the device again from the data provider at callback time, so any changes made while
     * the request was in flight are kept. It then applies either the error from the response or
     * the requested state. Finally it sends a directive for the device and every cached group that
     * contains it.
     */
    private void handleDevicePowerOperation(PowerStateChangeSmartHomeResponse response,
                                            SmartHomeEventContext eventContext) {
        final String entityId = eventContext.getEntityId();
        // The requested state is read back from the event context. This relies on nothing having
        // replaced the context's data between dispatch and callback.
        final SmartHomeEntityPowerState.PowerState requestedAction =
                (SmartHomeEntityPowerState.PowerState)eventContext.getData();
        final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                eventContext.getContext())
                .getDataProvider();
        final SmartHomeDevice device = (SmartHomeDevice) dataProvider.get(entityId);
        if (device == null) {
            logger.loge("handleDevicePowerOperation",
                    "Null entity encountered. Ignoring request");
        } else {
            // The previous error is cleared before checking this response, so an error left from
            // an earlier attempt does not survive a successful retry.
            device.clearEntityError();
            final Map<String, EntityErrorInfo> errorInfoMap = response.getErrorInfoMap();
            // The error map is keyed by entity id. An entry for this device means its power change
            // failed, and in that case the stored power state is left unchanged.
            if (errorInfoMap.get(device.getEntityId()) != null) {
                logger.logi("handleDevicePowerOperation", "Failed to change state of device:" +
                        device.getEntityId());
                EntityErrorInfo entityErrorInfo = errorInfoMap.get(device.getEntityId());
                // Replaces the server's message with the localized notification text for the error
                // code parsed from the entry's code string. The device then carries a message that
                // can be shown on screen.
                entityErrorInfo.setMessage(FluidLibUtils.getErrorNotificationMessage(
                        eventContext.getContext(),
                        ErrorInfo.getErrorCodeFromErrorString(entityErrorInfo.getCode())));
                device.setStateError(entityErrorInfo);
                dataProvider.update(device);
                logger.logi("handleDevicePowerOperation", "EntityId: " + device.getEntityId()
                        + " , Error:" +
                        FluidLibUtils.getErrorNotificationMessage(eventContext.getContext(),
                                ErrorInfo.getErrorCodeFromErrorString(
                                        entityErrorInfo.getCode())));
            } else {
                device.setStateValue(CapabilityInterface.POWER_CONTROLLER.toString(),
                        CapabilityName.POWER_STATE.toString(),
                        requestedAction);
            }
            // Stores the device with either its new power state or its error attached.
            dataProvider.update(device);

            // The directive lists the device first, followed by its groups, so their displayed
            // aggregate state can refresh too.
            final List<BaseSmartHomeEntity> changedStateEntities = new ArrayList<>();
            changedStateEntities.add(device);

            // Refresh the groups which contain this device
            for (String groupId : device.getGroupIds()) {
                // Group ids with no cached entity are skipped without logging.
                if (dataProvider.get(groupId) != null) {
                    logger.logi("handleDevicePowerOperation", "Adding group for state refresh: " +
                            EntityUtils.getGroupEntityId(groupId));
                    changedStateEntities.add(dataProvider.get(groupId));
                }
            }

            eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
            eventContext.setIsUpdateDirective(true);

            ContextUtils.sendDirective(
                    ContextUtils.createDirectiveContextFromEventContext(eventContext, changedStateEntities));
        }
    }

    /**
     * Follows the same shape as the device path, but the request carries the group entity itself
     * instead of a list of devices. Returns false for a null requested state or when offline. It
     * returns true after dispatch, or the sendDirective result when the group is missing.
     */
    public boolean updateGroupPowerState(final SmartHomeEventContext eventContext) {
        boolean isHandled = false;

        SmartHomeEntityPowerState.PowerState requestedAction =
                (SmartHomeEntityPowerState.PowerState)eventContext.getData();
        final String groupId = eventContext.getEntityId();

        if (requestedAction == null) {
            logger.logw("updateGroupPowerState", "Null requestedAction. Ignoring action");
        } else {
            final String action = mPowerStateToPowerAction.get(requestedAction);
            logger.methodEntry("updateGroupPowerState",
                    "[Action: " + action + " " +
                    "GroupEntityId: " + EntityUtils.getGroupEntityId(groupId));
            final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                    eventContext.getContext())
                    .getDataProvider();
            // A missing group gets a placeholder group with a default error, sent as an update
            // directive. This check runs before the network check.
            if (dataProvider.get(groupId) == null) {
                logger.logwtf("updateGroupPowerState", "Invalid Group Identifier provided. " +
                        "No group present with identifier:" + EntityUtils.getGroupEntityId(groupId));

                SmartHomeGroup errorGroup = SmartHomeEntityUtils.createSmartHomeGroupWithDefaultError(eventContext);

                eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                eventContext.setIsUpdateDirective(true);

                List<BaseSmartHomeEntity> groups = new LinkedList<>();
                groups.add(errorGroup);

                isHandled = ContextUtils.sendDirective(
                        ContextUtils.createDirectiveContextFromEventContext(eventContext, groups));
            } else if (!NetworkUtils.isNetworkAvailable(eventContext.getContext())) {
                FragmentUtils.showNetworkError(eventContext.getContext());
            } else {
                // The group is read again from the provider and cast. It was found non-null just
                // above.
                PresenterOperationsProvider.getInstance(eventContext.getContext())
                        .getDeviceSmartHomeController().execute(
                        new PowerStateChangeGroupRequest(
                                "group_power_state_change",
                                eventContext.getContext(),
                                new SmartHomeOperationCallback() {
                                    @Override
                                    public void onSuccess(BaseSmartHomeResponse response) {
                                        logger.logi("updateGroupPowerState", "onSuccess() " +
                                                "GroupEntityId: " + EntityUtils.getGroupEntityId(groupId) + " " +
                                                "action: " + action);
                                        handleGroupPowerOperation(
                                                (PowerStateChangeGroupResponse) response,
                                                eventContext);
                                    }

                                    @Override
                                    public void onFailure(BaseSmartHomeResponse response) {
                                        logger.loge("updateGroupPowerState", "onFailure() " +
                                                "GroupEntityId: " + EntityUtils.getGroupEntityId(groupId) + " " +
                                                "action: " + action);
                                        handleGroupPowerOperation(
                                                (PowerStateChangeGroupResponse) response,
                                                eventContext);
                                    }

                                    @Override
                                    public void onUpdate(BaseSmartHomeResponse response) {
                                        logger.logi("updateGroupPowerState", "onUpdate() " +
                                                "GroupEntityId: " + EntityUtils.getGroupEntityId(groupId) + " " +
                                                "action: " + action);
                                    }
                                },
                                (SmartHomeGroup)dataProvider.get(groupId),
                                action));

                // Usage is recorded right after dispatch, as in the device path.
                UsageUtil.updateUsage(eventContext.getContext(), dataProvider.get(groupId));

                logger.methodExit("updateGroupPowerState");
                isHandled = true;
            }
        }

        return isHandled;
    }

    /**
     * Takes one of two paths depending on whether the response reports an error for the group. On
     * error, it does not guess the resulting states; it hands the group and its child devices to
     * the fetch_entity_state operation to read their actual states, and sends no directive itself.
     * On success, it sets every resolvable child device to the requested state, then sends a
     * directive listing the group followed by those children.
     */
    private void handleGroupPowerOperation(PowerStateChangeGroupResponse response,
                                           SmartHomeEventContext eventContext) {
        final SmartHomeEntityPowerState.PowerState requestedAction =
                (SmartHomeEntityPowerState.PowerState)eventContext.getData();
        final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                eventContext.getContext())
                .getDataProvider();
        final SmartHomeGroup group = (SmartHomeGroup)dataProvider
                .get(eventContext.getEntityId());
        if (group == null) {
            logger.loge("handleGroupPowerOperation", "Null entity encountered. Ignoring request");
            return;
        }
        final List<BaseSmartHomeEntity> changedStateEntities = new ArrayList<>();
        changedStateEntities.add(group);

        final Map<String, EntityErrorInfo> errorInfoMap = response.getErrorInfoMap();
        // The error check uses the group's entity id as the key. The fetch list that follows
        // starts with the group id instead.
        if (errorInfoMap.get(group.getEntityId()) != null) {
            // Hand the group and its child devices over to the fetch entity state operation,
            // whose notifier sets the fetched states.
            final List<String> getStateEntityIds = new LinkedList<>();

            getStateEntityIds.add(group.getGroupId());

            // Children are resolved by appliance id against the provider's device list. Any that
            // cannot be found are logged and left out of the fetch.
            for (String applianceId : group.getDevicesApplianceId()) {
                SmartHomeDevice child = (SmartHomeDevice) SmartHomeEntityUtils
                        .searchDeviceByApplianceId(applianceId, dataProvider.getDevices());
                if (child == null) {
                    logger.logw("handleGroupPowerOperation", "Cannot find device with applianceId: " + applianceId);
                    continue;
                }
                getStateEntityIds.add(child.getEntityId());
                logger.logi("handleGroupPowerOperation", "Update device state: " + child.getEntityId());
            }

            // The same event context is reused for the fetch: the operation name, the notifier and
            // the data are all replaced. After this, getData holds a list of ids instead of a
            // PowerState. All three must be set before handleEventContext dispatches the context.
            eventContext.setPresenterOperation("fetch_entity_state");
            eventContext.setOperationNotifier(new FetchEntityStateNotifier());
            eventContext.setData(getStateEntityIds);

            logger.logi("handleGroupPowerOperation", "Handing over request to present to fetch state");

            // Dispatches the reconfigured context, so applying the fetched states is left to
            // FetchEntityStateNotifier.
            PresenterOperationsProvider.getInstance(eventContext.getContext()).handleEventContext(eventContext);
        } else {
            // On success, every child is assumed to have reached the requested state, since only
            // the group's entry in the error map is checked.
            final List<SmartHomeDevice> groupDevices = new ArrayList<>();
            for (String applianceId : group.getDevicesApplianceId()) {
                // Populate group with states.
                SmartHomeDevice child = (SmartHomeDevice) SmartHomeEntityUtils
                        .searchDeviceByApplianceId(applianceId, dataProvider.getDevices());
                if (child == null) {
                    logger.logw("handleGroupPowerOperation", "Cannot find device with applianceId: " + applianceId);
                    continue;
                }
                // Each child gets the same requested state and is stored individually. The child
                // is also added to the directive list and to the group's new device list.
                child.setStateValue(CapabilityInterface.POWER_CONTROLLER.toString(),
                        CapabilityName.POWER_STATE.toString(),
                        requestedAction);
                logger.logd("handleGroupPowerOperation", "Update device state: " + child.getName());
                dataProvider.update(child);
                changedStateEntities.add(child);
                groupDevices.add(child);
            }
            // The group's device list is replaced by only the children found in the provider. For
            // example, three appliance ids with one missing leave two devices.
            group.setGroupDevices(groupDevices);
            dataProvider.update(group);

            eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
            eventContext.setIsUpdateDirective(true);

            ContextUtils.sendDirective(
                    ContextUtils.createDirectiveContextFromEventContext(eventContext, changedStateEntities));
        }
    }

    /**
     * Sends a single request covering every member device of the global control. Unlike the device
     * and group paths, a missing control is only logged and returns false, with no error
     * directive, and usage is not recorded.
     */
    public boolean updateGlobalControlPowerState(final SmartHomeEventContext eventContext) {
        boolean isHandled = false;

        final SmartHomeEntityPowerState.PowerState requestedAction =
                (SmartHomeEntityPowerState.PowerState)eventContext.getData();
        final String entityId = eventContext.getEntityId();

        if (requestedAction == null) {
            logger.logw("handleRequest", "Null requestedAction. Ignoring action");
        } else {
            final String action = mPowerStateToPowerAction.get(requestedAction);
            logger.methodEntry("handleRequest",
                    "[action: " + action + " EntityId: " + entityId);
            final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(
                    eventContext.getContext())
                    .getDataProvider();

            // A missing global control ends here with false, and the user is shown nothing.
            if (dataProvider.get(entityId) == null) {
                logger.logw("handleRequest", "Invalid Device Identifier provided. " +
                        "No device present with identifier:" + entityId);
            } else {
                if (!NetworkUtils.isNetworkAvailable(eventContext.getContext())) {
                    FragmentUtils.showNetworkError(eventContext.getContext());
                } else {
                    final SmartHomeGlobalControl globalControl =
                            (SmartHomeGlobalControl)dataProvider.get(entityId);
                    final List<SmartHomeDevice> devices = new ArrayList<SmartHomeDevice>();

                    // Member ids are resolved through the provider, and missing ones are logged
                    // and skipped. If none resolve, the request is still sent with an empty device
                    // list.
                    for (String deviceEntityId : globalControl.getDevicesEntityId()) {
                        SmartHomeDevice device = (SmartHomeDevice)dataProvider.get(deviceEntityId);
                        if (device == null) {
                            logger.logwtf("handleRequest",
                                    "No such entity exist. Ignoring update power state request " +
                                    "for EntityId:" + deviceEntityId);
                            continue;
                        }
                        logger.logi("handleRequest",
                                "Adding device for update states: " + deviceEntityId);

                        devices.add(device);
                    }

                    // Reuses the single-device request type and name, so the response is cast to
                    // PowerStateChangeSmartHomeResponse in the callbacks below.
                    PresenterOperationsProvider.getInstance(eventContext.getContext())
                            .getDeviceSmartHomeController().execute(
                            new PowerStateChangeSmartHomeRequest(
                                    "device_power_state_change",
                                    eventContext.getContext(),
                                    new SmartHomeOperationCallback() {
                                        @Override
                                        public void onSuccess(BaseSmartHomeResponse response) {
                                            logger.logi("handleRequest", "onSuccess() EntityId: " +
                                                    entityId + " action: " + action);
                                            handleGlobalPowerOperation(
                                                    (PowerStateChangeSmartHomeResponse) response,
                                                    eventContext);
                                        }

                                        @Override
                                        public void onFailure(BaseSmartHomeResponse response) {
                                            logger.loge("handleRequest", "onFailure() EntityId: " +
                                                    entityId + " action: " + action);
                                            handleGlobalPowerOperation(
                                                    (PowerStateChangeSmartHomeResponse) response,
                                                    eventContext);
                                        }

                                        @Override
                                        public void onUpdate(BaseSmartHomeResponse response) {
                                            logger.logi("handleRequest", "onUpdate() EntityId: " +
                                                    entityId + " action: " + action);
                                        }
                                    },
                                    devices,
                                    action));

                    logger.methodExit("handleRequest");
                    isHandled = true;
                }
            }
        }

        return isHandled;
    }

    /**
     * Re-reads the global control and each of its members at callback time. For each member found,
     * it applies either that device's error from the response or the requested state. It collects
     * every device and its cached groups into one directive.
     */
    private void handleGlobalPowerOperation(PowerStateChangeSmartHomeResponse response,
                                            SmartHomeEventContext eventContext) {
        final SmartHomePresenterDataProvider dataProvider =
                PresenterOperationsProvider.getInstance(eventContext.getContext()).getDataProvider();
        final List<BaseSmartHomeEntity> changedStateEntities = new ArrayList<>();
        final SmartHomeEntityPowerState.PowerState requestedAction =
                (SmartHomeEntityPowerState.PowerState)eventContext.getData();
        final String entityId = eventContext.getEntityId();
        final Map<String, EntityErrorInfo> errorInfoMap = response.getErrorInfoMap();

        final SmartHomeGlobalControl globalControl =
                (SmartHomeGlobalControl)dataProvider.get(entityId);
        if (globalControl == null) {
            logger.loge("handleGlobalPowerOperation", "Null entity encountered. Ignoring request");
            return;
        }

        // The members are walked again instead of reusing the list sent in the request. Devices
        // added or removed in the meantime are therefore reflected here.
        for (String deviceEntityId : globalControl.getDevicesEntityId()) {
            SmartHomeDevice device = (SmartHomeDevice)dataProvider.get(deviceEntityId);
            if (device == null) {
                logger.loge("handleGlobalPowerOperation",
                        "No such entity exist. Ignoring update power state request.");
            } else {
                // Here the earlier error is cleared only on the success branch.
                // handleDevicePowerOperation, by contrast, clears it before checking the map.
                if (errorInfoMap.get(device.getEntityId()) != null) {
                    logger.logi("handleGlobalPowerOperation",
                            "Failed to change state of device:" + device.getEntityId());

                    EntityErrorInfo entityErrorInfo = errorInfoMap.get(device.getEntityId());
                    // Swaps in the localized notification text for the parsed error code, as the
                    // device handler does.
                    entityErrorInfo.setMessage(
                            FluidLibUtils.getErrorNotificationMessage(eventContext.getContext(),
                                    ErrorInfo.getErrorCodeFromErrorString(entityErrorInfo.getCode())));
                    device.setStateError(entityErrorInfo);
                    dataProvider.update(device);
                    logger.logi("handleGlobalPowerOperation",
                            "EntityId: " + device.getEntityId() + " , Error:" +
                                    FluidLibUtils.getErrorNotificationMessage(
                                            eventContext.getContext(),
                                            ErrorInfo.getErrorCodeFromErrorString(
                                                    entityErrorInfo.getCode())));

                } else {
                    device.clearEntityError();
                    device.setStateValue(CapabilityInterface.POWER_CONTROLLER.toString(),
                            CapabilityName.POWER_STATE.toString(),
                            requestedAction);
                    dataProvider.update(device);
                }
                // Failed devices are included too, so the directive shows their errors as well as
                // the successful changes.
                changedStateEntities.add(device);

                // Refresh the groups which contain this device
                for (String groupId : device.getGroupIds()) {
                    if (dataProvider.get(groupId) != null) {
                        logger.logi("handleGlobalPowerOperation", "Adding group for state refresh: " +
                                EntityUtils.getGroupEntityId(groupId));
                        changedStateEntities.add(dataProvider.get(groupId));
                    }
                }
            }
        }

        // The directive is sent even when no member device could be found, in which case it
        // carries an empty entity list.
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
        eventContext.setIsUpdateDirective(true);

        ContextUtils.sendDirective(
                ContextUtils.createDirectiveContextFromEventContext(eventContext, changedStateEntities));
    }
}
