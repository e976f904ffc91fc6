/*
 * Sends a cooking directive taken from a CookFoodItemSmartHomeRequest to the SHFES directive path
 * and turns the reply into a CookFoodItemSmartHomeResponse for the request's own callback.
 * executeQuery builds one EndpointResponseCallback. It then either fails at once when the request
 * carried no directive, or starts a network timer and posts the directive through EndpointManager.
 * The callback stops the timer, publishes metrics and reports to the caller. A reply that arrives
 * as a success but holds an errors list is read by handleResponseError and still reported as a
 * failure, and each reply replaces mResponse, which handleResponseError fills in.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.SHFESEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.CookFoodItemSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.CookFoodItemSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SHFESSmartHomeSetCookItem {
    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", SHFESSmartHomeSetCookItem.class.getSimpleName());

    /**
     * Relative path given to SHFESEndpoint for every post; it is static, so all instances share
     * it.
     */
    private static String shfesStateUri = "/v1/directive";
    private Context mAppContext;
    private CookFoodItemSmartHomeRequest mRequest;
    private CookFoodItemSmartHomeResponse mResponse;
    /**
     * Read once from the request in the constructor; a null value makes executeQuery report
     * JSONEXCEPTION without any network call.
     */
    private JSONObject mCookingDirective;
    /**
     * Set only when a post is started, and stopped in whichever endpoint callback runs.
     */
    private TimerMetric mTimerMetric;
    private final MetricsHelper mMetricsHelper;

    /**
     * Error type recorded for an errors entry whose details type cannot be read; see
     * handleResponseError.
     */
    private final String OVEN_UNREACHABLE_ERROR = "FAILED_REQUEST_TIMED_OUT";

    public SHFESSmartHomeSetCookItem(CookFoodItemSmartHomeRequest request,
                                     MetricsHelper mMetricsHelper) {
        logger.methodEntry("SHFESSmartHomeSetCookItem");
        this.mRequest = request;
        this.mAppContext = request.getAppContext();
        this.mCookingDirective = request.getRequestedCookingDirective();
        this.mMetricsHelper = mMetricsHelper;
    }

    public void executeQuery() {
        logger.methodEntry("executeQuery");
        // Looked up from the application context on every call, although only the posting branch
        // uses it.
        EndpointManager mEndpointManager = EndpointManager.getInstance(mAppContext);
        EndpointResponseCallback<Map<String, Object>> responseCallback =
                new EndpointResponseCallback<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                        MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                        // mResponse must exist before handleResponseError runs, because that
                        // method writes the error map and error info into it.
                        mResponse = new CookFoodItemSmartHomeResponse();
                        // A transport success can still carry per-endpoint errors. The metric name
                        // then gets "_" plus the resulting ErrorCode name, and the caller receives
                        // onFailure with isSuccess false.
                        if (handleResponseError(response)) {
                            String errorCodePostfix =
                                    "_" + mResponse.getErrorInfo().getErrorCode().name();
                            mMetricsHelper.publishSuccessMetrics(mAppContext,
                                    "SHFESCookFoodItem" + errorCodePostfix);
                            logger.logi("executeQuery",
                                    "CookFoodItem Success with error: " + errorCodePostfix);
                            mResponse.setIsSuccess(false);
                            mRequest.getCallback().onFailure(mResponse);
                        } else {
                            mMetricsHelper.publishSuccessMetrics(mAppContext, "SHFESCookFoodItem");
                            logger.logi("executeQuery", "CookFoodItem Success");
                            mResponse.setIsSuccess(true);
                            mRequest.getCallback().onSuccess(mResponse);
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse response) {
                        logger.loge("executeQuery", "EndpointResponseCallback.onFailure()");
                        MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                        ErrorInfo errorInfo;
                        // A missing response or missing ErrorInfo still yields a failure, carrying
                        // a default ErrorInfo, so the caller's onFailure is reached on every path
                        // through this method.
                        if (response != null && response.getErrorInfo() != null) {
                            errorInfo = response.getErrorInfo();
                            logger.loge("executeQuery",
                                    "CookFoodItem Failed with ErrorCode: " + errorInfo.getErrorCode().name());
                        } else {
                            errorInfo = new ErrorInfo();
                            logger.loge("executeQuery", "ErrorInfo is null for response");
                        }
                        mMetricsHelper.publishFailureMetrics(mAppContext, "SHFESCookFoodItem");
                        mResponse = new CookFoodItemSmartHomeResponse();
                        mResponse.setIsSuccess(false);
                        mResponse.setErrorInfo(errorInfo);
                        mRequest.getCallback().onFailure(mResponse);
                    }
                };

        // Without a directive nothing is posted and the failure is raised synchronously through
        // the same callback, so the caller gets the same kind of failure response as for an
        // endpoint failure.
        if (mCookingDirective == null) {
            ErrorInfo error = new ErrorInfo();
            error.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse smartHomeResponse = new BaseSmartHomeResponse();
            smartHomeResponse.setErrorInfo(error);
            smartHomeResponse.setIsSuccess(false);
            responseCallback.onFailure(smartHomeResponse);
            logger.loge("executeQuery", "Failed to form payload to control device.");
        } else {
            // The timer starts just before the post so it covers the round trip until either
            // callback stops it, and the count metric is published once per attempted post.
            mTimerMetric =
                    MetricsUtils.startNetworkTimerMetric(mAppContext, "MultiModalSmartHome",
                            "SHFESCookFoodItem");
            mMetricsHelper.publishCountMetrics(mAppContext, "SHFESCookFoodItem");
            mEndpointManager.postPayloadToEndpoint(
                    new SHFESEndpoint(shfesStateUri, mAppContext),
                    responseCallback,
                    Locale.getDefault(),
                    mCookingDirective);
        }
        logger.methodExit("executeQuery");
    }

    /*
    Reads the "errors" list of the SHFES response into mResponse; returns true if any error was present.
     */
    private boolean handleResponseError(Map<String, Object> response) {
        logger.methodEntry("handleResponseError");
        // Unchecked cast: the reply is expected to hold the errors list as an ArrayList of maps,
        // and a reply without an "errors" key takes the no-error branch.
        ArrayList<Map<String, Object>> errorPayload = response == null
                ? null : (ArrayList<Map<String, Object>>) response.get("errors");
        if (errorPayload == null || errorPayload.isEmpty()) {
            logger.methodExit("handleResponseError", String.valueOf(false));
            return false;
        } else {
            ErrorInfo errorInfo = new ErrorInfo();
            Map<String, EntityErrorInfo> errorInfoMap = new HashMap<>();
            for (Map<String, Object> error : errorPayload) {
                String endpointId = (String) error.get("endpointId");
                // The default applies only when reading details.type throws; a details map without
                // a "type" key yields null instead, since no exception is raised.
                String errorType = OVEN_UNREACHABLE_ERROR;
                try {
                    errorType = (String) ((Map<String, Object>) (error.get("details"))).get("type");
                } catch (ClassCastException | NullPointerException exception) {
                    // Using default error type
                }
                mMetricsHelper.publishFailureMetrics(mAppContext, "SHFESCookFoodItem" + errorType);
                EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
                entityErrorInfo.setCode(errorType);
                // Entries are keyed by endpointId, so a repeated endpointId keeps only its last
                // entry.
                errorInfoMap.put(endpointId, entityErrorInfo);
                // This is overwritten on each pass, so the overall code comes from the last entry.
                // For example, errors for endpoint A (type X) and endpoint B (no details) give the
                // map {A: X, B: FAILED_REQUEST_TIMED_OUT} and the code mapped from
                // FAILED_REQUEST_TIMED_OUT.
                errorInfo.setErrorCode(ErrorInfo.getErrorCodeFromErrorString(errorType));
            }
            mResponse.setErrorInfoMap(errorInfoMap);
            mResponse.setErrorInfo(errorInfo);
            logger.methodExit("handleResponseError",
                    String.format("Return: %s, ErrorCode:%s",
                            String.valueOf(true), errorInfo.getErrorCode()));
            return true;
        }
    }
}
