/*
 * Fetches the current state of the request's appliances: the constructor records every requested
 * appliance id in a GetStateResponse, and executeQuery turns the appliance list into a JSON
 * "stateRequests" payload and posts it through EndpointManager. The callback parses the returned
 * "deviceStates" and "errors" lists into that same response object and hands it to the request's
 * callback, or reports failure with an ErrorInfo. An empty appliance list returns a new empty
 * response at once with no network call or metrics. Metric timing works as in the other capability
 * classes: started before posting and stopped in whichever callback branch runs.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapabilityFactory;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.GetStateRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.getstate.GetStateResponse;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the state of one or more appliances from DWCS. The DWCS GetState API takes a list of
 * applianceIds and returns with response of all the appliances queried.
 */
public class DWCSSmartHomeGetState {

    /**
     * Shared by all instances; every log line here is tagged with the class's simple name.
     */
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeGetState.class.getSimpleName());

    /**
     * Entity type sent for entries whose id resolves to a group through
     * EntityUtils.getGroupEntityId.
     */
    private static final String GROUP = "GROUP";

    /**
     * Fixed path for every state query; the appliances to look up travel in the POST body, not the
     * URI.
     */
    private static String mDWCSUri ="/api/phoenix/state";

    private Context mAppContext;

    /**
     * Created and pre-filled in the constructor; parsing later adds states and errors to this same
     * object.
     */
    private GetStateResponse mResponse;

    private GetStateRequest mRequest;

    /**
     * Started in executeQuery just before posting and stopped in both callback branches.
     */
    private TimerMetric mTimerMetric;

    private final MetricsHelper mMetricsHelper;

    // Various parameters used in forming the request
    private static final String REQUEST_PARAM_ENTITY_ID = "entityId";
    /**
     * Each "stateRequests" element is an object with the entityId and entityType keys, e.g.
     * {"entityId":"a1","entityType":"LIGHT"}.
     */
    private static final String REQUEST_PARAM_ENTITY_TYPE = "entityType";
    private static final String REQUEST_PARAM_STATE_REQUESTS = "stateRequests";
    private static final String REQUEST_PARAM_PROPERTIES = "properties";

    // Public constructor
    public DWCSSmartHomeGetState(GetStateRequest request, MetricsHelper metricsHelper) {
        mRequest = request;
        // Must exist before setResponseRequestedIds runs, since that method writes into it.
        mResponse = new GetStateResponse();
        mAppContext = request.getAppContext();
        mMetricsHelper = metricsHelper;

        // Populate Response with the applianceIds requested.
        setResponseRequestedIds();
    }


    //set Response payload with the requested applianceIds
    private void setResponseRequestedIds() {
        // Ids are recorded as given, including empty ones or ones that createRequestPayload later
        // leaves out of the payload.
        List<GetStateRequest.ApplianceTuple> requestedAppliances = mRequest.getApplianceList();

        for(GetStateRequest.ApplianceTuple requestedAppliance : requestedAppliances){
            mResponse.addRequestedAppliance(requestedAppliance.getApplianceId());
        }
    }

    /**
     * Executes a request to get state of the applianceIds from DWCS.
     */
    public void executeQuery() {
        final EndpointResponseCallback<Map<String, Object>> responseCallback =
            new EndpointResponseCallback<Map<String, Object>>() {

                @Override
                public void onSuccess(Map<String, Object> response){
                    // Logs the whole response map at debug level before any parsing.
                    logger.logd("execute", "onSuccess() Response:" + response.toString());
                    // a valid response has been returned, stop the network metric
                    MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                    try {
                        // Returns mResponse itself after filling it, so the requested ids recorded
                        // in the constructor stay in the result.
                        mResponse = parseGetStateResponseJSON(response);
                        mMetricsHelper.publishSuccessMetrics(mRequest.getAppContext(), "DWCSSmartHomeGetState");
                        mResponse.setIsSuccess(true);
                        mRequest.getCallback().onSuccess(mResponse);
                    } catch (Exception e){
                        // an invalid response has been received, add a generic failure metric
                        mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSSmartHomeGetState");
                        logger.loge("execute", "Exception while parsing GetStateRequest response", e);
                        // States added before the exception stay in mResponse, since parsing
                        // writes into it in place; only the ErrorInfo and the flag mark the
                        // failure.
                        mResponse.setErrorInfo(new ErrorInfo());
                        mResponse.setIsSuccess(false);
                        mRequest.getCallback().onFailure(mResponse);
                    }
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    logger.loge("execute", "onFailure() Response");
                    MetricsUtils.stopTimerMetric(mAppContext, mTimerMetric);
                    // an exception has been returned, add a generic failure metric
                    mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSSmartHomeGetState");
                    // Keeps the endpoint's or payload builder's error; otherwise a blank ErrorInfo
                    // is set so the error-code lines below have an object to read.
                    if (response != null && response.getErrorInfo() != null) {
                        mResponse.setErrorInfo(response.getErrorInfo());
                    } else {
                        // GetState response should always contain some ErrorInfo.
                        mResponse.setErrorInfo(new ErrorInfo());
                        logger.logwtf("execute", "Either response is null or ErrorInfo is null");
                    }
                    logger.loge("execute", "onFailure(): GetStateRequest failed with error code: " + mResponse.getErrorInfo().getErrorCode());
                    // A second failure metric carries the error code, e.g.
                    // "DWCSSmartHomeGetState_JSONEXCEPTION" when the payload could not be built.
                    mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSSmartHomeGetState_" +
                            mResponse.getErrorInfo().getErrorCode().name());
                    mResponse.setIsSuccess(false);
                    mRequest.getCallback().onFailure(mResponse);
                }
        };

        // With nothing to query, the caller gets a new response with no requested ids, and no
        // timer or count metric is recorded.
        if(mRequest.getApplianceList().size() == 0 ){
            mRequest.getCallback().onSuccess(new GetStateResponse());
            return;
        }

        try {
            // Built before the timer starts, so a payload error publishes failure metrics without
            // a network count.
            JSONObject requestPayload = createRequestPayload();

            // start the network metric and send the request
            mTimerMetric = MetricsUtils.startNetworkTimerMetric(mAppContext, "MultiModalSmartHome", "DWCSSmartHomeGetState");
            mMetricsHelper.publishCountMetrics(mRequest.getAppContext(), "DWCSSmartHomeGetState");
            EndpointManager.getInstance(mRequest.getAppContext()).postPayloadToEndpoint(
                    new DWCSEndpoint(mDWCSUri, mAppContext),
                    responseCallback,
                    Locale.getDefault(),
                    requestPayload);
        } catch (Exception e) {
            // Any failure while building or posting, including the RuntimeException from
            // createRequestPayload, is reported as JSONEXCEPTION through the normal failure
            // branch.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse errorResponse = new BaseSmartHomeResponse();
            errorResponse.setErrorInfo(errorInfo);
            errorResponse.setIsSuccess(false);
            responseCallback.onFailure(errorResponse);
        }
    }

    //Create JSON Payload for payload
    private JSONObject createRequestPayload() {
        // Returns {"stateRequests":[...]}; if every entry is skipped the array is empty and still
        // posted.
        JSONObject requestPayload = new JSONObject();
        try{
            JSONArray stateRequests = new JSONArray();
            for(GetStateRequest.ApplianceTuple applianceId : mRequest.getApplianceList()) {
                // Currently, the DWCS expects an applianceID and an applianceType.
                if(StringUtils.isEmpty(applianceId.getApplianceId())){
                    logger.logwtf("createRequestPayload", "Empty ApplianceID is provided. ApplianceType:" + applianceId.getApplianceType());
                    continue;
                }
                // Entries without a type are skipped unless the group-id lookup succeeds, in which
                // case the group id is requested with the group type.
                if(StringUtils.isEmpty(applianceId.getApplianceType())){
                    // For an entry such as id "a1" with an empty type, a lookup result "g1" yields
                    // {"entityId":"g1","entityType":"GROUP"}; an empty lookup result drops the
                    // entry.
                    String entityId = EntityUtils.getGroupEntityId(applianceId.getApplianceId());
                    if(StringUtils.isEmpty(entityId)){
                        logger.logwtf("createRequestPayload","Empty ApplianceType for applianceId/entityId : " + applianceId.getApplianceId());
                        continue;
                    } else {
                        logger.logwtf("createRequestPayload", "Empty ApplianceType for applianceId/entityId : "+ entityId);
                        JSONObject groupPayload = new JSONObject();
                        groupPayload.put(REQUEST_PARAM_ENTITY_ID, entityId);
                        groupPayload.put(REQUEST_PARAM_ENTITY_TYPE, GROUP);
                        stateRequests.put(groupPayload);
                        continue;
                    }
                }

                JSONObject appliancePayload = new JSONObject();
                appliancePayload.put(REQUEST_PARAM_ENTITY_ID, applianceId.getApplianceId());
                appliancePayload.put(REQUEST_PARAM_ENTITY_TYPE, applianceId.getApplianceType());
                stateRequests.put(appliancePayload);
            }

            requestPayload.put(REQUEST_PARAM_STATE_REQUESTS, stateRequests);
            return requestPayload;
        } catch (Exception e) {
            logger.logwtf("createRequestPayload","Exception while creating request payload"+ e);
            // Rethrown unchecked so the caller's catch turns it into a failure callback.
            throw new RuntimeException("Exception while creating request payload", e);
        }
    }

    // parsing JSONObject data response and update with state.
    private GetStateResponse parseGetStateResponseJSON(Map<String, Object> networkResponse) throws JSONException {
        final String methodName = "parseGetStateResponseJSON";
        logger.methodEntry(methodName);
        // Guards so the method always has a response to fill; normally this is the instance built
        // in the constructor.
        if (mResponse == null) {
            mResponse = new GetStateResponse();
        }
        GetStateResponse response = mResponse;

        // Expects a list of maps, each holding an "entity" map and a "capabilityStates" list of
        // JSON strings.
        ArrayList<Map<String, Object>> deviceStates = (ArrayList)networkResponse.get("deviceStates");
        logger.logi(methodName, "deviceStates size: " + deviceStates.size());
        for (int i = 0;  i < deviceStates.size(); ++i) {
            Map<String, Object> deviceStateMap = deviceStates.get(i);
            Map<String, Object> entityMap = (Map)deviceStateMap.get("entity");
            ArrayList deviceCapabilityMap = (ArrayList)deviceStateMap.get("capabilityStates");

            // A fresh list per entity, so capabilities never leak between entities.
            List<SmartHomeEntityCapability> capabilityList = new ArrayList<>();
            logger.logi(methodName, "Extracting state for entityId: " + entityMap.get("entityId"));
            for(int j = 0; j < deviceCapabilityMap.size(); ++j){
                // Each capability is parsed in its own try, so one bad entry is logged and dropped
                // while the entity's other capabilities are kept.
                try {
                    String capabilityState = (String)deviceCapabilityMap.get(j);
                    SmartHomeEntityCapability capability = parseCapabilityStateJSON(new JSONObject(capabilityState));
                    if (capability != null) {
                        capabilityList.add(capability);
                    } else {
                        logger.loge(methodName, "parseCapability returned null. Capability not supported.");
                    }
                } catch (Exception e) {
                    logger.logwtf(methodName, "Exception while extracting state for EntityId: " + entityMap.get("entityId") + ". " + "Exception: " + e);
                }
            }
            // Added even when no capability parsed, giving the entity an empty capability list.
            response.addDeviceState((String)entityMap.get("entityId"), capabilityList);
        }

        // Errors are keyed by the entity id inside each error's "entity" map.
        ArrayList<Map<String, Object>> deviceStatesErrorArray = (ArrayList)networkResponse.get("errors");
        logger.logd(methodName, "Errors: " + ((ArrayList)networkResponse.get("errors")).toString());
        logger.logi(methodName, "deviceState errors size: " + deviceStatesErrorArray.size());
        for (int i = 0; i < deviceStatesErrorArray.size(); ++i) {
            Map<String, Object> errorMap = deviceStatesErrorArray.get(i);
            // An exception from parseGetDeviceStateErrorJSON is not caught per item, so one
            // malformed error fails the whole response.
            response.addDeviecStateError(((Map)errorMap.get("entity")).get("entityId").toString(),
                parseGetDeviceStateErrorJSON(errorMap));
        }
        logger.methodExit(methodName);
        return response;
    }

    // parsing Capability state response from DWCS and update with state.
    private SmartHomeEntityCapability parseCapabilityStateJSON(JSONObject capabilityJSON) {
        final String methodName = "parseCapabilityStateJSON";
        logger.logd(methodName, "capabilityJSON: " + capabilityJSON.toString());
        SmartHomeEntityCapability capability = null;
        try {
            // namespace, name and value are required; a missing one throws JSONException, which is
            // rethrown below and drops this capability only.
            String namespace = capabilityJSON.get("namespace").toString();
            String name = capabilityJSON.getString("name");
            String value = capabilityJSON.get("value").toString();

            // A null from the factory means the namespace and name pair is unsupported, and null
            // is returned to the caller, which logs and skips it.
            capability = SmartHomeEntityCapabilityFactory.Create(namespace, name);
            if (capability != null) {
                capability.setNamespace(namespace);
                capability.setName(name);
                try {
                    // The optional fields are read in order and the first missing one skips the
                    // rest, e.g. a missing "deepQuery" also leaves timeOfStateChange unset.
                    capability.setTimeOfSample(capabilityJSON.getString("timeOfSample"));
                    capability.setUncertaintyInMilliseconds(capabilityJSON.getLong("uncertaintyInMilliseconds"));
                    capability.setIsDeepQuery(capabilityJSON.getBoolean("deepQuery"));
                    capability.setTimeOfStateChange(capabilityJSON.getString("timeOfStateChange"));
                } catch (JSONException exception) {
                    logger.logw(methodName, "JSONException while parsing JSON response for non-mandatory attributes: " + exception.toString());
                }
                // The value is passed as text, so an object value reaches the factory as its JSON
                // string.
                capability = SmartHomeEntityCapabilityFactory.Update(capability, value);
                logger.logi(methodName, "Capability: Name" + capability.getName() + " NameSpace:" + capability.getNameSpace());
                logger.logd(methodName, "Capability state object: " + capability.toString());
            }
        } catch (JSONException exception) {
            logger.logwtf(methodName, "JSONException while parsing JSON response: " + exception);
            throw new RuntimeException("JSONException while parsing JSON response: ", exception);
        }
        return capability;
    }

    // parsing EntityError response from DWCS and update with error code, message and data
    private EntityErrorInfo parseGetDeviceStateErrorJSON(Map<String, Object> errorMap)  {
        final String methodName = "parseGetDeviceStateErrorJSON";
        logger.methodEntry(methodName);
        EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
        try {
            // code, message and data are all required; a missing key causes a null dereference
            // that is wrapped and rethrown.
            entityErrorInfo.setCode(errorMap.get("code").toString());
            entityErrorInfo.setMessage(errorMap.get("message").toString());
            entityErrorInfo.setData(errorMap.get("data").toString());
            logger.logd(methodName, "entityErrorInfo: " + entityErrorInfo.toString());
        } catch (Exception e) {
            logger.logwtf(methodName, "Exception while parsing JSON response." + e);
            throw new RuntimeException("Exception while parsing JSON response", e);
        }
        return entityErrorInfo;
    }
}
