/*
 * Changes a routine's status by sending a PUT with an empty JSON body to a DWCS URL that carries
 * the routine id and the new status. executeQuery prepares a callback, starts a network timer,
 * counts the attempt, builds the URL with createRequestURL and hands the request to
 * EndpointManager. On success the callback copies the "status" value from the response map into a
 * shared UpdateRoutineStatusResponse. A null map or an endpoint failure marks that response
 * failed, attaches an ErrorInfo and reports it to the request's callback.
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
import com.amazon.multimodal.smarthome.commons.request.UpdateRoutineStatusRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.UpdateRoutineStatusResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DWCSUpdateRoutineStatus {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSUpdateRoutineStatus.class.getSimpleName());

    private static final String STATUS = "status";
    /**
     * Appended after the routine id; the requested status follows it exactly as the request
     * supplies it.
     */
    private static final String STATUS_VALUE = "/status?value=";

    private final MetricsHelper mMetricsHelper;
    /**
     * Created once per instance and shared by both callback branches: success fills the status,
     * failure fills the errorInfo, and the same object is passed to the request's callback.
     */
    private final UpdateRoutineStatusResponse mResponse;
    private final UpdateRoutineStatusRequest mRequest;
    private TimerMetric mTimerMetric;
    /**
     * Starts as the base URL; executeQuery overwrites this field with the full URL returned by
     * createRequestURL.
     */
    private String mDWCSReqeustURL = "/api/routines/routine/";
    /**
     * Taken from the request in the constructor and used for the endpoint manager, the metrics and
     * the endpoint.
     */
    private Context mContext;

    public DWCSUpdateRoutineStatus(UpdateRoutineStatusRequest query, MetricsHelper metricsHelper) {
        mResponse = new UpdateRoutineStatusResponse();
        mRequest = query;
        mContext = query.getAppContext();
        mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {
        logger.methodEntry("executeQuery");
        final EndpointManager endpointManager = EndpointManager.getInstance(mContext);
        final long startTime = SystemClock.uptimeMillis();

        final EndpointResponseCallback<Map<String, Object>> callback = new EndpointResponseCallback<Map<String, Object>>() {

            @Override
            public void onSuccess(final Map<String, Object> response) {

                MetricsUtils.stopTimerMetric(mContext, mTimerMetric);
                long endTime = SystemClock.uptimeMillis();
                logger.logi("executeQuery", "OnSuccess Called. Updated routine status in : " + (endTime - startTime));

                // A success with no body is turned into a failure by calling this callback's own
                // onFailure with mResponse; mResponse has no ErrorInfo yet, so it gets a fresh one
                // there.
                if (response == null) {
                    logger.loge("executeQuery", "OnSuccess Response is found null. Calling onFailure");

                    mMetricsHelper.publishFailureMetrics(mContext,
                            "DWCSUpdateRoutineStatus");
                    onFailure(mResponse);

                } else {

                    mMetricsHelper.publishSuccessMetrics(mContext,
                            "DWCSUpdateRoutineStatus");
                    // A missing "status" key yields null; a value that is not a String makes the
                    // cast throw ClassCastException.
                    mResponse.setStatus(extractStatusFromResponse(response));
                    mResponse.setIsSuccess(true);

                    mRequest.getCallback().onSuccess(mResponse);
                }
            }

            @Override
            public void onFailure(final BaseSmartHomeResponse response) {

                MetricsUtils.stopTimerMetric(mContext, mTimerMetric);
                mMetricsHelper.publishFailureMetrics(mContext,
                        "DWCSUpdateRoutineStatus");
                logger.loge("executeQuery", "EndpointResponseCallback.onFailure");

                // Falls back to a new ErrorInfo so that mResponse always has one before its error
                // code name is read below.
                if (response != null && response.getErrorInfo() != null) {
                    mResponse.setErrorInfo(response.getErrorInfo());
                } else {
                    mResponse.setErrorInfo(new ErrorInfo());
                    logger.logw("executeQuery", "ErrorInfo is null for response");
                }

                mMetricsHelper.publishFailureMetrics(mContext,
                        "DWCSUpdateRoutineStatus_"
                        + mResponse.getErrorInfo().getErrorCode().name());
                mResponse.setIsSuccess(false);
                mRequest.getCallback().onFailure(mResponse);
            }
        };

        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mContext,
                "MultiModalSmartHome",
                "DWCSUpdateRoutineStatus");

        // Send count metrics for number of times an attempt is made to update a routine status over DWCS.
        mMetricsHelper.publishCountMetrics(mContext, "DWCSUpdateRoutineStatus");
        mDWCSReqeustURL = createRequestURL(mDWCSReqeustURL);
        logger.logd("executeQuery", "Generated URL" + mDWCSReqeustURL);

        // The body is an empty JSON object; the routine id and status travel only in the URL.
        endpointManager.putPayloadToEndpoint(new DWCSEndpoint(mDWCSReqeustURL, mContext), callback,
                Locale.getDefault(), new JSONObject());
        logger.methodExit("executeQuery");
    }

    private String extractStatusFromResponse(final Map<String, Object> payload) {
        return (String) payload.get(STATUS);
    }

    /**
     * Builds base + routineId + "/status?value=" + status; for routine "r1" and status "ENABLED"
     * the result is "/api/routines/routine/r1/status?value=ENABLED".
     */
    private String createRequestURL(String DWCSReqeustURL) {
        logger.methodEntry("createRequestURL");
        StringBuilder builder = new StringBuilder(DWCSReqeustURL);
        builder.append(mRequest.getRoutineId());
        builder.append(STATUS_VALUE);
        builder.append(mRequest.getStatus());
        return builder.toString();
    }
}
