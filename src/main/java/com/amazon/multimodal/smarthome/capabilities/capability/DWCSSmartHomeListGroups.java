/*
 * Fetches the account's device groups from the group endpoint and turns them into SmartHomeGroup
 * entities for the request's callback. executeQuery builds a response callback, registers the
 * applianceGroups parameter, starts a network timer and hands these to EndpointManager. The
 * callback then stops the timer, publishes success or failure metrics and completes the shared
 * ListGroupsResponse. On success, extractGroupsFromPayload parses the JSON array stored under
 * applianceGroups, and any JSONException there becomes a JSONEXCEPTION failure. Each instance
 * holds one request and one response object, so its fields are shared between executeQuery and the
 * callback that runs later.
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
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;
import com.amazon.multimodal.smarthome.commons.request.ListGroupsRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.ListGroupsResponse;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invokes the ListGroups operation.
 */

public class DWCSSmartHomeListGroups {

    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", DWCSSmartHomeListGroups.class.getSimpleName());

    private static String dwcsUri = "/api/phoenix/group/";

    /**
     * Key used both as the requested parameter and as the result map key holding the JSON text of
     * the groups array.
     */
    private static String PARAM_APPLIANCE_GROUPS = "applianceGroups";
    private static String PARAM_NAME = "name";
    /**
     * Read from each group object: groupId names the group, and applianceIds holds the array of
     * device ids in it.
     */
    private static String PARAM_GROUPID = "groupId";
    private static String PARAM_APPLIANCEIDS = "applianceIds";

    private ListGroupsRequest mRequest;
    private ListGroupsResponse mResponse;
    /**
     * Replaced, not appended to, by each successful parse.
     */
    private List<BaseSmartHomeEntity> mGroups = new ArrayList<BaseSmartHomeEntity>();
    /**
     * Parameter names sent to the endpoint; because it is a Set, repeated executeQuery calls keep
     * a single applianceGroups entry.
     */
    private final Set<String> paramSet = new HashSet<String>();

    // The metric that records latency of the list groups query.
    private TimerMetric mTimerMetric;

    private final MetricsHelper mMetricsHelper;

    private Context mAppContext;

    /**
     * Constructor for ListGroups Capability
     * @param request
     */
    public DWCSSmartHomeListGroups(BaseSmartHomeRequest request, MetricsHelper metricsHelper) {
        // The cast requires a ListGroupsRequest; any other request type throws ClassCastException
        // here.
        mRequest = (ListGroupsRequest) request;
        mAppContext = request.getAppContext();
        // One response object per instance, filled in by whichever callback path runs.
        mResponse = new ListGroupsResponse();
        mMetricsHelper = metricsHelper;
    }

