/*
 * Renames a smart home appliance by sending a PUT with a JSON alias payload to the DWCS alias
 * endpoint and reporting the outcome to the request's callback. executeQuery builds an
 * EndpointResponseCallback, starts a network timer, records the start time and counts the attempt.
 * It then builds the payload with createRenameRequest and hands it to EndpointManager. Both
 * callback branches stop the timer, publish success or failure metrics and wrap the result in a
 * CreateOrUpdateAliasResponse that carries the start time. A payload that cannot be built goes
 * through the same failure branch with a JSONEXCEPTION error code.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.CreateOrUpdateAliasRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.CreateOrUpdateAliasResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback reads mStartTime and mTimerMetric from the instance, so these fields hold the
 * values set by the most recent executeQuery on this object.
 */
public class DWCSSmartHomeUpdateAlias {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeUpdateAlias.class.getSimpleName());

    /**
     * JSON keys for the rename payload built in createRenameRequest.
     */
    public static final String TARGET_ENTITY_ID = "targetEntityId";
    public static final String TARGET_ENTITY_TYPE = "targetEntityType";
    public static final String FRIENDLY_NAME = "friendlyName";
    public static final String ALIAS_ID = "aliasId";

    /**
     * Base path; executeQuery appends "/" and the alias id, so alias id "a1" gives
     * "/api/phoenix/alias/a1".
     */
    private static String dwcsUri = "/api/phoenix/alias";
    private final MetricsHelper mMetricsHelper;
    CreateOrUpdateAliasRequest mRequest;
    CreateOrUpdateAliasResponse mResponse;
    /**
     * Wall-clock milliseconds, set just before the request is sent; used for the elapsed-time log
     * and copied into the response as its request start time.
     */
    long mStartTime;
    private TimerMetric mTimerMetric;

    public DWCSSmartHomeUpdateAlias(final CreateOrUpdateAliasRequest request, final MetricsHelper metricsHelper) {
        this.mRequest = request;
        this.mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {
        logger.methodEntry("executeQuery");
        final EndpointManager endpointManager = EndpointManager.getInstance(mRequest.getAppContext());
        final EndpointResponseCallback<Map<String, Object>> responseCallback = new EndpointResponseCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(final Map<String, Object> response) {
                // The response map is never read; any success from the endpoint counts as a
                // successful rename.
                MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);
                long endTime = System.currentTimeMillis();
                logger.logi("executeQuery", "onSuccess() - alias time: " + (endTime - mStartTime));

                mMetricsHelper.publishSuccessMetrics(mRequest.getAppContext(),
                        "DWCSUpdateAlias");

                mResponse = new CreateOrUpdateAliasResponse();
                mResponse.setIsSuccess(true);
                mResponse.setRequestStartTime(mStartTime);
                mRequest.getCallback().onSuccess(mResponse);

            }

            @Override
            public void onFailure(final BaseSmartHomeResponse response) {
                MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);
                logger.loge("executeQuery", "onFailure : " + mRequest.getEntityId());
                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(),
                        "DWCSUpdateAlias");

                mResponse = new CreateOrUpdateAliasResponse();
                mResponse.setIsSuccess(false);
                mResponse.setRequestStartTime(mStartTime);
                mResponse.setErrorInfo(response.getErrorInfo());
                // Publishes a second failure metric named after the error code, such as
                // "DWCSUpdateAlias_JSONEXCEPTION" when the payload could not be built; this line
                // needs a response whose ErrorInfo and error code are both non-null.
                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(),
                        "DWCSUpdateAlias_" + mResponse.getErrorInfo().getErrorCode().name());

                mRequest.getCallback().onFailure(mResponse);
            }
        };

        // The timer and start time are set before the payload is built because the null-payload
        // branch calls onFailure synchronously, and onFailure stops this timer and reads
        // mStartTime.
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mRequest.getAppContext(),
                "MultiModalSmartHome", "DWCSUpdateAlias");
        mStartTime = System.currentTimeMillis();
        logger.logi("executeQuery", "Starting alias request at: " + mStartTime + " for entity : "
                + mRequest.getEntityId());

        //  Publish  metrics  --  No of times we had request to create alias
        mMetricsHelper.publishCountMetrics(mRequest.getAppContext(),
                "DWCSUpdateAlias");

        JSONObject jsonObject = createRenameRequest();
        // A null payload means createRenameRequest caught a JSONException. It is routed through
        // the same failure callback, so the timer, metrics and the caller's callback are handled
        // as for a network failure.
        if (jsonObject == null) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse errorResponse = new BaseSmartHomeResponse();
            errorResponse.setErrorInfo(errorInfo);
            errorResponse.setIsSuccess(false);
            responseCallback.onFailure(errorResponse);
            logger.loge("executeQuery", "Failed to form payload to rename device.");
        } else {
            logger.logd("executeQuery", "Rename request json payload: " + jsonObject.toString());
            DWCSEndpoint dwcsEndpoint = new DWCSEndpoint(dwcsUri + "/" + mRequest.getAliasId(), mRequest.getAppContext());
            // Null is passed here where the other DWCS classes pass Locale.getDefault().
            endpointManager.putPayloadToEndpoint(dwcsEndpoint, responseCallback,
                    null, jsonObject);
        }
        logger.methodExit("executeQuery");
    }

    /**
     * Builds the body with targetEntityId, targetEntityType, friendlyName and aliasId, with the
     * entity type fixed to "APPLIANCE"; returns null instead of throwing if org.json rejects a
     * value.
     */
    private JSONObject createRenameRequest() {
        logger.methodEntry("createRenameRequest");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // updating name on corresponding entityId.
            jsonObject.put(TARGET_ENTITY_ID, mRequest.getEntityId());
            jsonObject.put(TARGET_ENTITY_TYPE, "APPLIANCE");
            jsonObject.put(FRIENDLY_NAME, mRequest.getFriendlyName());
            jsonObject.put(ALIAS_ID, mRequest.getAliasId());
            logger.logd("createRenameRequest", "Rename request : " + jsonObject.toString());
        } catch (JSONException e) {
            logger.logwtf("createRenameRequest", "Failed to create JSON object" + e);
            jsonObject = null;
        }
        return jsonObject;
    }
}
