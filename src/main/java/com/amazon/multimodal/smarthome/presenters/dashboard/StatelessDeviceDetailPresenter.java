/*
 * Drives a device detail screen without reading or recording device state. showDetail renders only
 * a detail directive for a SmartHomeDevice and fetches nothing. Power and brightness requests go
 * through DeviceSmartHomeController, and their callbacks re-render the same device as a navigate
 * update directive. The device object is changed only on failure, when the error from the response
 * is attached to it. As in the other presenter, the shared SmartHomeEventContext has its directive
 * type and update flag set in place before each directive context is built.
 */
package com.amazon.multimodal.smarthome.presenters.dashboard;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.request.IntensityStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;
import com.amazon.multimodal.smarthome.gloria.directive.constants.EventIdGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.context.SmartHomeDirectiveContext;
import com.amazon.multimodal.smarthome.presenters.contracts.DeviceDetailContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatelessDeviceDetailPresenter implements DeviceDetailContract.Presenter {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", StatelessDeviceDetailPresenter.class.getSimpleName());

    /**
     * These are non-final. The static block copies their current values into the map when the
     * class loads, so reassigning them later does not change which action the map returns.
     */
    protected static String ACTION_TURN_OFF = "turnOff";
    protected static String ACTION_TURN_ON = "turnOn";
    private static final Map<SmartHomeEntityPowerState.PowerState, String> mPowerStateToPowerAction =
            new HashMap<SmartHomeEntityPowerState.PowerState, String>();

    static {
        mPowerStateToPowerAction.put(SmartHomeEntityPowerState.PowerState.ON, ACTION_TURN_ON);
        mPowerStateToPowerAction.put(SmartHomeEntityPowerState.PowerState.OFF, ACTION_TURN_OFF);
    }

    /**
     * The directive type and update flag are set before the type check, so the context is changed
     * even when the entity turns out not to be a SmartHomeDevice. In that case nothing is sent and
     * only an error is logged.
     */
    @Override
    public void showDetail(SmartHomeEventContext eventContext, BaseSmartHomeEntity baseSmartHomeEntity) {

        eventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);
        eventContext.setIsUpdateDirective(false);
        if (baseSmartHomeEntity instanceof SmartHomeDevice){
            SmartHomeDevice device = (SmartHomeDevice) baseSmartHomeEntity;
            logger.logi("showDetail", "Sending directive for detail view");
            sendDirective(createDirectiveContextFromEventContext(eventContext, device));
        } else {
            logger.loge("showDetail", "Entity not a smart home device");
        }
    }

    /**
     * Sends a power change for one device, with the action taken from the map, where a non-ON/OFF
     * state gives null. Success does not write the requested state onto the device and does not
     * clear an earlier state error. It just re-renders the device as passed in. Failure attaches
     * the response error first.
     */
    public void changeDeviceState(final SmartHomeEventContext eventContext,
                                  final SmartHomeEntityPowerState.PowerState requestedAction,
                                  final SmartHomeDevice smartHomeDevice) {

        final String action = mPowerStateToPowerAction.get(requestedAction);
        // The entity id is read once and captured by the callbacks, which use it only in log
        // lines.
        final String entityId = smartHomeDevice.getEntityId();
        List<SmartHomeDevice> devices = new ArrayList<SmartHomeDevice>();
        devices.add(smartHomeDevice);

        logger.methodEntry("changeDeviceState", "[action: " + action + "] [EntityId: " + entityId + "]");

        DeviceSmartHomeController deviceSmartHomeController = DeviceSmartHomeController.getInstance(eventContext.getContext());

        PowerStateChangeSmartHomeRequest powerStateChangeSmartHomeRequest = new PowerStateChangeSmartHomeRequest(
                "device_power_state_change",
                eventContext.getContext(),
                new SmartHomeOperationCallback() {

                    @Override
                    public void onSuccess (BaseSmartHomeResponse response){

                        logger.logi("changeDeviceState", "onSuccess() EntityId: " + entityId + " action: " + action);
                        // The directive settings are made before the error-info check. That check
                        // only logs, so error info on a success response never changes what is
                        // rendered.
                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);
                        if (response.getErrorInfo() != null)
                        {
                            logger.logw("changeDeviceState", "Error Info is not null in success");
                        }
                        sendDirective(createDirectiveContextFromEventContext(eventContext, smartHomeDevice));
                    }

                    @Override
                    public void onFailure (BaseSmartHomeResponse response){
                        logger.loge("changeDeviceState", "onFailure() EntityId: " + entityId + " action: " + action);
                        // The error must be set before the directive is built so that the rendered
                        // device carries it. A response with no error info sets it to null.
                        smartHomeDevice.setStateError(getStateErrorFromResponse(response));
                        createAndSendNavigateDirective(eventContext, smartHomeDevice);
                    }

                    @Override
                    public void onUpdate (BaseSmartHomeResponse response){
                        logger.logi("changeDeviceState", "onUpdate() EntityId: " + entityId + " action: " + action);
                    }
                },
                devices,
                action);

        deviceSmartHomeController.execute(powerStateChangeSmartHomeRequest);
        logger.methodExit("changeDeviceState");
    }

    /**
     * Sends a brightness change for one device. Unlike the stateful presenter, success records
     * neither the brightness nor the power state on the device. Success and failure both send a
     * navigate update directive, and failure attaches the response error first.
     */
    public void setIntensity(final SmartHomeEventContext eventContext,
                             final int requestedIntensity,
                             final SmartHomeDevice smartHomeDevice) {

        final String entityId = smartHomeDevice.getEntityId();

        logger.methodEntry("setIntensity");

        DeviceSmartHomeController deviceSmartHomeController = DeviceSmartHomeController.getInstance(eventContext.getContext());

        // A second methodEntry log that adds the entity id and the requested intensity.
        logger.methodEntry("setIntensity", "Set intensity for EntityId:" + entityId + " Intensity:" + requestedIntensity);

        IntensityStateChangeSmartHomeRequest intensityStateChangeSmartHomeRequest = new IntensityStateChangeSmartHomeRequest(
                "device_intensity_state_change",
                eventContext.getContext(),
                new SmartHomeOperationCallback() {

                    @Override
                    public void onSuccess (BaseSmartHomeResponse response){

                        logger.logi("setIntensity", "onSuccess");

                        if (response.getErrorInfo() != null) {
                            logger.logw("setIntensity", "Error Info is not null in success");
                        }

                        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
                        eventContext.setIsUpdateDirective(true);
                        sendDirective(createDirectiveContextFromEventContext(eventContext, smartHomeDevice));
                    }

                    @Override
                    public void onFailure (BaseSmartHomeResponse response){
                        logger.loge("setIntensity", "onFailure() EntityId: " + entityId);
                        smartHomeDevice.setStateError(getStateErrorFromResponse(response));
                        createAndSendNavigateDirective(eventContext, smartHomeDevice);
                    }

                    @Override
                    public void onUpdate (BaseSmartHomeResponse response){
                        // Updates are logged at error level but otherwise ignored. No directive is
                        // sent.
                        logger.loge("setIntensity", "onUpdate() EntityId: " + entityId);
                    }
                },
                smartHomeDevice,
                requestedIntensity);


        deviceSmartHomeController.execute(intensityStateChangeSmartHomeRequest);
        logger.methodExit("setIntensity");
    }

    /**
     * Sets the type and flag first because createDirectiveContextFromEventContext reads them from
     * the context. This does the same as the inline steps in the onSuccess handlers.
     */
    private void createAndSendNavigateDirective(SmartHomeEventContext eventContext, SmartHomeDevice smartHomeDevice){
        eventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
        eventContext.setIsUpdateDirective(true);
        sendDirective(createDirectiveContextFromEventContext(eventContext, smartHomeDevice));
    }

    /**
     * Sends the directive if a handler can render it, does nothing otherwise
     */
    private void sendDirective(SmartHomeDirectiveContext directiveContext) {
        String methodName = "sendDirective";
        // Without a handler that can render the context, the directive is dropped with a warning.
        // Any error already attached to the device stays on it.
        if (SmartHomeGloriaDirectiveManager.getInstance().canRender(directiveContext)) {
            logger.logi(methodName, "Appropriate Directive identified to send Directive");
            SmartHomeGloriaDirectiveManager.getInstance().handleDirectiveContext(directiveContext);
        } else {
            logger.logw(methodName, "No Appropriate Directive identified to send Directive. Ignoring event");
        }
    }

    /**
     * Returns null when the response or its error info is null. Otherwise it returns an
     * EntityErrorInfo whose code is the name() of the error code enum constant, with nothing else
     * filled in.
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
     // A new event id is generated on every call. The remaining fields are read from the event
     // context now, and the device itself is passed as the data.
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
