/*
 * Changes the power state of every endpoint in a smart home group by sending one JSON control
 * request for the whole group to a state endpoint, then turns the asynchronous reply into a
 * PowerStateChangeGroupResponse passed to the request's own callback. executeQuery builds the
 * reply callback, starts a network timer and count metric, builds the payload with
 * createControlRequest, and then either fails at once or hands the payload to EndpointManager. On
 * a parsed reply, handleResponseError reads an "errors" list to decide between success and failure
 * and records an error code for each entity. mResponse and mTimerMetric are instance fields
 * written per query, so a second executeQuery before the first reply arrives would overwrite them.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.PowerStateChangeGroupRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.PowerStateChangeGroupResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The capability adapter which controls power state on all endpoints
 * within the SmartHomeGroup
 */
public class DWCSSmartHomeGroupPowerState {
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ", DWCSSmartHomeGroupPowerState.class.getSimpleName());

    /**
     * Publishes count, success and failure metrics under "DWCSGroupPowerState", or under that name
     * with an error code appended.
     */
    private final MetricsHelper mMetricsHelper;
    private static final String CONTROL_REQUESTS = "controlRequests";
    private static final String ENTITY_ID = "entityId";
    private static final String ENTITY_TYPE = "entityType";
    private static final String PARAMETERS = "parameters";
    private static final String ACTION = "action";
    private static final String GROUP_TYPE = "GROUP";
    /**
     * Relative path handed to each new DWCSEndpoint; it is static and not final, so every instance
     * shares one value.
     */
    private static String dwcsStateUri = "/api/phoenix/state";
    /**
     * Request, context, group and requested state are copied from the request once in the
     * constructor and only read afterwards.
     */
    private PowerStateChangeGroupRequest mRequest;
    private Context mContext;
    private SmartHomeGroup mSmartHomeGroup;
    /**
     * Rebuilt from scratch in each callback branch, so it never carries results from an earlier
     * reply.
     */
    private PowerStateChangeGroupResponse mResponse;
    private String mRequestedState;
    /**
     * Started in executeQuery before the payload is built and stopped in both callback branches,
     * including the local failure path.
     */
    private TimerMetric mTimerMetric;

    /**
     * Constructor for {@link DWCSSmartHomeGroupPowerState}
     *
     * @param theRequest the {@link PowerStateChangeGroupRequest} request object
     */
    public DWCSSmartHomeGroupPowerState(final PowerStateChangeGroupRequest theRequest, final MetricsHelper metricsHelper) {
        mRequest = theRequest;
        mContext = theRequest.getAppContext();
        mSmartHomeGroup = theRequest.getSmartHomeGroup();
        // The group must be non-null here because its entity id is read immediately for logging.
        logger.methodEntry("DWCSSmartHomeGroupPowerState", "GroupEntityId : " + mSmartHomeGroup.getEntityId());
        // Copied verbatim into the "action" parameter of the payload.
        mRequestedState = theRequest.getRequestedState();
        mMetricsHelper = metricsHelper;
    }

