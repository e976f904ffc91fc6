/*
 * Sends a request to set a custom appliance type for one smart-home entity and reports the outcome
 * to the request's callback. executeQuery builds an endpoint callback, starts a network timer,
 * counts the call, records the start time and hands a JSON payload to EndpointManager. The
 * callback checks the first status in the reply and either finishes with success or goes through
 * markFailure. mResponse and mStartTime are shared between executeQuery, the callback and
 * markFailure, so markFailure only works after a callback has created mResponse.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.SetCustomApplianceTypeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.SetCustomApplianceTypeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DWCSSmartHomeSetCustomApplianceType {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeSetCustomApplianceType.class.getSimpleName());

    /**
     * Compared with the "code" string of the first status entry. Any other code, or no code,
     * counts as failure.
     */
    public static final String SUCCESS = "SUCCESS";

    /**
     * The first three keys shape the outgoing payload. ENTITY_ID, STATUSES and CODE are used to
     * read the reply.
     */
    public static final String ENTITY_ID = "entityId";
    public static final String CUSTOM_APPLIANCE_TYPE = "customApplianceType";
    public static final String APPLIANCES = "appliances";
    public static final String STATUSES = "statuses";
    public static final String CODE = "code";

    private Context mAppContext;
    private static String dwcsUri = "/api/phoenix/appliances/type";

    /**
     * mResponse is created anew inside each endpoint callback, never here. mStartTime is copied
     * into every response, whether it succeeds or fails.
     */
    SetCustomApplianceTypeRequest mRequest;
    SetCustomApplianceTypeResponse mResponse;
    long mStartTime;

    private TimerMetric mTimerMetric;
    private final MetricsHelper mMetricsHelper;

    public DWCSSmartHomeSetCustomApplianceType(SetCustomApplianceTypeRequest request, MetricsHelper metricsHelper) {
        mRequest = request;
        mAppContext = request.getAppContext();
        mMetricsHelper = metricsHelper;
    }

    /**
     * The outcome is delivered only through mRequest's callback, from inside responseCallback.
     * executeQuery itself returns nothing.
     */
    public void executeQuery() {
        logger.methodEntry("executeQuery");
        EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);

        EndpointResponseCallback<Map<String, Object>> responseCallback = new EndpointResponseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                mResponse = new SetCustomApplianceTypeResponse();
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess() entityID : " + mRequest.getEntityId());

                // Only the first status is checked. With request entity id "e1", a reply
                // {statuses:[{entityId:"e1", code:"SUCCESS"}]} passes every check below.
                if (!(response.containsKey(STATUSES) && response.get(STATUSES) instanceof List)) {
                    logger.logw("executeQuery", "Failed to get the required key");
                    markFailure();
                    return;
                }
                List statusList = (List) response.get(STATUSES);
                if (statusList.isEmpty() || !(statusList.get(0) instanceof Map)) {
                    logger.logw("executeQuery", "Failed to get the expected list from response");
                    markFailure();
                    return;
                }
                Map status = (Map) statusList.get(0);
                // The first status must carry both the entity id and the result code.
                if (!status.keySet().containsAll(ImmutableSet.of(ENTITY_ID, CODE))) {
                    logger.logw("executeQuery", "Request failed");
                    markFailure();
                    return;
                }

                String entityId = status.get(ENTITY_ID).toString();
                String entityCode = status.get(CODE).toString();
                // Both tests must pass. A "SUCCESS" code that echoes a different entity id is
                // still treated as failure.
                if (!SUCCESS.equals(entityCode) || !mRequest.getEntityId().equals(entityId)) {
                    logger.logw("executeQuery", "Request failed status code : " + entityCode);
                    markFailure();
                    return;
                }

                mMetricsHelper.publishSuccessMetrics(mAppContext, "DWCSSetCustomApplianceType");
                logger.logd("executeQuery", "SetApplianceType response: " + response);
                // Elapsed time runs from just before the payload was sent until this point, so it
                // includes parsing the reply.
                long endTime = System.currentTimeMillis();
                logger.logi("executeQuery", "SetApplianceType time: " + (endTime - mStartTime));
                mResponse.setIsSuccess(true);
                mResponse.setRequestStartTime(mStartTime);
                mRequest.getCallback().onSuccess(mResponse);
            }

            @Override
            public void onFailure(BaseSmartHomeResponse response) {
                // Stopping the timer first keeps the response handling below out of the
                // network-time metric.
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                logger.loge("executeQuery", "EndpointResponseCallback.onFailure entityId : " + mRequest.getEntityId());
                mResponse = new SetCustomApplianceTypeResponse();
                ErrorInfo error;
                // If the response or its error info is missing, a default ErrorInfo is used, so
                // the metric name below can still read an error code.
                if (response == null || response.getErrorInfo() == null) {
                    error = new ErrorInfo();
                    logger.loge("executeQuery",
                            "Either response is null or ErrorInfo is null in response");
                } else {
                    error = response.getErrorInfo();
                    logger.loge("executeQuery",
                            "EndpointResponseCallback.onFailure(): Failed with ErrorCode: "
                                    + error.getErrorCode().name());
                }
                mResponse.setErrorInfo(error);
                // This publishes a metric suffixed with the error code name. markFailure then
                // publishes the unsuffixed failure metric and keeps this ErrorInfo when notifying
                // the caller.
                mMetricsHelper.publishFailureMetrics(mAppContext,
                        "DWCSSetCustomApplianceType_" + mResponse.getErrorInfo().getErrorCode().name());
                markFailure();
            }
        };

        // The timer and count metric start before the send, so the timer also covers the time
        // spent building the payload.
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mAppContext,
                "MultiModalSmartHome", "DWCSSetCustomApplianceType");

        mMetricsHelper.publishCountMetrics(mAppContext, "DWCSSetCustomApplianceType");

        mStartTime = System.currentTimeMillis();
        logger.logi("executeQuery", "Starting alias request at: " + mStartTime);
        // The third argument is null here, whereas the intensity request passes the default
        // locale. The payload is built at this point, when the call is made.
        endpointManager.putPayloadToEndpoint(new DWCSEndpoint(dwcsUri, mAppContext), responseCallback, null, createSetApplianceType());

        logger.methodExit("executeQuery");
    }

    /**
     * This is the common failure exit for both callbacks. It needs mResponse to be non-null
     * already, and it sends a fresh, empty ErrorInfo to the caller only if none was set.
     */
    private void markFailure() {
        logger.methodEntry("markFailure");
        mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSSetCustomApplianceType");
        mResponse.setIsSuccess(false);
        mResponse.setRequestStartTime(mStartTime);
        ErrorInfo errorInfo = new ErrorInfo();
        if (mResponse.getErrorInfo() == null) {
            mResponse.setErrorInfo(errorInfo);
        }
        mRequest.getCallback().onFailure(mResponse);
    }

    /**
     * Builds {"appliances":[{"entityId":id,"customApplianceType":type}]}, with a single entry for
     * the request's entity. If a JSONException occurs, it returns null.
     */
    private JSONObject createSetApplianceType() {
        logger.methodEntry("createSetApplianceType");
        JSONObject rootJsonObject = null;
        try {
            rootJsonObject = new JSONObject();
            JSONArray applianceTypes = new JSONArray();
            JSONObject applianceJson = new JSONObject();
            applianceJson.put(ENTITY_ID, mRequest.getEntityId());
            applianceJson.put(CUSTOM_APPLIANCE_TYPE, mRequest.getApplianceType());
            applianceTypes.put(applianceJson);
            rootJsonObject.put(APPLIANCES, applianceTypes);
            logger.logd("createSetApplianceType", "Request Parameters: " + rootJsonObject.toString());
        } catch (JSONException je) {
            logger.loge("createSetApplianceType", "Error while creating appliance type json", je);
            rootJsonObject = null;
        }
        return rootJsonObject;
    }
}
