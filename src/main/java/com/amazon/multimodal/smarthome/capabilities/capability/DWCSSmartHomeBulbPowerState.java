/*
 * Sends one power-state change for a batch of smart home devices to the remote state endpoint and
 * reports the outcome through the request's own callback. The constructor copies the devices,
 * requested state and app context out of the request. executeQuery then starts a network timer,
 * builds the JSON body and hands it to EndpointManager together with an anonymous callback. That
 * callback stops the timer, publishes metrics, builds a fresh response and calls the request's
 * callback. A reply whose "errors" list is non-empty is still reported as a failure, and a body
 * that cannot be built goes down the same failure path with a JSONEXCEPTION code.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.PowerStateChangeSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component that executes a request to change the power state of smart home devices.
 * The implementation takes care of parsing the response from the cloud service and returns
 * the result with a success/failure callback.
 */
public class DWCSSmartHomeBulbPowerState {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ", DWCSSmartHomeBulbPowerState
            .class.getSimpleName());
            
    /**
     * Created anew inside each callback branch before use, because handleResponseError writes the
     * error map and ErrorInfo into it.
     */
    private PowerStateChangeSmartHomeResponse mResponse;
    private PowerStateChangeSmartHomeRequest mRequest;
    /**
     * Separate list filled once in the constructor. createControlRequest emits one control entry
     * per element, so an empty list produces an empty "controlRequests" array.
     */
    private List<SmartHomeDevice> mDevices;
    private String mRequestedState;
    /**
     * Assigned in executeQuery before the request is sent and read by whichever callback branch
     * runs, so that both branches can stop it.
     */
    private TimerMetric mTimerMetric;
    private static String dwcsStateUri = "/api/phoenix/state";
    private Context mAppContext;
    private final MetricsHelper mMetricsHelper;

    public DWCSSmartHomeBulbPowerState(PowerStateChangeSmartHomeRequest req, MetricsHelper metricsHelper) {
        logger.methodEntry("DWCSSmartHomeBulbPowerState");
        mDevices = new ArrayList<>();
        mRequest = req;
        mAppContext = mRequest.getAppContext();
        // addAll copies the elements into this instance's own list, so later changes to the
        // request's list do not alter the payload.
        mDevices.addAll(req.getSmartHomeDevice());
        mRequestedState = req.getRequestedState();
        mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {

        logger.methodEntry("executeQuery");
        EndpointManager mEndpointMan  = EndpointManager.getInstance(mAppContext);

        // Invoked by the endpoint manager with the parsed reply. Both branches stop the timer
        // first and finish by calling the request's callback with a newly built response.
        EndpointResponseCallback responseCallback = new EndpointResponseCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> response) {
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                // The success metric counts a completed transport only. It is published even when
                // handleResponseError later turns the reply into a failure.
                mMetricsHelper.publishSuccessMetrics(mAppContext, "DWCSBulbPowerState");

                mResponse = new PowerStateChangeSmartHomeResponse();
                // mResponse must already exist at this point, because handleResponseError stores
                // the per-entity error map and the overall ErrorInfo into it.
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

                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSBulbPowerState");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                ErrorInfo errorInfo;
                // A missing response or a missing ErrorInfo falls back to a new ErrorInfo, so the
                // caller still receives an error object.
                if (null == response || null == response.getErrorInfo()) {
                    errorInfo = new ErrorInfo();
                    logger.logwtf("executeQuery", "ErrorInfo is null for response");
                } else {
                    errorInfo = response.getErrorInfo();
                    logger.loge("executeQuery", "EndpointResponseCallback.onFailure(): Failed with ErrorCode: "
                            + errorInfo.getErrorCode().name());

                }
                // Adds a second failure metric qualified by the error code name, on top of the
                // generic one published above; for example, JSONEXCEPTION yields
                // "DWCSBulbPowerState_JSONEXCEPTION".
                String publishMetric = "DWCSBulbPowerState" + "_" + errorInfo.getErrorCode().name();
                mMetricsHelper.publishFailureMetrics(mAppContext,publishMetric );

                mResponse = new PowerStateChangeSmartHomeResponse();
                mResponse.setIsSuccess(false);
                mResponse.setErrorInfo(errorInfo);
                mRequest.getCallback().onFailure(mResponse);
            }
        };

        // The timer starts before the payload is built, so even a payload failure reaches
        // onFailure with a running timer to stop.
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(
                mAppContext, "MultiModalSmartHome", "DWCSBulbPowerState");

        mMetricsHelper.publishCountMetrics(mAppContext, "DWCSBulbPowerState");
        JSONObject jsonPayload = createControlRequest();
        if (null != jsonPayload) {
            logger.logd("executeQuery", "Param JSON: " + jsonPayload.toString());
            mEndpointMan.putPayloadToEndpoint(new DWCSEndpoint(dwcsStateUri, mAppContext),
                    responseCallback, Locale.getDefault(), jsonPayload);
        } else {
            // When no body could be built, no network call is made. A JSONEXCEPTION error is
            // routed through the same onFailure handler, so metrics and the caller's callback
            // behave as they do for a network failure.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse errorResponse = new BaseSmartHomeResponse();
            errorResponse.setErrorInfo(errorInfo);
            errorResponse.setIsSuccess(false);

            responseCallback.onFailure(errorResponse);

            logger.loge("executeQuery", "Failed to form payload to control device.");
        }
        logger.methodExit("executeQuery");
    }

    /**
     * Returns true when the reply carries a non-empty "errors" list, and false otherwise, leaving
     * mResponse untouched in that case. Each entry that has a "code" key adds an EntityErrorInfo
     * keyed by its entity's entityId and publishes a code-suffixed metric. Entries without "code"
     * are skipped but still make the result true. The overall error code is overwritten on every
     * coded entry, so errors A for id1 then B for id2 give the map {id1:A, id2:B} and an overall
     * code taken from B. A repeated entityId keeps its later entry.
     */
    private boolean handleResponseError(Map<String, Object> response) {
        logger.methodEntry("handleResponseError");

        boolean result = false;
        // Unchecked cast: "errors" is expected to be a list of maps. If the key is absent the
        // value is null and the method returns false.
        ArrayList<Map<String, Object>> errorPayload =
                (ArrayList<Map<String, Object>>) response.get("errors");
        if (errorPayload != null && !errorPayload.isEmpty()) {
            ErrorInfo errorInfo = new ErrorInfo();
            Map<String, EntityErrorInfo> errorInfoMap = new HashMap<>();

            logger.logd("handleResponseError", "errorPayload: " + errorPayload.toString());

            for (Map<String, Object> errorMap : errorPayload) {
                if (errorMap.containsKey("code")) {
                    Map<String, Object> entityMap =
                            (Map<String, Object>) errorMap.get("entity");
                    String entityId = (String) entityMap.get("entityId");
                    String errorCode = ((String) errorMap.get("code"));

                    String publishMetric = "DWCSBulbPowerState" + "_" + errorCode;
                    mMetricsHelper.publishFailureMetrics(mAppContext,publishMetric );

                    logger.logi("handleResponseError", "Response ErrorCode " +errorCode + ", EntityId:" +entityId);

                    EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
                    entityErrorInfo.setCode(errorCode);
                    errorInfoMap.put(entityId, entityErrorInfo);

                    errorInfo.setErrorCode(ErrorInfo.getErrorCodeFromErrorString(errorCode));
                }
            }
            // Any non-empty error list marks the response as failed
            result = true;
            mResponse.setErrorInfoMap(errorInfoMap);
            mResponse.setErrorInfo(errorInfo);
            logger.methodExit("handleResponseError",
                    String.format("Return: %s, ErrorCode:%s", String.valueOf(result),
                            errorInfo.getErrorCode()));
        } else {
            logger.methodExit("handleResponseError", String.valueOf(result));
        }
        return result;
    }

    /**
     * Builds
     * {"controlRequests":[{"entityId":id,"entityType":"APPLIANCE","parameters":{"action":state}},
     * ...]} with one entry per device, all sharing one parameters object. On JSONException it
     * returns null, which executeQuery turns into a JSONEXCEPTION failure.
     */
    private JSONObject createControlRequest() {
        logger.methodEntry("createControlRequest");
        JSONObject jsonRequest = null;
        try {

            JSONObject parameters = new JSONObject();
            parameters.put("action", mRequestedState);
            JSONArray jsonArray = new JSONArray();
            for (SmartHomeDevice device : mDevices) {
                JSONObject deviceRequest = new JSONObject();
                deviceRequest.put("entityId", device.getEntityId());
                deviceRequest.put("entityType", "APPLIANCE");
                deviceRequest.put("parameters", parameters);
                logger.logi("createControlRequest", "Adding device for Power state change: " + device.getEntityId());
                jsonArray.put(deviceRequest);
            }
            logger.methodExit("createControlRequest", jsonArray.toString());
            jsonRequest = new JSONObject();
            jsonRequest.put("controlRequests", jsonArray);

        } catch (JSONException e) {
            logger.logwtf("createControlRequest", "JSONException: Failed to create control request: " +e);
            jsonRequest = null;
        }
        return jsonRequest;
    }
}
