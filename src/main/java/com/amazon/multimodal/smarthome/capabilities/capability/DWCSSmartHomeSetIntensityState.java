/*
 * Sends a request that sets the brightness or percentage level of one smart-home device to the
 * state endpoint, then reports success or failure to the request's callback. executeQuery builds
 * the callback, starts a timer, counts the call, builds the payload with createControlRequest and
 * either sends it or, if building failed, calls the callback's onFailure directly. On a reply,
 * handleResponseError reads the "errors" list and writes error info into mResponse. Because of
 * that, mResponse must be created before handleResponseError is called.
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
import com.amazon.multimodal.smarthome.commons.request.IntensityStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.IntensityStateChangeSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DWCSSmartHomeSetIntensityState {
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeSetIntensityState.class.getSimpleName());

    /**
     * When the requested state equals MIN_INTENSITY, this value is sent in its place. Every other
     * value is sent unchanged.
     */
    private static final Double INTENSITY_HACK_VALUE = 1.01;
    private static final int MIN_INTENSITY = 1;
    private static final String ENTITY_ID = "entityId";
    private static final String ENTITY_TYPE = "entityType";
    private static final String CONTROL_REQUESTS = "controlRequests";
    private static final String ACTION = "action";
    private static final String PERCENTAGE = "percentage";
    private static final String BRIGHTNESS = "brightness";
    private static final String SET_PERCENTAGE = "setPercentage";
    private static final String SET_BRIGHTNESS = "setBrightness";
    private static final String PARAMETERS = "parameters";
    private static String dwcsStateUri = "/api/phoenix/state";
    private Context mAppContext;
    private IntensityStateChangeSmartHomeRequest mRequest;
    private IntensityStateChangeSmartHomeResponse mResponse;
    /**
     * The entity and requested state are captured from the request in the constructor. Later
     * changes to the request are not seen here.
     */
    private BaseSmartHomeEntity mSmartHomeEntity;
    private TimerMetric mTimerMetric;
    /**
     * This is the integer intensity level, sent as a string in the payload.
     */
    private int mRequestedState;
    private final MetricsHelper mMetricsHelper;


    public DWCSSmartHomeSetIntensityState(IntensityStateChangeSmartHomeRequest request, MetricsHelper metricsHelper) {
        logger.methodEntry("DWCSSmartHomeSetIntensityState");
        mRequest = request;
        mAppContext = request.getAppContext();
        mSmartHomeEntity = request.getSmartHomeEntity();
        mRequestedState = request.getRequestedState();
        mMetricsHelper = metricsHelper;
    }
    /**
     * Order matters here. The callback must exist before the payload is built, because a payload
     * failure is routed through the same onFailure, so callers see one failure path either way.
     */
    public void executeQuery() {
        logger.methodEntry("executeQuery");
        EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);

        EndpointResponseCallback<Map<String, Object>> responseCallback = new EndpointResponseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                // mResponse is created before handleResponseError, which calls setErrorInfo on it.
                // The success metric is published whenever the endpoint answers, even if the body
                // carries errors.
                mResponse = new IntensityStateChangeSmartHomeResponse();
                mMetricsHelper.publishSuccessMetrics(mAppContext, "DWCSIntensityState");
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
                // Two failure metrics are published: a generic one here, and one suffixed with the
                // error code name further down.
                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSIntensityState");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                ErrorInfo error;
                // A null response or missing error info falls back to a default ErrorInfo, so
                // getErrorCode().name() below has an object to work on.
                if (response == null || response.getErrorInfo() == null) {
                    error = new ErrorInfo();
                    logger.logwtf("executeQuery", "ErrorInfo is null for response");
                } else {
                    error = response.getErrorInfo();
                    logger.loge("executeQuery", "EndpointResponseCallback.onFailure(): Failed with ErrorCode: " + error.getErrorCode().name());
                }
                mResponse = new IntensityStateChangeSmartHomeResponse();
                mResponse.setIsSuccess(false);
                mResponse.setErrorInfo(error);
                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSIntensityState_" + mResponse.getErrorInfo().getErrorCode().name());
                mRequest.getCallback().onFailure(mResponse);
            }
        };

        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mAppContext,
                "MultiModalSmartHome", "DWCSIntensityState");


        mMetricsHelper.publishCountMetrics(mAppContext, "DWCSIntensityState");

        JSONObject jsonObject = createControlRequest();

        // A null payload comes from a JSONException in createControlRequest, which includes the
        // group case. It is reported with the JSONEXCEPTION code and never sent.
        if (jsonObject == null) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse jsonErrorResponse = new BaseSmartHomeResponse();
            jsonErrorResponse.setErrorInfo(errorInfo);
            jsonErrorResponse.setIsSuccess(false);
            responseCallback.onFailure(jsonErrorResponse);
            logger.loge("executeQuery", "Failed to form payload to control device.");
        } else {
            logger.logd("executeQuery", "Param JSON: " + jsonObject.toString());
            // The payload goes to the state endpoint together with the device's default locale.
            endpointManager.putPayloadToEndpoint(new DWCSEndpoint(dwcsStateUri, mAppContext), responseCallback, Locale.getDefault(), jsonObject);
        }
        logger.methodExit("executeQuery");
    }

    /**
     * Returns true when the reply has a non-empty "errors" list. In that case only the first entry
     * containing "code" is used: its string becomes a metric suffix and is mapped to an ErrorCode.
     * If no entry has a code, it still returns true, leaving a default ErrorInfo.
     */
    private boolean handleResponseError(Map<String, Object> response) {
        logger.methodEntry("handleResponseError");

        ArrayList<Map<String, Object>> errors = (ArrayList<Map<String, Object>>) response.get("errors");
        if (errors != null && !errors.isEmpty()) {
            ErrorInfo errorInfo = new ErrorInfo();
            for (Map<String, Object> errorObject : errors) {
                if (errorObject.containsKey("code")) {
                    String errorFromResponse = (String) errorObject.get("code");
                    mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSIntensityState_" + errorFromResponse);
                    logger.logi("handleResponseError", "Response ErrorCode " + errorFromResponse);
                    errorInfo.setErrorCode(ErrorInfo.getErrorCodeFromErrorString(errorFromResponse));
                    break;
                }
            }
            mResponse.setErrorInfo(errorInfo);
            // The log shows the mapped code, which can differ from the raw string published in the
            // metric.
            logger.methodExit("handleResponseError", String.format("Return: %s, ErrorCode:%s", String.valueOf(true), errorInfo.getErrorCode()));
            return true;
        }

        logger.methodExit("handleResponseError", String.valueOf(false));
        return false;
    }

    private JSONObject createControlRequest() {
        logger.methodEntry("createControlRequest");
        // Example: a requested state of 50 becomes "50", while 1 becomes "1.01".
        String convertedStateValue = null;

        // A requested intensity of 1 is sent as 1.01.
        if (mRequestedState == MIN_INTENSITY) {
            convertedStateValue = String.valueOf(INTENSITY_HACK_VALUE);
        } else {
            convertedStateValue = String.valueOf(mRequestedState);
        }

        JSONObject controlRequest = null;
        try {
            JSONObject jsonParameter = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            // A V3 device gets {"action":"setBrightness","brightness":v}; any other device gets
            // {"action":"setPercentage","percentage":v}. Either is sent alongside the entity id
            // and appliance type.
            if (mSmartHomeEntity instanceof SmartHomeDevice) {
                SmartHomeDevice smartHomeDevice = (SmartHomeDevice) mSmartHomeEntity;
                if (smartHomeDevice.isV3()) {
                    jsonParameter.put(ACTION, SET_BRIGHTNESS);
                    jsonParameter.put(BRIGHTNESS, convertedStateValue);
                } else {
                    jsonParameter.put(ACTION, SET_PERCENTAGE);
                    jsonParameter.put(PERCENTAGE, convertedStateValue);
                }
                jsonObject.put(ENTITY_ID, smartHomeDevice.getEntityId());
                jsonObject.put(ENTITY_TYPE, smartHomeDevice.getApplianceType());
                jsonObject.put(PARAMETERS, jsonParameter);
            } else if (mSmartHomeEntity instanceof SmartHomeGroup) {
                logger.loge("createControlRequest", "Set Intensity of group not supported");
                throw new JSONException("Unable to create group's set intensity payload");
            }
            // Produces {"controlRequests":[entry]}, holding exactly one entry for this entity.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            logger.logd("createControlRequest", jsonArray.toString());
            controlRequest = new JSONObject();
            controlRequest.put(CONTROL_REQUESTS, jsonArray);
        } catch (JSONException je) {
            logger.logwtf("createControlRequest", "JSONException: Failed to create control request: " + je);
            controlRequest = null;
        }
        return controlRequest;
    }

}
