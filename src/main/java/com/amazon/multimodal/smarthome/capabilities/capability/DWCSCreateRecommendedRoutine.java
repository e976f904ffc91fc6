/*
 * Creates a routine from a recommendation by posting a small JSON body (the recommended routine id
 * plus a fixed scope) to the recommended-routine endpoint, then reports the outcome through the
 * request's callback. The constructor captures the request, its app context and its id.
 * executeQuery starts a network timer, builds the payload, and then either posts it or fails at
 * once through the same callback object used for endpoint replies. Every path stops the timer,
 * publishes metrics, fills the one shared response object and hands it to the caller's callback,
 * so an instance stands for a single query.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;
import android.os.SystemClock;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.CreateRecommendedRoutineRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.CreateRecommendedRoutineResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DWCSCreateRecommendedRoutine {

    // This routine id will be sent to DWCS in the request payload
    private static final String RECOMMENDED_ROUTINE_ID = "recommendedRoutineId";
    // This routine id received from DWCS in API response
    private static final String ROUTINE_ID = "routineId";
    /**
     * The scope key and its value are sent with every request, next to the recommended routine id.
     */
    private static final String SCOPE = "scope";
    private static final String SCOPE_VALUE = "RoutinesListView";
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ", DWCSCreateRecommendedRoutine.class.getSimpleName());
    /**
     * A relative path, wrapped in a DWCSEndpoint when the payload is posted.
     */
    private static final String dwcsStateUri = "/api/routines/routine/recommended";
    private final Context mContext;
    private final String mRecommendedRoutineId;
    private final CreateRecommendedRoutineRequest mRequest;
    /**
     * Created once in the constructor and changed by whichever callback path runs, so reusing an
     * instance would carry over earlier fields.
     */
    private CreateRecommendedRoutineResponse mResponse;
    /**
     * Assigned in executeQuery before any callback can run, including the synchronous failure for
     * a missing payload, so both callbacks always have a started timer to stop.
     */
    private TimerMetric mTimerMetric; // Metric object
    private final MetricsHelper mMetricsHelper;

    public DWCSCreateRecommendedRoutine(CreateRecommendedRoutineRequest request, MetricsHelper metricsHelper) {
        mRequest = request;
        mResponse = new CreateRecommendedRoutineResponse();
        mContext = request.getAppContext();
        mRecommendedRoutineId = request.getRecommendedRoutineId();
        mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {

        logger.methodEntry("executeQuery");
        EndpointManager endpointManager = EndpointManager.getInstance(mContext);

        // Kept final so the anonymous callback can capture it and log the elapsed creation time in
        // milliseconds of uptime.
        final long startTime = SystemClock.uptimeMillis();
        EndpointResponseCallback<Map<String, String>> endpointResponseCallback =
                new EndpointResponseCallback<Map<String, String>>() {
                    public void onSuccess(Map<String, String> response) {

                        MetricsUtils.stopTimerMetric(mContext, mTimerMetric);

                        final long endTime = SystemClock.uptimeMillis();
                        logger.logi("executeQuery", "EndpointResponseCallback.onSuccess Routine creation time: " + (endTime - startTime));

                        // A null map counts as a failure, with a fresh default ErrorInfo and no
                        // specific code set here.
                        if (response != null) {
                            // If the map has no routineId entry this stores null, and the call is
                            // still reported as a success.
                            mResponse.setRoutineId(response.get(ROUTINE_ID));
                            mMetricsHelper.publishSuccessMetrics(mContext, "DWCSCreateFeatureRoutine");
                            mResponse.setIsSuccess(true);
                            mRequest.getCallback().onSuccess(mResponse);
                        } else {
                            mMetricsHelper.publishFailureMetrics(mContext, "DWCSCreateFeatureRoutine");
                            mResponse.setErrorInfo(new ErrorInfo());
                            mResponse.setIsSuccess(false);
                            mRequest.getCallback().onFailure(mResponse);
                        }
                    }

                    public void onFailure(BaseSmartHomeResponse response) {

                        MetricsUtils.stopTimerMetric(mContext, mTimerMetric);

                        mMetricsHelper.publishFailureMetrics(mContext, "DWCSCreateFeatureRoutine");
                        logger.loge("executeQuery", "EndpointResponseCallback.onFailure");
                        // The endpoint's own error info is preferred so the caller sees the real
                        // cause. A default is used only when none was supplied.
                        if (response != null && response.getErrorInfo() != null) {
                            mResponse.setErrorInfo(response.getErrorInfo());
                        } else {
                            mResponse.setErrorInfo(new ErrorInfo());
                            logger.logw("executeQuery", "Setting default ErrorInfo as either response or errorInfo is null in response.");
                        }
                        // The error code name is appended to the metric name, so a JSONEXCEPTION
                        // failure is also counted as "DWCSCreateFeatureRoutine_JSONEXCEPTION".
                        mMetricsHelper.publishFailureMetrics(mContext, "DWCSCreateFeatureRoutine_" + mResponse.getErrorInfo().getErrorCode().name());
                        mResponse.setIsSuccess(false);
                        mRequest.getCallback().onFailure(mResponse);
                    }
                };

        // Started before the payload is built, so the payload-failure branch below still has a
        // timer for onFailure to stop.
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mContext, "MultiModalSmartHome", "DWCSCreateFeatureRoutine");
        JSONObject requestPayload = createRequestPayload();
        if (requestPayload == null) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            mResponse.setErrorInfo(errorInfo);
            mResponse.setIsSuccess(false);
            // Passing mResponse itself makes onFailure copy its own error info back onto itself.
            // The JSONEXCEPTION code therefore survives into the code-specific failure metric and
            // reaches the caller.
            endpointResponseCallback.onFailure(mResponse);
            logger.loge("executeQuery", "Failed to create payload for creating feature routine.");
        } else {
            logger.logi("executeQuery", "Successfully created the request payload");
            // The request count metric is published only when a request actually goes out, not
            // when payload creation fails.
            mMetricsHelper.publishCountMetrics(mContext, "DWCSCreateFeatureRoutine");
            endpointManager.postPayloadToEndpoint(new DWCSEndpoint(dwcsStateUri, mContext), endpointResponseCallback, Locale.getDefault(), requestPayload);
        }
        logger.methodExit("executeQuery");
    }

    /**
     * Returns null on JSONException, and executeQuery treats that as a payload failure. Otherwise
     * the body looks like {"recommendedRoutineId": <id from the request>, "scope":
     * "RoutinesListView"}.
     */
    private JSONObject createRequestPayload() {
        logger.methodEntry("createRequestPayload");
        JSONObject reqPayload = null;
        try {
            reqPayload = new JSONObject();
            reqPayload.put(RECOMMENDED_ROUTINE_ID, mRecommendedRoutineId);
            reqPayload.put(SCOPE, SCOPE_VALUE);
            logger.logd("createRequestPayload", "JSON payload : " + reqPayload.toString());
        } catch (JSONException e) {
            logger.logwtf("createRequestPayload", "Failed to create JSON Object to create recommended routine :" + e);
            reqPayload = null;
        }
        return reqPayload;
    }
}