    /**
     * Executes query by sending put request to endpoint manager
     */
    public void executeQuery() {
        logger.methodEntry("executeQuery");
        EndpointManager endpointManager = EndpointManager.getInstance(mContext);

        // Create an EndpointResponseCallback
        EndpointResponseCallback theCallback = new EndpointResponseCallback<Map<String, Object>>() {
            /**
             * Callback invoked when the response has been successfully parsed
             *
             * @param response - the parsed response map
             */
            @Override
            public void onSuccess(final Map<String, Object> response) {
                logger.logi("executeQuery", "EndpointResponseCallback.onSuccess()- GroupEntityId: " +
                        mRequest.getSmartHomeGroup().getEntityId());
                // onSuccess only means the reply was parsed, so the timer stops and a success
                // metric is published even when the body later proves to contain per-entity
                // errors.
                MetricsUtils.stopTimerMetric(mContext, mTimerMetric);
                mMetricsHelper.publishSuccessMetrics(mRequest.getAppContext(),
                                                     "DWCSGroupPowerState");

                // Must be created before handleResponseError runs, because that method writes the
                // error map and error info into it.
                mResponse = new PowerStateChangeGroupResponse();
                boolean isError = handleResponseError(response);
                if (isError) {
                    mResponse.setIsSuccess(false);
                    mRequest.getCallback().onFailure(mResponse);
                } else {
                    mResponse.setIsSuccess(true);
                    mRequest.getCallback().onSuccess(mResponse);
                }
            }

            /**
             * Callback invoked when the request has failed
             *
             * @param response -{@link BaseSmartHomeResponse}
             */
            @Override
            public void onFailure(final BaseSmartHomeResponse response) {
                logger.loge("executeQuery", "EndpointResponseCallback.onFailure()- GroupEntityId: " +
                        mRequest.getSmartHomeGroup().getEntityId());
                MetricsUtils.stopTimerMetric(mContext, mTimerMetric);
                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(),
                                                     "DWCSGroupPowerState");
                ErrorInfo errorInfo;
                // When the reply has no ErrorInfo, a fresh one is used instead so the metric below
                // and the caller still receive an error object.
                if (response != null && response.getErrorInfo() != null) {
                    errorInfo = response.getErrorInfo();
                    logger.loge("executeQuery", "EndpointResponseCallback.onFailure(): Failed with ErrorCode: " + errorInfo.getErrorCode().name());
                } else {
                    errorInfo = new ErrorInfo();
                    logger.logwtf("executeQuery", "Either response is null or ErrorInfo is null in response");
                }
                // This code-specific failure metric is published in addition to the generic one
                // above, so one failure counts under two names.
                mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(),
                                                     "DWCSGroupPowerState_" + errorInfo.getErrorCode().name());
                mResponse = new PowerStateChangeGroupResponse();
                mResponse.setIsSuccess(false);
                mResponse.setErrorInfo(errorInfo);

                mRequest.getCallback().onFailure(mResponse);
            }
        };
        // Started before the payload is built so that the local JSON failure path, which also goes
        // through onFailure, stops it too.
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(mContext, "MultiModalSmartHome", "DWCSGroupPowerState");
        mMetricsHelper.publishCountMetrics(mRequest.getAppContext(), "DWCSGroupPowerState");

        JSONObject request = createControlRequest();
        // Null means createControlRequest hit a JSONException; no network call is made and the
        // caller's onFailure runs synchronously, before executeQuery returns, with error code
        // JSONEXCEPTION.
        if (request == null) {
            // Create an error response
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse response = new BaseSmartHomeResponse();
            response.setErrorInfo(errorInfo);
            response.setIsSuccess(false);

            //set the response from here
            theCallback.onFailure(response);
            logger.loge("executeQuery", "Failed to form payload to control group.");
        } else {
            logger.logd("executeQuery", "Group Power State request: " +  request.toString());
            // Send put request to the endpoint manager.
            DWCSEndpoint endpoint = new DWCSEndpoint(dwcsStateUri, mRequest.getAppContext());
            // Sends the payload with the default locale; the outcome comes back later through
            // theCallback.
            endpointManager.putPayloadToEndpoint(endpoint, theCallback, Locale.getDefault(), request);
        }
        logger.methodExit("executeQuery");
    }

    /**
     * Response error handling method
     *
     * @param response - Payload which contains error
     * @return boolean - Returns true if errors are present in the response
     */
    private boolean handleResponseError(final Map<String, Object> response) {
        logger.methodEntry("handleResponseError");
        final String ENTITY = "entity";
        final String ERROR_CODE = "code";
        // The "errors" value is cast unchecked to a list of maps, each expected to hold a "code"
        // string and an "entity" map containing "entityId".
        ArrayList<Map<String, Object>> controlResponses = (ArrayList<Map<String, Object>>) response.get("errors");
        String errorCode;
        ErrorInfo errorInfo;
        boolean isError = false;
        // A missing or empty list counts as success and leaves mResponse without error info.
        if (controlResponses != null && !controlResponses.isEmpty()) {
            errorInfo = new ErrorInfo();
            Map<String, EntityErrorInfo> entityErrorInfoMap = new HashMap<>();
            for (Map<String, Object> controlResponse : controlResponses) {
                // Entries without "code" are skipped, yet the result is still an error because any
                // non-empty list sets isError.
                if (controlResponse.containsKey(ERROR_CODE)) {
                    String entityId = (String) ((Map<String, Object>) controlResponse.get(ENTITY)).get(ENTITY_ID);
                    errorCode = (String) controlResponse.get(ERROR_CODE);
                    mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(),
                                                         "DWCSGroupPowerState_" + errorCode);
                    logger.logi("handleResponseError", "Response ErrorCode " + errorCode);
                    // Device-level unreachable codes become their group variants and other strings
                    // go through getErrorCodeFromErrorString. Each coded entry overwrites the
                    // code, so the last one decides the overall code. Example: errors
                    // [{code:"BRIDGE_UNREACHABLE", entity:{entityId:"e1"}}] gives
                    // GROUP_BRIDGE_UNREACHABLE overall and maps e1 to "BRIDGE_UNREACHABLE".
                    if (errorCode.equals(ErrorInfo.ErrorCode.BRIDGE_UNREACHABLE.name())) {
                        errorInfo.setErrorCode(ErrorInfo.ErrorCode.GROUP_BRIDGE_UNREACHABLE);
                    } else if (errorCode.equals(ErrorInfo.ErrorCode.ENDPOINT_UNREACHABLE.name())) {
                        errorInfo.setErrorCode(ErrorInfo.ErrorCode.GROUP_ENDPOINT_UNREACHABLE);
                    } else {
                        errorInfo.setErrorCode(ErrorInfo.getErrorCodeFromErrorString(errorCode));
                    }
                    EntityErrorInfo entityErrorInfo = new EntityErrorInfo();
                    // The per-entity map keeps the raw code string from the reply, not the mapped
                    // group code.
                    entityErrorInfo.setCode(errorCode);
                    // Keyed by entity id, so duplicate ids keep only the last entry's code.
                    entityErrorInfoMap.put(entityId, entityErrorInfo);
                }
            }
            isError = true;
            mResponse.setErrorInfoMap(entityErrorInfoMap);
            mResponse.setErrorInfo(errorInfo);
            logger.methodExit("handleResponseError", String.format("Return: %s, ErrorCode:%s",
                    String.valueOf(isError) , errorInfo.getErrorCode()));
        } else {
            logger.methodExit("handleResponseError", String.valueOf(isError));
        }
        return isError;
    }

    /**
     * Sets the control parameters to DWCS payload and get control request
     *
     * @return JSONObject
     */
    private JSONObject createControlRequest() {
        logger.methodEntry("createControlRequest");
        // Stays null if any put throws, which executeQuery treats as a payload failure.
        JSONObject payload = null;
        try {
            // Construct the action parameter JSON
            JSONObject action = new JSONObject();
            action.put(ACTION, mRequestedState);

            // Builds
            // {"controlRequests":[{"entityId":id,"entityType":"GROUP","parameters":{"action":state}}]},
            // one entry targeting the whole group rather than its individual endpoints.
            JSONObject entity = new JSONObject();
            entity.put(ENTITY_ID, mSmartHomeGroup.getEntityId());
            entity.put(ENTITY_TYPE, GROUP_TYPE);
            entity.put(PARAMETERS, action);

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(entity);

            // Wrap the control requests in the payload object
            payload = new JSONObject();
            payload.put(CONTROL_REQUESTS, jsonArray);
            logger.methodExit("createControlRequest", jsonArray.toString());
        } catch (JSONException e) {
            logger.logwtf("createControlRequest", "JSONException: Failed to create control request: " + e.toString());
        }
        return payload;
    }
}
