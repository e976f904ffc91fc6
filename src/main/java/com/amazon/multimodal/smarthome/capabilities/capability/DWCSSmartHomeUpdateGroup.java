/*
 * Updates a smart home group's name and member appliances by sending a PUT with a JSON payload to
 * the DWCS group endpoint for that group id. executeQuery prepares a callback, starts a network
 * timer, counts the attempt, builds the payload and passes it to EndpointManager with the default
 * locale. The callback stops the timer, publishes success or failure metrics and forwards an
 * UpdateGroupResponse to the request's callback. If the payload cannot be built, a failure with an
 * empty ErrorInfo goes straight to the request's callback and no network call is made.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.os.SystemClock;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.UpdateGroupRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.UpdateGroupResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates a smart home group over DWCS.
 */
public class DWCSSmartHomeUpdateGroup {
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeUpdateGroup.class.getSimpleName());

    /**
     * Payload keys; APPLIANCE_ID is also the key of the wrapper object built for plain appliance
     * ids.
     */
    private static final String NAME = "name";
    private static final String APPLIANCE_IDS = "applianceIds";
    /**
     * Substrings that mark an appliance id as already carrying device details;
     * createRequestPayload adds such ids without wrapping them.
     */
    private final String DSN = "dsn";
    private final String DEVICE_TYPE = "deviceType";
    private final String APPLIANCE_ID = "applianceId";
    private final UpdateGroupRequest mRequest;
    private final MetricsHelper mMetricsHelper;

    private TimerMetric mTimerMetric;
    /**
     * Ends in a slash, so group id "g1" yields "/api/phoenix/group/g1".
     */
    private static final String dwcsStateUri = "/api/phoenix/group/";

    public DWCSSmartHomeUpdateGroup(final UpdateGroupRequest updateGroupRequest, final MetricsHelper metricsHelper) {
        this.mRequest = updateGroupRequest;
        this.mMetricsHelper = metricsHelper;
    }

    /**
     * Makes an API call to DWCS to update the group and also do related tasks like count metrics and timer metrics.
     */

    public void executeQuery() {
        logger.methodEntry("executeQuery");
        final EndpointManager endpointManager = EndpointManager.getInstance(mRequest.getAppContext());
        // Monotonic uptime, captured before the call and used only to log the elapsed time in
        // onSuccess.
        final long startTime = SystemClock.uptimeMillis();
        final EndpointResponseCallback<Map<String, String>> callback = new EndpointResponseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(final Map<String, String> response) {
                MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);


                mMetricsHelper.publishSuccessMetrics(mRequest.getAppContext(), "DWCSUpdateGroup");
                long endTime = SystemClock.uptimeMillis();
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess Group update time: " + (endTime - startTime));
                // The response map is not inspected; reaching onSuccess counts as a successful
                // update.
                mRequest.getCallback().onSuccess(new UpdateGroupResponse(true));
            }

            @Override
            public void onFailure(final BaseSmartHomeResponse response) {
                MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);

                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSUpdateGroup");
                logger.loge("executeQuery", "EndpointResponseCallback.onFailure");
                final UpdateGroupResponse updateGroupResponse = new UpdateGroupResponse(false);
                updateGroupResponse.setErrorInfo(response.getErrorInfo());
                // Second failure metric, named "DWCSUpdateGroup_" plus the error code's enum name;
                // reading it requires the endpoint to supply an ErrorInfo with an error code.
                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSUpdateGroup_"
                                + updateGroupResponse.getErrorInfo().getErrorCode().name());
                mRequest.getCallback().onFailure(updateGroupResponse);
            }
        };

        // Started before the request so the callback can stop it; mTimerMetric is an instance
        // field, so it refers to the latest executeQuery on this object.
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mRequest.getAppContext(), "MultiModalSmartHome",
                "DWCSUpdateGroup");
        // Send count metrics for number of times an attempt is made to update group over DWCS.
        mMetricsHelper.publishCountMetrics(mRequest.getAppContext(), "DWCSUpdateGroup");
        String uri = dwcsStateUri + mRequest.getGroup().getGroupId();
        logger.logi("executeQuery", "GroupEntityId : " + mRequest.getGroup().getEntityId());
        final JSONObject requestPayload = createRequestPayload();
        // A null payload means createRequestPayload caught a JSONException.
        if (null == requestPayload) {
            logger.loge("executeQuery", "Null payload to API not allowed.");
            MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);
            mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSUpdateGroup");
            BaseSmartHomeResponse response = new BaseSmartHomeResponse();
            response.setIsSuccess(false);
            response.setErrorInfo(new ErrorInfo());
            // This goes directly to the request's callback, not through the local callback, so
            // the error-code failure metric is not published on this path.
            mRequest.getCallback().onFailure(response);
        } else {
            // The result arrives later through callback; methodExit is logged only on this branch.
            endpointManager.putPayloadToEndpoint(new DWCSEndpoint(uri, mRequest.getAppContext()), callback, Locale.getDefault(), requestPayload);
            logger.methodExit("executeQuery");
        }
    }

    /**
     * Creates the json object which will be sent as payload to the API call.
     *
     * @return JSONObject which will be sent as payload to the api call.
     */
    private JSONObject createRequestPayload() {
        // Builds an object with "name" and an "applianceIds" array whose entries are all strings;
        // returns null if org.json throws.
        logger.methodEntry("executeQuery");
        JSONObject updateGroupRequestPayload = new JSONObject();
        final JSONArray jsonArray = new JSONArray();
        try {
            updateGroupRequestPayload.put(NAME, mRequest.getGroup().getName());
            List<String> devicesApplianceId = mRequest.getGroup().getDevicesApplianceId();

            for (int i=0; i<devicesApplianceId.size(); i++) {
                String applianceId = devicesApplianceId.get(i);
                // Ids that contain both "dsn" and "deviceType" are added as they are. Any other id
                // is wrapped as the JSON text of an applianceId object, so "abc" becomes the
                // string {"applianceId":"abc"}, not a nested object.
                if (applianceId.contains(DSN) && applianceId.contains(DEVICE_TYPE))
                    jsonArray.put(applianceId);
                else {
                    final JSONObject applianceIdJsonObj = new JSONObject();
                    applianceIdJsonObj.put(APPLIANCE_ID, applianceId);
                    jsonArray.put(applianceIdJsonObj.toString());
                }
            }
            updateGroupRequestPayload.put(APPLIANCE_IDS, jsonArray);
            logger.logd("executeQuery", "Update group payload: " + updateGroupRequestPayload.toString());
        } catch (JSONException e) {
            logger.logwtf("executeQuery", "Failed to create JSON Object to create group" + e);
            updateGroupRequestPayload = null;
        }
        return updateGroupRequestPayload;
    }
}
