/*
 * Sends a target-temperature change for one smart home device as a JSON PUT to the state endpoint
 * and reports the outcome to the request's callback. executeQuery starts a network timer and a
 * count metric, then asks createControlRequest for a payload that holds whichever of the target,
 * lower and upper set points the request carries. It either hands that payload to EndpointManager
 * or, when none could be built, feeds a JSONEXCEPTION error into the same failure handler. The
 * callbacks stop the timer, publish metrics and build mResponse, and handleResponseError turns an
 * "errors" list in a successful body into a failure.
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
import com.amazon.multimodal.smarthome.commons.request.SetThermostatTemperatureRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.SetThermostatTemperatureResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DWCSSmartHomeSetThermostatTemperature {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeSetThermostatTemperature.class.getSimpleName());

    /**
     * Path given to DWCSEndpoint for every request; it is the same state path the mode class uses.
     */
    private static String dwcsStateUri = "/api/phoenix/state";

    private static final String CONTROL_REQUESTS = "controlRequests";
    private static final String ENTITY_ID = "entityId";
    private static final String ENTITY_TYPE = "entityType";
    private static final String ACTION = "action";
    private static final String SET_TARGET_TEMPERATURE = "setTargetTemperature";
    private static final String PARAMETERS = "parameters";
    private static final String TARGET_TEMPERATURE_VALUE = "targetTemperature.value";
    private static final String TARGET_TEMPERATURE_SCALE = "targetTemperature.scale";
    private static final String LOWER_TEMPERATURE_VALUE = "lowerSetTemperature.value";
    private static final String LOWER_TEMPERATURE_SCALE = "lowerSetTemperature.scale";
    private static final String UPPER_TEMPERATURE_VALUE = "upperSetTemperature.value";
    private static final String UPPER_TEMPERATURE_SCALE = "upperSetTemperature.scale";

    /**
     * The request, and the context and entity taken from it, are fixed at construction, so one
     * instance always targets one entity.
     */
    private SetThermostatTemperatureRequest mRequest;
    private BaseSmartHomeEntity mSmartHomeEntity;
    private Context mAppContext;
    /**
     * Started in executeQuery and stopped by whichever callback runs, so it covers either the
     * network call or the local payload failure.
     */
    private TimerMetric mTimerMetric;
    /**
     * Created in each callback; handleResponseError writes its error info into it, so it must
     * exist before that call.
     */
    private SetThermostatTemperatureResponse mResponse;
    private final MetricsHelper mMetricsHelper;

    public DWCSSmartHomeSetThermostatTemperature(SetThermostatTemperatureRequest request, MetricsHelper metricsHelper) {
        logger.methodEntry("DWCSSmartHomeSetThermostatTemperature");
        mRequest = request;
        mAppContext = request.getAppContext();
        mSmartHomeEntity = request.getSmartHomeEntity();
        mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {
        logger.methodEntry("executeQuery");
        EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);
        final String metricName = "DWCSSetThermostatTemp";
        EndpointResponseCallback<Map<String, Object>> responseCallback = new EndpointResponseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                // Created before handleResponseError, which sets the error info on this object.
                mResponse = new SetThermostatTemperatureResponse();
                // Counts a completed call even when the body turns out to carry errors.
                mMetricsHelper.publishSuccessMetrics(mAppContext, metricName);

                // A call can succeed yet list errors in the body; those reach the caller's
                // onFailure with the attached error info.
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
                // On this path the plain failure metric is published before the timer stops; both
                // happen before the caller is notified.
                mMetricsHelper.publishFailureMetrics(mAppContext, metricName);
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                ErrorInfo responseErrorInfo;
                // A missing response or error info falls back to a fresh ErrorInfo, so the caller
                // still receives an error object.
                if (response == null || response.getErrorInfo() == null) {
                    responseErrorInfo = new ErrorInfo();
                    logger.logwtf("executeQuery", "ErrorInfo is null for response");
                } else {
                    responseErrorInfo = response.getErrorInfo();
                    logger.loge("executeQuery", "EndpointResponseCallback.onFailure(): " +
                            "Failed with ErrorCode: " + responseErrorInfo.getErrorCode().name());
                }
                // A second failure metric named metricName, an underscore and the error code name,
                // so failures can be split by cause.
                mMetricsHelper.publishFailureMetrics(mAppContext, metricName + "_" + responseErrorInfo.getErrorCode().name());
                mResponse = new SetThermostatTemperatureResponse();
                mResponse.setIsSuccess(false);
                mResponse.setErrorInfo(responseErrorInfo);
                mRequest.getCallback().onFailure(mResponse);
            }
        };

        // The timer is recorded under metricName, alongside the count and failure metrics. It
        // must start before the payload is built, because the local failure path stops it.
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
     * key sets the error code and publishes DWCSSetThermostatTemp plus an underscore and that
     * code. If no entry has a code, a default ErrorInfo is still attached and true is returned.
     * Example: errors [{"code":"C1"},{"code":"C2"}] reports only C1.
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
                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSSetThermostatTemp" + "_" + errorCode);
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
     * {"controlRequests":[{"entityId":..,"entityType":..,"parameters":{..}}]}, using the appliance
     * type as entityType. Returns null for a group or when a JSONException occurs before json is
     * assigned. Any other entity, including null, gets a single empty control request entry.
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
            // Group not supported for setTargetTemp
            if (mSmartHomeEntity instanceof SmartHomeDevice) {
                SmartHomeDevice smartHomeDevice = (SmartHomeDevice) mSmartHomeEntity;
                // One scale string is shared by all three set points, and it is read before
                // checking which set points are present.
                String scale = mRequest.getTemperatureScale().toString();
                parameters.put(ACTION, SET_TARGET_TEMPERATURE);
                // Each set point is optional and independent, and only non-null ones are added,
                // each with its own scale key. Example: with lower and upper set and target null,
                // parameters holds the action plus the four lowerSetTemperature and
                // upperSetTemperature keys. With all three null, it holds only the action.
                if (mRequest.getTargetSetPoint() != null) {
                    // Values are sent as their String.valueOf text, not as JSON numbers; dotted
                    // keys are flat names, not nested objects.
                    parameters.put(TARGET_TEMPERATURE_VALUE, String.valueOf(mRequest.getTargetSetPoint()));
                    parameters.put(TARGET_TEMPERATURE_SCALE, scale);
                }
                if (mRequest.getLowerSetPoint() != null) {
                    parameters.put(LOWER_TEMPERATURE_VALUE, String.valueOf(mRequest.getLowerSetPoint()));
                    parameters.put(LOWER_TEMPERATURE_SCALE, scale);
                }
                if (mRequest.getUpperSetPoint() != null) {
                    parameters.put(UPPER_TEMPERATURE_VALUE, String.valueOf(mRequest.getUpperSetPoint()));
                    parameters.put(UPPER_TEMPERATURE_SCALE, scale);
                }
                controlRequest.put(ENTITY_ID, smartHomeDevice.getEntityId());
                controlRequest.put(ENTITY_TYPE, smartHomeDevice.getApplianceType());
                controlRequest.put(PARAMETERS, parameters);
            } else if (mSmartHomeEntity instanceof SmartHomeGroup) {
                logger.loge("createControlRequest", "Set Temperature of group not supported");
                // Returns null directly, and executeQuery reports that as JSONEXCEPTION just as it
                // does a build failure.
                return null;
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