    /**
     * executes the event query and do "onSuccess" or "onFailure" callbacks
     */
    public void executeQuery() {

        logger.methodEntry("executeQuery");

        EndpointManager endpointManager = EndpointManager.getInstance(mAppContext);

        final EndpointResponseCallback<Map<String, String>> responseCallback = new EndpointResponseCallback<Map<String, String>>() {

            @Override
            // ListGroups Success Handler.
            public void onSuccess(Map<String, String> response) {

                // The timer is stopped before parsing, so the recorded latency covers the network
                // call but not the JSON work below.
                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);

                if (response != null) {

                    // If successful, parse and get list of all device groups and return them in
                    // response.
                    try {
                        // Parse failures are caught so that a malformed payload reaches the caller
                        // through onFailure with a JSONEXCEPTION code rather than as a thrown
                        // exception.
                        mGroups = extractGroupsFromPayload(response);
                    } catch (JSONException e) {
                        mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSListGroups");
                        logger.logwtf("executeQuery", "Exception occurred while parsing JSON. "
                                + e);
                        ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
                        mResponse.setIsSuccess(false);
                        mResponse.setErrorInfo(errorInfo);
                        mRequest.getCallback()
                                .onFailure(mResponse);
                        return;
                    }
                    logger.logi("executeQuery", "EndpointResponseCallback.onSuccess(): Groups count:"
                                    + mGroups.size());

                    // Publish a success metric.
                    mMetricsHelper.publishSuccessMetrics(mRequest.getAppContext(), "DWCSListGroups");

                    // Groups with a blank name or id were dropped during parsing, so this list can
                    // be shorter than the payload's array, or empty.
                    mResponse.setGroups(mGroups);
                    mResponse.setIsSuccess(true);
                    mRequest.getCallback()
                            .onSuccess(mResponse);
                } else {
                    mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSListGroups");
                    // A null map is treated as a failure, and the default ErrorInfo supplies the
                    // error code that is logged.
                    mResponse.setErrorInfo(new ErrorInfo());
                    logger.loge("executeQuery", "EndpointResponseCallback.onSuccess(): Failed with ErrorCode: "
                            + mResponse.getErrorInfo().getErrorCode().name());
                    mResponse.setIsSuccess(false);
                    mRequest.getCallback()
                            .onFailure(mResponse);
                }
            }

            // ListGroups failure handler.
            public void onFailure(BaseSmartHomeResponse response) {

                MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);

                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSListGroups");

                logger.loge("executeQuery", "EndpointResponseCallback.onFailure()");

                ErrorInfo errorInfo;
                // Falls back to a fresh ErrorInfo when the endpoint gave no response or no error
                // info, so the code below is read from that default.
                if (response != null && response.getErrorInfo() != null) {
                    errorInfo = response.getErrorInfo();
                } else {
                    errorInfo = new ErrorInfo();
                }

                // A second, suffixed metric follows the generic one, for example DWCSListGroups_
                // followed by the error code's enum name.
                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSListGroups" + "_" + errorInfo.getErrorCode().name());

                logger.loge("executeQuery", "EndpointResponseCallback.onFailure(): Failed with ErrorCode: "
                        + errorInfo.getErrorCode().name());

                mResponse.setErrorInfo(errorInfo);
                mRequest.getCallback()
                        .onFailure(mResponse);
            }
        };

        // Passed to getResponseFromEndpoint as the set of requested parameters;
        // extractGroupsFromPayload reads the same key from the result map.
        paramSet.add(PARAM_APPLIANCE_GROUPS);

        // Must be assigned before the request is issued, because the callback reads mTimerMetric
        // when it runs in order to stop it.
        mTimerMetric =  MetricsUtils.startNetworkTimerMetric(mAppContext, "MultiModalSmartHome",
                "DWCSListGroups");

        logger.logi("executeQuery", "Fetching list of groups from user account");
        mMetricsHelper.publishCountMetrics(mRequest.getAppContext(), "DWCSListGroups");
        // executeQuery returns nothing; the caller's callback is reached only through
        // responseCallback.
        endpointManager.getResponseFromEndpoint(new DWCSEndpoint(dwcsUri, mAppContext), responseCallback, paramSet, null);

        logger.methodExit("executeQuery");
    }


    /**
     * Generate JSON object, then generate list of all groups registered in user account after successful ListGroups call.
     *
     * @param payload Successful query response
     * @return List of all groups.
     * @throws JSONException
     */
    private List<BaseSmartHomeEntity> extractGroupsFromPayload(Map<String, String> payload) throws JSONException {

        BaseSmartHomeEntity smartHomeGroup;
        logger.methodEntry("extractGroupsFromPayload");

        //Generate response JSON object
        List<BaseSmartHomeEntity> groups = new ArrayList<BaseSmartHomeEntity>();
        // The value under applianceGroups is JSON text parsed as an array; text that is not a JSON
        // array throws JSONException.
        JSONArray dataArray = new JSONArray(payload.get(PARAM_APPLIANCE_GROUPS));
        JSONObject obj;

        for (int i = 0; i < dataArray.length(); i++) {
            obj = dataArray.getJSONObject(i);
            // optString returns an empty string when groupId is absent, so a group without that
            // key is logged here and then skipped by the blank check below.
            logger.logi("extractGroupsFromPayload", "Group identified: "
                    + EntityUtils.getGroupEntityId(obj
                    .optString(PARAM_GROUPID)));

            String groupName = obj.optString(PARAM_NAME);
            String groupId = obj.optString(PARAM_GROUPID);

            // Example: {"name":"Kitchen","groupId":""} is logged and skipped, and the loop moves
            // on to the next element.
            if (StringUtils.isBlank(groupName) || StringUtils.isBlank(groupId)) {
                logger.loge("extractGroupsFromPayload", "Either Group Name or GroupId is empty, skipping group");
                continue;
            } else {
                smartHomeGroup = new SmartHomeGroup();
                smartHomeGroup.setName(groupName);
                ((SmartHomeGroup) smartHomeGroup).setGroupId(groupId);

                // applianceIds is required: if the key is missing, get throws JSONException for
                // the whole payload.
                JSONArray groupApplianceIds = (JSONArray) obj.get(PARAM_APPLIANCEIDS);

                for (int j = 0; j < groupApplianceIds.length(); j++) {
                    // Blank entries are skipped, so ["a","","b"] adds two appliance ids to the
                    // group.
                    String applianceId = groupApplianceIds.optString(j);
                    if (StringUtils.isBlank(applianceId)) {
                        logger.loge("extractGroupsFromPayload", "Empty Device ApplianceID received. Skipping");
                    } else {
                        ((SmartHomeGroup) smartHomeGroup).addDeviceApplianceId(applianceId);
                    }
                }

                // Groups keep the order of the payload array.
                groups.add(smartHomeGroup);
            }
        }
        logger.methodExit("extractGroupsFromPayload");
        return groups;
    }
}
