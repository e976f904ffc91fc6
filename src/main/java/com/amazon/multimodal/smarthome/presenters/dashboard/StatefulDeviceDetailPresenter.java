/*
 * Runs a device detail screen that shows its state and refreshes it after state reads and power or
 * brightness changes. showDetail renders a detail directive right away from whatever the device
 * object already holds, then asks DeviceSmartHomeController for live state. Each request carries a
 * callback that writes the result or an error onto the same SmartHomeDevice and re-renders it as
 * an update directive. The SmartHomeEventContext is shared and changed in place: its directive
 * type and update flag are set just before each directive context is built, because the builder
 * reads them at that moment. Directives with no handler that can render them are dropped.
 */
package com.amazon.multimodal.smarthome.presenters.dashboard;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.request.GetStateRequest;
import com.amazon.multimodal.smarthome.commons.request.IntensityStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.getstate.GetStateResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;
import com.amazon.multimodal.smarthome.gloria.directive.constants.EventIdGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatefulDeviceDetailPresenter {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            StatefulDeviceDetailPresenter.class.getSimpleName());

    private static final String ACTION_TURN_OFF = "turnOff";
    private static final String ACTION_TURN_ON = "turnOn";

    /**
     * Filled once in the static block with ON → "turnOn" and OFF → "turnOff". Any other PowerState
     * has no entry, so a lookup for it yields a null action string.
     */
    private static final Map<SmartHomeEntityPowerState.PowerState, String> mPowerStateToPowerAction =
            new HashMap<SmartHomeEntityPowerState.PowerState, String>();

    static {
        mPowerStateToPowerAction.put(SmartHomeEntityPowerState.PowerState.ON, ACTION_TURN_ON);
        mPowerStateToPowerAction.put(SmartHomeEntityPowerState.PowerState.OFF, ACTION_TURN_OFF);
    }

    /**
     * The order matters. The non-update detail directive goes first so the screen exists.
     * fetchState then sends an update directive from its callback to refresh that screen with the
     * state it fetched.
     */
    public void showDetail(SmartHomeEventContext eventContext, SmartHomeDevice device) {

        final String methodName = "showDetail";

        logger.logi(methodName, "StatefulDeviceDetailPresenter : New List Token : " + eventContext.getListToken());

        // createDirectiveContextFromEventContext reads the type and update flag when it is called,
        // so both must be set on the context before building. Every callback below overwrites them
        // in the same way.
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);
        eventContext.setIsUpdateDirective(false);

        sendDirective(createDirectiveContextFromEventContext(eventContext, device));

        fetchState(eventContext, device);
    }

    /**
     * Requests state for this one device and passes the answer in through the callback, not
     * through a return value. On success the capabilities are looked up by appliance id and the
     * errors by entity id. In every outcome except onUpdate, a navigate update directive
     * re-renders the device.
     */
    private void fetchState(final SmartHomeEventContext eventContext, final SmartHomeDevice device) {
        logger.methodEntry("fetchDeviceState");

        /* Get the instance of the device smart home controller */
        DeviceSmartHomeController deviceSmartHomeController = DeviceSmartHomeController.getInstance(eventContext.getContext());

        List<GetStateRequest.ApplianceTuple> appIdList = new ArrayList<GetStateRequest.ApplianceTuple>();
        // The list always holds exactly one tuple, so only this device's state is requested.
        appIdList.add(new GetStateRequest.ApplianceTuple(device.getApplianceId(), device.getApplianceType()));

        GetStateRequest stateRequest = new GetStateRequest("device_state_get", eventContext.getContext(),
                new SmartHomeOperationCallback() {

                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        logger.logi("fetchDeviceState", "onSuccess");
                        GetStateResponse getStateResponse = (GetStateResponse) response;
                        Map<String, List<SmartHomeEntityCapability>> mapentry = getStateResponse.getDeviceStates();
                        Map<String, EntityErrorInfo> errorMap = getStateResponse.getDeviceStateErrors();
                        // An error map may come back even on success. It is keyed by entity id, so
                        // a device with no entry gets null from get and has its state error set to
                        // null.
                        device.setStateError(null);
                        if (errorMap != null)
                        {
                            logger.logd("fetchDeviceState", "Error Info is not null in success");
                            device.setStateError(errorMap.get(device.getEntityId()));
                        }

                        // States are keyed by appliance id, unlike the error map above. If this
                        // appliance has no entry, null is stored as the device's capabilities.
                        List<SmartHomeEntityCapability> capabilities = mapentry.get(device.getApplianceId());
                        device.setDeviceCapabilitiesInfo(capabilities);
                        // A navigate directive with the update flag set refreshes the detail
                        // screen that is already shown, where the initial detail directive used a
                        // false flag.
                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);
                        logger.logi("fetchDeviceState", "Sending navigate directive");
                        sendDirective(createDirectiveContextFromEventContext(eventContext, device));
                    }

                    @Override
                    public void onFailure (BaseSmartHomeResponse response) {
                        logger.logi("fetchDeviceState", "onFailure");
                        // The device's existing capabilities are kept. Only the state error is
                        // replaced, and it becomes null when the response has no error info.
                        device.setStateError(getStateErrorFromResponse(response));
                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);
                        sendDirective(createDirectiveContextFromEventContext(eventContext, device));
                    }

                    // Progress updates are only logged. No state changes and no directive is sent.
                    @Override
                    public void onUpdate (BaseSmartHomeResponse response) {
                        logger.logi("fetchDeviceState", "onUpdate");
                    }

                },
                appIdList
        );


        logger.logd("fetchDeviceState", "Executing change power state request");
        deviceSmartHomeController.execute(stateRequest);

        logger.methodExit("fetchDeviceState");
    }

    /**
     * Turns the requested PowerState into an action string and sends a power change for this
     * single device. On success the device's power state is set to requestedAction itself, not to
     * a value read from the response. On failure only the error is recorded. Either way the detail
     * screen is re-rendered as an update.
     */
    public void changeDevicePowerState(final SmartHomeEventContext eventContext,
            final SmartHomeEntityPowerState.PowerState requestedAction,
            final SmartHomeDevice device) {

        logger.methodEntry("changeDevicePowerState");

        /* Get the instance of the device smart home controller */
        DeviceSmartHomeController deviceSmartHomeController = DeviceSmartHomeController.getInstance(eventContext.getContext());

        // For example, PowerState.ON gives "turnOn". A state with no mapping passes a null action
        // into the request.
        final String action = mPowerStateToPowerAction.get(requestedAction);
        List<SmartHomeDevice> devices = new ArrayList<SmartHomeDevice>();
        devices.add(device);

        PowerStateChangeSmartHomeRequest powerStateChangeSmartHomeRequest = new PowerStateChangeSmartHomeRequest(
                "device_power_state_change",
                eventContext.getContext(),
                new SmartHomeOperationCallback() {

                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        logger.logi("changeDevicePowerState", "onSuccess");

                        // The requested value is written even when the success response carries
                        // error info, which is only logged below.
                        device.setStateValue(CapabilityInterface.POWER_CONTROLLER.toString(), CapabilityName.POWER_STATE.toString(), requestedAction);
                        device.setStateError(null);
                        if (response.getErrorInfo() != null)
                        {
                            logger.logi("changeDevicePowerState", "Error Info is not null in success");
                        }

                        // set the gloria directive to update the detail screen
                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);
                        sendDirective(createDirectiveContextFromEventContext(eventContext, device));
                    }

                    @Override
                    public void onFailure (BaseSmartHomeResponse response) {
                        logger.logi("changeDevicePowerState", "onFailure");
                        // The device's power state is not touched on failure, so the screen shows
                        // the old value together with the error.
                        device.setStateError(getStateErrorFromResponse(response));
                        // set the gloria directive to update the detail screen
                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);
                        sendDirective(createDirectiveContextFromEventContext(eventContext, device));
                    }

                    @Override
                    public void onUpdate (BaseSmartHomeResponse response) {
                        logger.logi("changeDevicePowerState", "onUpdate");
                    }
                },
                devices,
                action);


        // Execute the change power state request
        logger.logd("changeDevicePowerState", "Executing change power state request");
        deviceSmartHomeController.execute(powerStateChangeSmartHomeRequest);

        logger.methodExit("changeDevicePowerState");
    }

    /**
     * Sends a brightness change for one device. On success it records the requested brightness as
     * a string and marks the device powered on. On failure it records the error. Both paths
     * re-render the detail screen as an update.
     */
    public void changeDeviceIntensityState(final SmartHomeEventContext eventContext,
                                           final int requestedIntensity,
                                           final SmartHomeDevice device) {

        logger.methodEntry("changeDeviceIntensityState");
        logger.logi("changeDeviceIntensityState", "requestedIntensity: " + requestedIntensity);
        /* Get the instance of the device smart home controller */
        DeviceSmartHomeController deviceSmartHomeController = DeviceSmartHomeController.getInstance(eventContext.getContext());

        IntensityStateChangeSmartHomeRequest intensityStateChangeSmartHomeRequest = new IntensityStateChangeSmartHomeRequest(
                "device_intensity_state_change",
                eventContext.getContext(),
                new SmartHomeOperationCallback() {

                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        logger.logi("changeDeviceIntensityState", "onSuccess");

                        if (response.getErrorInfo() != null)
                        {
                            logger.logi("changeDeviceIntensityState", "Error Info is not null in success");
                        }

                        // The brightness is stored as text. For example, requestedIntensity 40 is
                        // stored as "40" under the brightness controller and brightness name.
                        device.setStateValue(CapabilityInterface.BRIGHTNESS_CONTROLLER.toString(), CapabilityName.BRIGHTNESS.toString(), String.valueOf(requestedIntensity));
                        // Any successful intensity change also sets the power state to ON,
                        // whatever the device reported before.
                        device.setStateValue(CapabilityInterface.POWER_CONTROLLER.toString(), CapabilityName.POWER_STATE.toString(), SmartHomeEntityPowerState.PowerState.ON);
                        device.setStateError(null);

                        // set the gloria directive to update the detail screen
                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);
                        sendDirective(createDirectiveContextFromEventContext(eventContext, device));
                    }

                    @Override
                    public void onFailure (BaseSmartHomeResponse response) {
                        logger.logi("changeDeviceIntensityState", "onFailure");
                        device.setStateError(getStateErrorFromResponse(response));
                        // set the gloria directive to update the detail screen
                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);
                        sendDirective(createDirectiveContextFromEventContext(eventContext, device));
                    }

                    @Override
                    public void onUpdate (BaseSmartHomeResponse response) {
                        logger.logi("changeDeviceIntensityState", "onUpdate");
                    }
                },
                device,
                requestedIntensity);


        logger.logi("changeDeviceIntensityState", "Executing change intensity request");
        deviceSmartHomeController.execute(intensityStateChangeSmartHomeRequest);

        logger.methodExit("changeDeviceIntensityState");
    }

    /*
     * Sends the directive if a handler can render it, does nothing otherwise
     */
    private void sendDirective(SmartHomeDirectiveContext directiveContext) {
        // When no handler can render the context, the directive is dropped. Changes already made
        // to the device remain and will appear in the next directive that is sent.
        if (SmartHomeGloriaDirectiveManager.getInstance().canRender(directiveContext)) {
            logger.logi("sendDirective", "Appropriate Directive identified to send Directive");
            SmartHomeGloriaDirectiveManager.getInstance().handleDirectiveContext(directiveContext);
        } else {
            logger.logw("sendDirective", "No Appropriate Directive Handler identified to send Directive. Ignoring event");
        }
    }

    /**
     * Returns null when the response or its error info is null. Otherwise it returns a new
     * EntityErrorInfo with only the code set, taken from the name() of the error code enum
     * constant.
     */
    private EntityErrorInfo getStateErrorFromResponse(BaseSmartHomeResponse response)
    {
        logger.methodEntry("getStateErrorFromResponse");
        EntityErrorInfo getStateError = null;
        if (response != null && response.getErrorInfo() != null)
        {
            logger.logi("getStateErrorFromResponse", "ErrorInfo not null: " + response.getErrorInfo().getErrorCode());
            getStateError = new EntityErrorInfo();
            ErrorInfo errorInfo = response.getErrorInfo();
            getStateError.setCode(errorInfo.getErrorCode().name());
        }
        return getStateError;
    }
    /**
     * Creates a SmartHomeDirectiveContext from the SmartHomeEventContext received as part of the event;
     * appends data as well.
     */
    private SmartHomeDirectiveContext createDirectiveContextFromEventContext(SmartHomeEventContext eventContext, Object data) {
        logger.logd("createDirectiveContextFromEventContext", "Creating DirectiveContext from EventContext");
        // Every call gets a fresh event id from EventIdGenerator. The device is handed over as the
        // data object itself, so the type, flag, token, identifier, template data and ordinal are
        // taken from the context as it stands at this moment.
        return new SmartHomeDirectiveContext(
                eventContext.getContext(),
                EventIdGenerator.generate(),
                eventContext.getListToken(),
                eventContext.getListItemIdentifier(),
                eventContext.getGloriaDirectiveType(),
                data,
                eventContext.getIsUpdateDirective(),
                eventContext.getTemplateData(),
                eventContext.getOrdinal());
    }
}
