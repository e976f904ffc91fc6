/*
 * Fetches the recommended ("featured") routines for this device and turns them into
 * FeaturedRoutine entities for the caller. executeQuery appends a Base64-encoded JSON device
 * context to the request URL and asks the endpoint manager for the "recommendations" field. It
 * then handles the reply in an anonymous callback. On success the JSON array is parsed into
 * disabled, non-user routines and returned in the shared response. A null reply and an endpoint
 * failure both go through handleFailure, which picks the error info, publishes a code-specific
 * failure metric and calls the request's failure callback.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;

import com.amazon.alexapfm.utils.DeviceUtils;
import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.FeaturedRoutine;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListFeatureRoutineRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListFeatureRoutineResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DWCSFeaturedRoutinesList  {
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ", DWCSFeaturedRoutinesList.class.getSimpleName());
    /**
     * The query string ends in "context=" so the encoded device context can be appended directly.
     * This is an instance field that executeQuery changes by appending.
     */
    private String dwcsUri = "/api/routines/recommended?scope=RoutinesListView&context=";
    private final static String PARAM_SUMMARY = "summary";
    private final static String PARAM_RECOMMENDED_ID = "recommendationId";
    private final static String PARAM_NAME = "name";
    private final static String PARAM_DESCRIPTION_TEXT = "descriptiveText";
    /**
     * Every parsed featured routine gets these fixed values: status DISABLED and a user-routine
     * flag of false.
     */
    private static final String STATUS_DISABLED="DISABLED";
    private final static boolean USER_ROUTINE = false;
    private final static String PARAM_RECOMMENDATION = "recommendations";
    private final static String CLIENT_TYPE = "clientType";
    private final static String MULTIMODAL_DEVICE = "MultiModalDevice";
    private final static String DEVICE_TYPE = "deviceType";
    private final static String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";
    private final static String TIME_ZONE_ID = "timeZoneId";

    // Private variables
    private List<? extends BaseSmartHomeEntity> mRoutines;
    /**
     * Names of response fields the endpoint manager should return in its map. Only
     * "recommendations" is added, and extractRoutinesListFromPayload reads that same key.
     */
    private final Set<String> paramSet = new HashSet<>();
    /**
     * Shared by both callback paths and by the parser, which may record a JSONEXCEPTION error on
     * it.
     */
    private ListFeatureRoutineResponse mResponse = new ListFeatureRoutineResponse();
    private long mStartTime;
    private TimerMetric mTimerMetric;
    private ListFeatureRoutineRequest mRequest;
    private Context mAppContext;
    private final MetricsHelper mMetricsHelper;

    public DWCSFeaturedRoutinesList(BaseSmartHomeRequest request, MetricsHelper metricsHelper) {
        // The cast throws ClassCastException if the request is not a ListFeatureRoutineRequest.
        this.mRequest = (ListFeatureRoutineRequest) request;
        this.mAppContext = request.getAppContext();
        this.mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {

        logger.methodEntry("executeQuery");

        EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);
        EndpointResponseCallback<Map<String, String>> callback = new EndpointResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> response) {
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                logger.logd("executeQuery", "Response : " + response);
                if (response != null) {
                    logger.logd("executeQuery", "response:" + response.toString());
                    mMetricsHelper.publishSuccessMetrics(mAppContext, "DWCSListFeaturedRoutines");
                    // The parser always returns a list, possibly empty or partial after an error,
                    // so size() and the cast below work even when parsing failed.
                    mRoutines = extractRoutinesListFromPayload(response);
                    long endTime = SystemClock.uptimeMillis();
                    logger.logd("executeQuery", "List Featured Routines time:" + (endTime - mStartTime));
                    logger.logi("executeQuery", "Featured Routines count in account:" + mRoutines.size());
                    // This raw cast holds because the parser builds an ArrayList. Any parse error
                    // it recorded stays in the error info while success is still reported with the
                    // routines it did parse.
                    mResponse.setRoutines((ArrayList) mRoutines);
                    mResponse.setIsSuccess(true);
                    mRequest.getCallback().onSuccess(mResponse);
                } else {
                    logger.loge("executeQuery", "Received NULL response while fetching Routines");
                    mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSListFeaturedRoutines");
                    handleFailure(mResponse);
                }
            }

            @Override
            public void onFailure(BaseSmartHomeResponse response) {
                logger.loge("executeQuery", "EndpointResponseCallback.onFailure()");
                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSListFeaturedRoutines");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                // The endpoint's response is passed on, so its error info is used when present.
                handleFailure(response);
            }
        };


        // The encoded context follows "context=" directly. If encoding failed, the URL ends with
        // an empty context value.
        dwcsUri += generateContextInBase64();
        logger.logd("executeQuery", "The final URL : " + dwcsUri);

        // Measured just before the request so the success callback can log the elapsed fetch time.
        mStartTime = SystemClock.uptimeMillis();
        paramSet.add(PARAM_RECOMMENDATION);

        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mAppContext, "MultiModalSmartHome", "DWCSListFeaturedRoutines");
        mMetricsHelper.publishCountMetrics(mAppContext, "DWCSListFeaturedRoutines");
        endpointManager.getResponseFromEndpoint(new DWCSEndpoint(dwcsUri, mAppContext), callback, paramSet, Locale.getDefault());

        logger.methodExit("executeQuery");
    }

    /**
     * Parses the "recommendations" value as a JSON array. Each element is read as a string and
     * parsed again as an object, and "name" and "recommendationId" are required. Any failure
     * outside the summary's inner try stops the loop, keeps the routines built so far and records
     * JSONEXCEPTION on mResponse. For example, three elements where the second lacks "name" give a
     * one-routine list.
     */
    private List<FeaturedRoutine> extractRoutinesListFromPayload(Map<String, String> payload) {
        logger.methodEntry("extractRoutinesListFromPayload");
        logger.logd("extractRoutinesListFromPayload", "Response: " + payload);
        JSONArray linkedFeaturedRoutinesArr;
        List<FeaturedRoutine> routinesList = new ArrayList<>();
        try {
            // If the key is missing, get returns null, the array constructor throws, and the
            // result is an empty list with the error recorded.
            linkedFeaturedRoutinesArr = new JSONArray(payload.get(PARAM_RECOMMENDATION));
            for (int i = 0; i < linkedFeaturedRoutinesArr.length(); i++) {
                JSONObject jsonObj = new JSONObject(linkedFeaturedRoutinesArr.getString(i));
                FeaturedRoutine routine = new FeaturedRoutine();
                routine.setName(jsonObj.getString(PARAM_NAME));
                routine.setRoutineId(jsonObj.getString(PARAM_RECOMMENDED_ID));
                routine.setStatus(STATUS_DISABLED);
                routine.setUserRoutine(USER_ROUTINE);
                // This parse sits outside the inner try, so a missing or unparsable summary aborts
                // the remaining elements. Only a missing descriptiveText is tolerated and leaves
                // the summary unset.
                JSONObject summaryObj = new JSONObject(jsonObj.getString(PARAM_SUMMARY));
                try {
                    routine.setSummary(summaryObj.getString(PARAM_DESCRIPTION_TEXT));
                } catch (Exception e) {
                    logger.logwtf("extractRoutinesListFromPayload", "Failed to parse summary of the featured Routine : " + e);
                }
                routinesList.add(routine);
                logger.logd("extractRoutinesListFromPayload", "Added a Feature routine. " + routine.toString());
            }
        } catch (Exception ex) {
            logger.logwtf("extractRoutinesListFromPayload", "Failed to parse recommended routines model : " + ex);
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            mResponse.setErrorInfo(errorInfo);
        }
        logger.methodExit("extractRoutinesListFromPayload");
        return routinesList;
    }

    /**
     * Builds a JSON object holding the client type, the device type, Build.SERIAL and the default
     * time zone id. It encodes its UTF-8 bytes as Base64 with NO_WRAP so no line break ends up
     * inside the URL. Any exception is logged and the empty string is returned.
     */
    private String generateContextInBase64() {
        logger.methodEntry("generateContextInBase64");

        String context = "";

        try {

            JSONObject jsonObjectContext = new JSONObject();
            jsonObjectContext.put(CLIENT_TYPE, MULTIMODAL_DEVICE);
            jsonObjectContext.put(DEVICE_TYPE, DeviceUtils.getDeviceType(mAppContext));
            jsonObjectContext.put(DEVICE_SERIAL_NUMBER, Build.SERIAL);
            jsonObjectContext.put(TIME_ZONE_ID, TimeZone.getDefault().getID());

            context = Base64.encodeToString(jsonObjectContext.toString().getBytes("UTF-8"), Base64.NO_WRAP);

            logger.logd("generateContextInBase64", "The context for the getting featured routines : " + context);

        } catch (Exception e) {
            logger.logwtf("generateContextInBase64", "Exception while forming the context" + e);
        }

        logger.methodExit("generateContextInBase64");
        return context;
    }

    /**
     * Handles both the null-reply case, where mResponse itself is passed so its existing error
     * info is kept, and endpoint failures. The error code name extends the metric name, for
     * example "DWCSListFeaturedRoutines_JSONEXCEPTION".
     */
    private void handleFailure(BaseSmartHomeResponse response) {
        String methodName = "handleFailure";
        if (response != null && response.getErrorInfo() != null) {
            mResponse.setErrorInfo(response.getErrorInfo());
        } else {
            // Falls back to a default ErrorInfo so the metric name and the caller always have an
            // error object to read.
            mResponse.setErrorInfo(new ErrorInfo());
            logger.logw(methodName, "ErrorInfo is null for response");
        }
        mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSListFeaturedRoutines" + "_" + mResponse.getErrorInfo().getErrorCode().name());
        mResponse.setIsSuccess(false);
        mRequest.getCallback().onFailure(mResponse);
    }
}
