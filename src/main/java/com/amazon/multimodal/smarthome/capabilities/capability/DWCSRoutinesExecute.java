/*
 * Sends one request to run a routine. The constructor keeps the typed request, its app context and
 * a metrics helper. executeQuery builds a JSON body from the request's device serial number,
 * device type and routine id, then posts it through the shared EndpointManager. The anonymous
 * EndpointResponseCallback closes over the instance fields, so the timer, start time and response
 * object set in executeQuery are read back when the endpoint answers. Either outcome stops the
 * timer, records metrics, fills mResponse and hands it to the request's own callback. A body that
 * cannot be built takes the failure path without any network call.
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
import com.amazon.multimodal.smarthome.commons.entity.FeaturedRoutine;
import com.amazon.multimodal.smarthome.commons.entity.Routine;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ExecuteRoutineRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ExecuteRoutineResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class takes in BaseRequest object and creates ExecuteRoutinesRequest JSON object to send it
 * to Endpoint manager class, which POSTs it to the execute routine endpoint.
 */
public class DWCSRoutinesExecute {

    /**
     * Relative path passed, together with the app context, to a new DWCSEndpoint on every post.
     */
    private static String dwcsUri = "/api/behaviors/executeRoutine";
    /**
     * One response object per instance, filled by whichever callback branch runs; calling
     * executeQuery again on the same instance reuses and overwrites it.
     */
    private ExecuteRoutineResponse mResponse = new ExecuteRoutineResponse();
    private ExecuteRoutineRequest mRequest;
    /**
     * Wall-clock start time, set before the body is built and used only to log the elapsed time on
     * success.
     */
    long mStartTime;
    private Context mAppContext;
    /**
     * Assigned only when a post is actually made, and read by both callback branches to stop the
     * network timer.
     */
    private TimerMetric mTimerMetric;
    /**
     * JSON body keys; the routine's id always goes under automationId, whichever routine type
     * supplied it.
     */
    private static final String PARAM_DSN = "deviceSerialNumber";
    private static final String PARAM_DEVICE_TYPE = "deviceType";
    private static final String PARAM_AUTOMATION_ID = "automationId";
    private static final SHLogger logger = new SHLogger(
            "SMARTHOMECAPABILITIES: ", DWCSRoutinesExecute.class.getSimpleName());
    private final MetricsHelper mMetricsHelper;

    public DWCSRoutinesExecute(BaseSmartHomeRequest request, MetricsHelper metricsHelper) {
        // The cast assumes the caller passed an ExecuteRoutineRequest; any other subtype fails
        // here with ClassCastException before any work starts.
        mRequest = (ExecuteRoutineRequest) request;
        mAppContext = request.getAppContext();
        mMetricsHelper = metricsHelper;
    }

    /**
     * The result never comes back as a return value; it reaches the caller only through mRequest's
     * callback, either at once when the body cannot be built or later from the endpoint.
     */
    public void executeQuery() {
        logger.methodEntry("executeQuery");
        EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);

        EndpointResponseCallback<Map<String, Object>> responseCallback = new EndpointResponseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()");
                // The timer is stopped first, so the measured time excludes logging and the
                // caller's own callback work.
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                mMetricsHelper.publishSuccessMetrics(mAppContext, "DWCSExecuteRoutine");
                long endTime = System.currentTimeMillis();
                logger.logd("executeQuery", "Execute Routines time:" + (endTime - mStartTime));
                mResponse.setIsSuccess(true);
                mRequest.getCallback().onSuccess(mResponse);
            }

            @Override
            public void onFailure(BaseSmartHomeResponse response) {
                logger.loge("executeQuery", "EndpointResponseCallback.onFailure()");
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSExecuteRoutine");
                // The fallback empty ErrorInfo guarantees that mResponse always carries a non-null
                // ErrorInfo when it reaches the caller.
                if (response != null && response.getErrorInfo() != null) {
                    mResponse.setErrorInfo(response.getErrorInfo());
                } else {
                    mResponse.setErrorInfo(new ErrorInfo());
                    logger.logwtf("executeQuery", "ErrorInfo is null for response");
                }
                // Publishes a second failure metric whose name appends the error code's enum name,
                // so each failure is counted both overall and per code.
                mMetricsHelper.publishFailureMetrics(mAppContext, "DWCSExecuteRoutine_"+mResponse.getErrorInfo().getErrorCode().name());
                mResponse.setIsSuccess(false);
                mRequest.getCallback().onFailure(mResponse);
            }

        };
        mStartTime = System.currentTimeMillis();
        logger.logd("executeQuery", "Starting execute routines request at: " + mStartTime);
        JSONObject routineRequest = createExecuteRoutineRequest();
        // A null body means createExecuteRoutineRequest caught a JSONException, including the
        // unsupported routine type case; a fresh response with no ErrorInfo is passed, so the
        // fallback ErrorInfo branch is taken.
        if (null == routineRequest) {
            responseCallback.onFailure(new ExecuteRoutineResponse());
        } else {
            // Count and timer metrics start only for requests that actually go out.
            mMetricsHelper.publishCountMetrics(mAppContext, "DWCSExecuteRoutine");
            mTimerMetric = MetricsUtils.startNetworkTimerMetric(mAppContext,
                    "MultiModalSmartHome", "DWCSExecuteRoutine");
            endpointManager.postPayloadToEndpoint(new DWCSEndpoint(dwcsUri, mAppContext), responseCallback,
                    Locale.getDefault(), routineRequest);
        }

        logger.methodExit("executeQuery");
    }

    /**
     *  This method constructs a request JSONObject based on the parameters for execute routines request
     * @return  ExecuteRoutine Request JSONObject, or null if it could not be built
     *
     */
    private JSONObject createExecuteRoutineRequest() {
        JSONObject jsonBody;
        try {
            jsonBody = new JSONObject();
            jsonBody.put(PARAM_DSN, mRequest.getDSN());
            jsonBody.put(PARAM_DEVICE_TYPE, mRequest.getDeviceType());
            String automationId;
            BaseSmartHomeEntity routine = mRequest.getRoutine();
            // Routine supplies its automation id and FeaturedRoutine its routine id. A null
            // routine fails both instanceof checks and lands in the unsupported branch.
            if (routine instanceof Routine) {
                automationId = ((Routine) routine).getAutomationId();
            } else if (routine instanceof FeaturedRoutine) {
                automationId = ((FeaturedRoutine) routine).getRoutineId();
            } else {
                logger.loge("createExecuteRoutineRequest", "Unsupported routine Type");
                // Thrown here so that the unsupported type shares the catch below and the method
                // returns null.
                throw new JSONException("Unable to create execute routine request as the routine type is not supported.");
            }
            jsonBody.put(PARAM_AUTOMATION_ID, automationId);
            logger.logd("createExecuteRoutineRequest", "Request Parameters: " + jsonBody.toString());

        } catch (JSONException e) {
            logger.logwtf("createExecuteRoutineRequest", "Failed to create ExecuteRoutinesRequest JSON Object : " + e);
            // Drops any partly filled object, so callers get either a complete body or null.
            jsonBody = null;
        }
        return jsonBody;
    }
}
