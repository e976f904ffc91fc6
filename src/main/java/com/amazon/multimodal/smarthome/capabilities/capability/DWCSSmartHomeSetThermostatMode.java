/*
 * Sends a thermostat-mode change for one smart home device as a JSON PUT to the state endpoint and
 * reports the outcome to the request's callback. executeQuery starts a network timer and a count
 * metric, then asks createControlRequest for the payload. It either hands that payload to
 * EndpointManager or, when no payload could be built, feeds a JSONEXCEPTION error straight into
 * the same failure handler. The callbacks stop the timer, publish metrics and build mResponse.
 * Even when the call itself succeeds, handleResponseError turns an "errors" list in the body into
 * a failure for the caller.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.SetThermostatModeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.SetThermostatModeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DWCSSmartHomeSetThermostatMode {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeSetThermostatMode.class.getSimpleName());

    /**
     * Path given to DWCSEndpoint for every request from this class; the temperature class uses the
     * same path.
     */
    private static String dwcsStateUri = "/api/phoenix/state";

    private static final String CONTROL_REQUESTS = "controlRequests";
    private static final String ENTITY_ID = "entityId";
    private static final String ENTITY_TYPE = "entityType";
    private static final String ACTION = "action";
    private static final String SET_THERMOSTAT_MODE = "setThermostatMode";
    private static final String PARAMETERS = "parameters";
    private static final String THERMOSTAT_MODE_VALUE = "thermostatMode.value";

    /**
     * The request, and the context and entity taken from it, are fixed at construction, so one
     * instance always targets one entity.
     */
    private SetThermostatModeRequest mRequest;
    private BaseSmartHomeEntity mSmartHomeEntity;
    private Context mAppContext;
    /**
     * Started in executeQuery and stopped by whichever callback runs, so it covers either the
     * network call or the local payload failure.
     */
    private TimerMetric mTimerMetric;
    /**
     * Shared state between the callbacks and handleResponseError: it is created in each callback,
     * and handleResponseError writes its error info into it.
     */
    private SetThermostatModeResponse mResponse;
    private final MetricsHelper mMetricsHelper;

    public DWCSSmartHomeSetThermostatMode(SetThermostatModeRequest request, MetricsHelper metricsHelper) {
        logger.methodEntry("DWCSSmartHomeSetThermostatMode");
        mRequest = request;
        mAppContext = request.getAppContext();
        mSmartHomeEntity = request.getSmartHomeEntity();
        mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {
        logger.methodEntry("executeQuery");
        EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);
        final String metricName = "DWCSSetThermostatMode";
        EndpointResponseCallback<Map<String, Object>> responseCallback = new EndpointResponseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                // Must exist before handleResponseError runs, because that method sets the error
                // info on this object.
                mResponse = new SetThermostatModeResponse();
                // Counts a completed call even when the body turns out to carry errors.
                mMetricsHelper.publishSuccessMetrics(mAppContext, metricName);

                // A call can succeed yet report errors in the body; those go to the caller's
                // onFailure with the error info that handleResponseError attached.
                if (handleResponseError(response)) {
                    mResponse.setIsSuccess(false);
                    mRequest.getCallback().onFailure(mResponse);
                } else {
                    mResponse.setIsSuccess(true);
                    mRequest.getCallback().onSuccess(mResponse);
                }
            }

            @Override
            public void onFailure(BaseSmartHomeResponse response) {
                logger.loge("executeQuery", "EndpointResponseCallback.onFailure()");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                mMetricsHelper.publishFailureMetrics(mAppContext, metricName);
                ErrorInfo responseErrorInfo;
                // A missing response or error info falls back to a fresh ErrorInfo, so the caller
                // still receives an error object.
                if (response == null || response.getErrorInfo() == null) {
                    responseErrorInfo = new ErrorInfo();
                    logger.loge("executeQuery", "ErrorInfo is null for response");
                } else {
                    responseErrorInfo = response.getErrorInfo();
                    logger.loge("executeQuery", "EndpointResponseCallback.onFailure(): " +
                            "Failed with ErrorCode: " + responseErrorInfo.getErrorCode().name());
                }
                // A second failure metric named metricName, an underscore and the error code name,
                // so failures can be split by cause as well as counted.
                mMetricsHelper.publishFailureMetrics(mAppContext, metricName + "_" + responseErrorInfo.getErrorCode().name());
                mResponse = new SetThermostatModeResponse();
                mResponse.setIsSuccess(false);
                mResponse.setErrorInfo(responseErrorInfo);
                mRequest.getCallback().onFailure(mResponse);
            }
        };

        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mAppContext, "MultiModalSmartHome", metricName);
        mMetricsHelper.publishCountMetrics(mAppContext, metricName);
        final JSONObject jsonObject = createControlRequest();
        // Null means the entity was a group or building the JSON failed. The failure goes through
        // the same callback, so the timer, metrics and the caller's onFailure behave as they do
        // for a network failure.
        if (jsonObject == null){
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse response = new BaseSmartHomeResponse();
            response.setErrorInfo(errorInfo);
            response.setIsSuccess(false);
            responseCallback.onFailure(response);
            logger.loge("executeQuery", "Failed to form payload to control device.");
        } else {
            logger.logd("executeQuery", "Param JSON: " + jsonObject.toString());
            // The outcome comes back only through responseCallback.
            endpointManager.putPayloadToEndpoint(new DWCSEndpoint(dwcsStateUri, mAppContext),
                    responseCallback, Locale.getDefault(), jsonObject);
        }
        logger.methodExit("executeQuery");
    }

    /**
     * Returns true when the body has a non-empty "errors" list. Only the first entry with a "code"
     * key sets the error code and its metric. If no entry has one, a default ErrorInfo is still
     * attached and true is returned. Example: errors [{"message":"m"},{"code":"C1"},{"code":"C2"}]
     * takes its code from C1 only.
     */
    private boolean handleResponseError(final Map<String, Object> response) {
        logger.methodEntry("handleResponseError");
        // Expects the parsed body to hold "errors" as an ArrayList of maps; a missing key gives
        // null, which counts as no error.
        ArrayList<Map<String, Object>> errors = (ArrayList<Map<String, Object>>) response.get("errors");
        if (errors == null || errors.isEmpty()) {
            logger.methodExit("handleResponseError", String.valueOf(false));
            return false;
        }

        ErrorInfo errorInfo = new ErrorInfo();
        for (Map<String, Object> error : errors) {
            if (error.containsKey("code")) {
                String errorCode = (String) error.get("code");
                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSSetThermostatMode" + "_" + errorCode);
                logger.logi("handleResponseError", "Response ErrorCode " + errorCode);
                errorInfo.setErrorCode(ErrorInfo.getErrorCodeFromErrorString(errorCode));
                break;
            }
        }
        mResponse.setErrorInfo(errorInfo);
        logger.methodExit("handleResponseError", String.format("Return: %s, ErrorCode:%s",
                String.valueOf(true), errorInfo.getErrorCode()));
        return true;
    }

    /**
     * For a device, builds
     * {"controlRequests":[{"entityId":..,"entityType":..,"parameters":{"action":"setThermostatMode","thermostatMode.value":..}}]},
     * using the appliance type as entityType. Returns null for a group or after a JSONException.
     * Any other entity, including null, gets a single empty control request entry.
     */
    private JSONObject createControlRequest() {
        logger.methodEntry("createControlRequest");
        JSONObject json = null;
        JSONArray controlRequests;
        JSONObject controlRequest;
        JSONObject parameters;

        try {
            parameters = new JSONObject();
            controlRequest = new JSONObject();
            if (mSmartHomeEntity instanceof SmartHomeDevice) {
                SmartHomeDevice smartHomeDevice = (SmartHomeDevice) mSmartHomeEntity;
                // Dotted keys such as thermostatMode.value are flat key names inside parameters,
                // not nested objects.
                parameters.put(ACTION, SET_THERMOSTAT_MODE);
                parameters.put(THERMOSTAT_MODE_VALUE, mRequest.getRequestedState());
                controlRequest.put(ENTITY_ID, smartHomeDevice.getEntityId());
                controlRequest.put(ENTITY_TYPE, smartHomeDevice.getApplianceType());
                controlRequest.put(PARAMETERS, parameters);
            } else if (mSmartHomeEntity instanceof SmartHomeGroup) {
                logger.loge("createControlRequest", "Set mode of group not supported");
                // Thrown so that the catch below leaves json null, which executeQuery then reports
                // as JSONEXCEPTION.
                throw new JSONException("Unable to create group's set mode payload");
            }
            controlRequests = new JSONArray();
            controlRequests.put(controlRequest);
            logger.logd("createControlRequest", controlRequests.toString());
            json = new JSONObject();
            json.put(CONTROL_REQUESTS, controlRequests);
        } catch (JSONException ex) {
            logger.logwtf("createControlRequest", "JSONException: Failed to create control request: " + ex);
        }
        return json;
    }
}
