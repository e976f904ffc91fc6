/*
 * Carries out a set-thermostat-temperature operation. It looks up the entity in the data provider,
 * requires it to be a device, fills a request from the context data and sends it through the
 * device controller. On success, the callback rewrites the same event context into a
 * fetch_entity_state operation for the device and hands it back to the operations provider, so the
 * refreshed state goes out through the original notifier. On failure, the error is stored on the
 * device and the notifier is told. On each failure path, dashboard cleanup takes the place of a
 * missing notifier.
 */
package com.amazon.multimodal.smarthome.presenters.capabilities;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.ThermostatTargetSetpoint;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.request.SetThermostatTemperatureRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.context.data.ThermostatData;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.PresenterDashboardUtils;
import com.amazon.multimodal.smarthome.presenters.utils.UsageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles states with operation set_thermostat_temperature
 */
public class SetThermostatTemperatureState implements SmartHomePresenterCapability {
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            SetThermostatTemperatureState.class.getSimpleName());

    @Override
    public boolean handleRequest(SmartHomeEventContext eventContext) {
        logger.methodEntry("handleRequest");
        // Stays false on every early exit and becomes true only once the request has been passed
        // to the controller, so true means dispatched, not succeeded.
        boolean isRequestHandled = false;

        SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(eventContext.getContext())
                .getDataProvider();
        BaseSmartHomeEntity entity = dataProvider.get(eventContext.getEntityId());
        // The id is not known to the data provider, so no request is built; the failure is
        // reported, or the context is cleaned up when there is no notifier.
        if (entity == null) {
            logger.loge("handleRequest", "Null entity encountered. Ignoring request");

            if (eventContext.getOperationNotifier() != null) {
                eventContext.getOperationNotifier().onFailure(eventContext);
            } else {
                PresenterDashboardUtils.cleanup(eventContext);
            }
            return isRequestHandled;
        }

        // Only devices can be targeted by the request, so other entity kinds take the same failure
        // path as a missing entity.
        if (!(entity instanceof SmartHomeDevice)) {
            logger.logwtf("handleRequest", "Entity not a SmartHomeDevice");
            if (eventContext.getOperationNotifier() != null) {
                eventContext.getOperationNotifier().onFailure(eventContext);
            } else {
                PresenterDashboardUtils.cleanup(eventContext);
            }
            return isRequestHandled;
        }

        final SmartHomeDevice device = (SmartHomeDevice) entity;

        //Notifier to report the outcome of the operation
        final SmartHomePresenterOpsNotifier notifier = eventContext.getOperationNotifier();

        //Prepare the Request callback
        SmartHomeOperationCallback setThermostatOpCB = new SmartHomeOperationCallback() {
            @Override
            public void onSuccess(BaseSmartHomeResponse response) {
                logger.logd("handleRequest", "onSuccess");
                //Do a fetch state to get the updated state
                eventContext.setPresenterOperation("fetch_entity_state");
                // Puts back the notifier captured before dispatch so that the follow-up fetch
                // reports through the same listener.
                eventContext.setOperationNotifier(notifier);
                List<String> entityList = new ArrayList<>();
                entityList.add(device.getEntityId());

                eventContext.setData(entityList);
                // Hands the rewritten context back to the operations provider, which treats it as
                // a new fetch_entity_state request for just this device.
                PresenterOperationsProvider.getInstance(eventContext.getContext()).handleEventContext(eventContext);
            }

            @Override
            public void onFailure(BaseSmartHomeResponse response) {
                logger.logd("handleRequest", "onFailure");
                // The failure path reads the notifier from the context at callback time, not the
                // one captured before dispatch.
                handleRequestFailure(response, eventContext, device, dataProvider);
            }

            @Override
            public void onUpdate(BaseSmartHomeResponse response) {
                logger.logd("handleRequest", "onUpdate");
                // Updates are forwarded only when a notifier exists; without one they are dropped,
                // with no cleanup.
                if (notifier != null) {
                    notifier.onUpdate(eventContext);
                }
            }
        };

        // The request carries the callback and the device, so the controller can report the
        // outcome back to this handler.
        SetThermostatTemperatureRequest request = new SetThermostatTemperatureRequest(
                "set_thermostat_temperature", eventContext.getContext(),
                setThermostatOpCB, device);

        // Parameters are parsed before dispatch, so malformed data never reaches the controller.
        boolean isParseRequestSuccess = setRequestParams(request, eventContext.getData());
        if (!isParseRequestSuccess) {
            //Report the failure, or clean up through the dashboard when no notifier is set
            if (eventContext.getOperationNotifier() != null) {
                eventContext.getOperationNotifier().onFailure(eventContext);
            } else {
                PresenterDashboardUtils.cleanup(eventContext);
            }
            return isRequestHandled;
        }

        //Dispatch request
        logger.logi("handleRequest", "Sending set temperature request for Entity Id: " + device.getEntityId());
        // The outcome does not come back from this call; it arrives through setThermostatOpCB's
        // onSuccess, onFailure or onUpdate.
        PresenterOperationsProvider.getInstance(eventContext.getContext()).getDeviceSmartHomeController()
                .execute(request);
        // Usage is recorded only for requests that were actually dispatched.
        isRequestHandled = true;
        //Update usage
        UsageUtil.updateUsage(eventContext.getContext(), device);

        return isRequestHandled;
    }

    /**
     * Sets the given thermostat data properly in the request
     *
     * @param request          {@link SetThermostatTemperatureRequest}
     * @param data             Dialog Intent updated data
     * @return True on success, False otherwise
     */
    private boolean setRequestParams(SetThermostatTemperatureRequest request, Object data) {
        // Only two data shapes are accepted; result is set to true only as the last step of each
        // branch, so any exception leaves it false.
        boolean result = false;
        try {
            if (data instanceof ThermostatTargetSetpoint) {
                final ThermostatTargetSetpoint thermostatTargetSetpoint = (ThermostatTargetSetpoint) data;
                // The state value must really be a Float and the scale a TemperatureScale;
                // otherwise the cast throws and the method returns false.
                request.setTargetSetPoint((Float) thermostatTargetSetpoint.getStateValue());
                request.setTemperatureScale((TemperatureScale) thermostatTargetSetpoint.getStateScale());
                result = true;
            } else if (data instanceof ThermostatData) {
                final ThermostatData thermostatData = (ThermostatData) data;
                logger.logi("setRequestParams", "Thermostat request data: " + thermostatData.toString());
                // Each setpoint string is optional: null or empty values are skipped and leave the
                // request field untouched. For example, "21.5" parses to 21.5f, while "abc" throws
                // and makes the method return false.
                if (StringUtils.isNotEmpty(thermostatData.getTargetSetPoint())) {
                    request.setTargetSetPoint(Float.parseFloat(thermostatData.getTargetSetPoint()));
                }
                if (StringUtils.isNotEmpty(thermostatData.getUpperSetPoint())) {
                    request.setUpperSetPoint(Float.parseFloat(thermostatData.getUpperSetPoint()));
                }
                if (StringUtils.isNotEmpty(thermostatData.getLowerSetpoint())) {
                    request.setLowerSetPoint(Float.parseFloat(thermostatData.getLowerSetpoint()));
                }
                // The scale is copied even when no setpoint string was present, and that case
                // still returns true.
                request.setTemperatureScale(thermostatData.getTemperatureScale());
                result = true;
            } else {
                // Null data and any other type end up here.
                logger.loge("setRequestParams", "Invalid requested state: " + data);
                return result;
            }
        } catch (Exception e) {
            // All parsing and cast errors are absorbed here, so callers only see the false result.
            logger.logwtf("setRequestParams", "Exception handling requested state");
        }

        return result;
    }

    /**
     * Handles any failure during the handling of the set thermostat temperature request
     *
     * @param response          Error response
     * @param eventContext      SmartHomeEventContext used to initialize the request
     * @param device            Device the request was sent for
     * @param dataProvider      Data provider holding the device state
     */
    private void handleRequestFailure(
        final BaseSmartHomeResponse response,
        final SmartHomeEventContext eventContext,
        final SmartHomeDevice device,
        final SmartHomePresenterDataProvider dataProvider
    ) {
        logger.methodEntry("handleRequestFailure");
        // Without a notifier, nothing is written to the data store and only the dashboard cleanup
        // runs.
        final SmartHomePresenterOpsNotifier notifier = eventContext.getOperationNotifier();
        if (notifier != null) {
            //Construct the entity error info
            final EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
            // A response without error info falls back to a default ErrorInfo, so the lookups
            // below have an object to read.
            final ErrorInfo errorInfo = getErrorInfoFromRespone(response);
            // The code is stored as a string and then converted back to an error code to look up
            // the user-facing message for the context.
            entityErrorInfo.setCode(errorInfo.getErrorCode().toString());
            entityErrorInfo.setMessage(FluidLibUtils.getErrorNotificationMessage(
                    eventContext.getContext(), ErrorInfo.getErrorCodeFromErrorString(entityErrorInfo.getCode())));
            logger.logi("handleRequestFailure",
                    "EntityId: " + device.getEntityId() + " , Error:"
                            + entityErrorInfo.getMessage());

            //Update the error state on the datastore
            device.setStateError(entityErrorInfo);
            // The data provider is updated before the notifier is called, so listeners reading the
            // device from the provider see the error state.
            dataProvider.update(device);
            notifier.onFailure(eventContext);
        } else {
            //Notifier not provided to cleanup state; Use Dashboard to cleanup
            PresenterDashboardUtils.cleanup(eventContext);
        }
    }

    /**
     * Extracts {@link ErrorInfo} from the given response
     * @param response ErrorResponse
     * @return ErrorInfo
     */
    private ErrorInfo getErrorInfoFromRespone(final BaseSmartHomeResponse response) {
        // A null error info is replaced with a fresh default instance, so callers never receive
        // null.
        ErrorInfo responseError = response.getErrorInfo();
        if (responseError == null) {
            responseError = new ErrorInfo();
        }

        return responseError;
    }
}
