/*
 * Creates a named group of smart home devices by posting a JSON body to the group endpoint and
 * forwards the result through the request's callback. executeQuery captures an uptime start,
 * starts a network timer, publishes a count metric, builds the body and posts it through
 * EndpointManager. The callback stops the timer, publishes metrics, logs the creation time on
 * success and hands a new CreateGroupResponse to the caller. A body that cannot be built is
 * reported through the same failure branch with a JSONEXCEPTION code.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.os.SystemClock;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.CreateGroupRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.CreateGroupResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component responsible for creating a group with a group name and list of smart home devices
 * to be part of the group.
 */
public class DWCSSmartHomeCreateGroup {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
        DWCSSmartHomeCreateGroup.class.getSimpleName());
    /**
     * Overwritten by whichever callback branch runs before it is handed to the caller.
     */
    private CreateGroupResponse mResponse = null;
    private final CreateGroupRequest mRequest;
    private TimerMetric mTimerMetric;
    private static final String dwcsStateUri = "/api/phoenix/group";
    /**
     * These keys name the three fields of the body built by createRequestPayload.
     */
    private static final String GROUP_ID = "groupId";
    private static final String NAME = "name";
    private static final String APPLIANCE_IDS = "applianceIds";
    private MetricsHelper mMetricsHelper;

    public DWCSSmartHomeCreateGroup(CreateGroupRequest req, MetricsHelper metricsHelper) {
        mRequest = req;
        this.mMetricsHelper = metricsHelper;
    }

    public void executeQuery() {
        logger.methodEntry("executeQuery");

        final EndpointManager epMngr = EndpointManager.getInstance(mRequest.getAppContext());
        // The start time is final so the anonymous callback can read it. uptimeMillis is monotonic
        // and does not count deep sleep, so the logged duration is immune to wall-clock changes.
        final long startTime = SystemClock.uptimeMillis();
        EndpointResponseCallback<Map<String, Object>> epResponseCallback =
            new EndpointResponseCallback<Map<String, Object>>() {

                @Override
                public void onSuccess(Map<String, Object> response) {
                    MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);

                    mMetricsHelper.publishSuccessMetrics(mRequest.getAppContext(), "DWCSCreateGroup");

                    long endTime = SystemClock.uptimeMillis();
                    logger.logi("executeQuery", "EndpointResponseCallback.onSuccess Group creation time: "
                        + (endTime - startTime));

                    // The boolean marks success. The reply map is not inspected.
                    mResponse = new CreateGroupResponse(true);
                    mRequest.getCallback().onSuccess(mResponse);
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);

                    mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSCreateGroup");

                    logger.loge("executeQuery", "EndpointResponseCallback.onFailure");
                    mResponse = new CreateGroupResponse(false);
                    // Carries over the endpoint's ErrorInfo. Its code name then yields a suffixed
                    // metric such as "DWCSCreateGroup_JSONEXCEPTION", in addition to the generic
                    // failure metric.
                    mResponse.setErrorInfo(response.getErrorInfo());

                    String publishMetric = "DWCSCreateGroup" + "_" + mResponse.getErrorInfo().getErrorCode().name();
                    mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), publishMetric);

                    mRequest.getCallback().onFailure(mResponse);
                }
            };

        // Started before the payload is built, so the unbuildable-payload path also finds a timer
        // to stop.
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(
            mRequest.getAppContext(), "MultiModalSmartHome", "DWCSCreateGroup");

        mMetricsHelper.publishCountMetrics(mRequest.getAppContext(), "DWCSCreateGroup");

        JSONObject jsonPayload = createRequestPayload();
        if (null != jsonPayload) {
            logger.logd("executeQuery", "Create Group Request JSON: " + jsonPayload.toString());

            // Sent as a POST with the device's default locale.
            epMngr.postPayloadToEndpoint(new DWCSEndpoint(dwcsStateUri, mRequest.getAppContext()),
                epResponseCallback, Locale.getDefault(), jsonPayload);
        } else {
            // When no body could be built, no network call is made. A JSONEXCEPTION error goes
            // through the same onFailure handler, so the caller and metrics see an ordinary
            // failure.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse errorResponse = new BaseSmartHomeResponse();
            errorResponse.setErrorInfo(errorInfo);
            errorResponse.setIsSuccess(false);

            epResponseCallback.onFailure(errorResponse);

            logger.loge("executeQuery", "Failed to form payload to create group.");
        }
        logger.methodExit("executeQuery");
    }

    /**
     * Builds {"groupId":null,"name":groupName,"applianceIds":[...]}. It returns null on
     * JSONException, which executeQuery reports as a JSONEXCEPTION failure.
     */
    private JSONObject createRequestPayload() {
        logger.methodEntry("createRequestPayload");

        JSONObject requestDataJson = new JSONObject();
        try {
            // JSONObject.NULL keeps "groupId" in the body as an explicit JSON null; a plain Java
            // null would leave the key out.
            requestDataJson.put(GROUP_ID, JSONObject.NULL);
            requestDataJson.put(NAME, mRequest.getGroupName());
            JSONArray entityIds = new JSONArray();
            // Collects each device's appliance ID rather than its entity ID, in list order. An
            // empty device list yields an empty array.
            for (SmartHomeDevice device : mRequest.getDevices()) {
                entityIds.put(device.getApplianceId());
            }
            requestDataJson.put(APPLIANCE_IDS, entityIds);
            logger.logd("createRequestPayload", "JSON payload : " + requestDataJson.toString());
        } catch (JSONException jsonException) {
            requestDataJson = null;
            logger.logwtf("createRequestPayload", "Failed to create JSON Object to create group: " + jsonException);
        }
        return requestDataJson;
    }

}
