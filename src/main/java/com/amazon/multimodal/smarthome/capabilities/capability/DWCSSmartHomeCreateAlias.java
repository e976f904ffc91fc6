/*
 * Renames one smart home device by posting an alias create/update request and forwards the result
 * through the request's callback. executeQuery records a wall-clock start time, starts a network
 * timer, builds a flat JSON body from the request's entity ID, friendly name and alias ID, and
 * posts it through EndpointManager. Both callback branches stop the timer, publish metrics and
 * pass on a new CreateOrUpdateAliasResponse stamped with the start time. The success branch never
 * inspects the reply body. A body that cannot be built goes straight to the failure branch with a
 * JSONEXCEPTION code.
 */
package com.amazon.multimodal.smarthome.capabilities.capability;

import com.amazon.multimodal.smarthome.capabilities.endpoint.DWCSEndpoint;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager;
import com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointResponseCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.MetricsHelper;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.request.CreateOrUpdateAliasRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.CreateOrUpdateAliasResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component which renames the smart home device name given the entity ID.
 * This implementation creates an alias for the device using the entity ID. The
 * actual request is made through an EndPoint.
 */
public class DWCSSmartHomeCreateAlias {

    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            DWCSSmartHomeCreateAlias.class.getSimpleName());

    CreateOrUpdateAliasRequest mRequest;
    CreateOrUpdateAliasResponse mResponse;
    /**
     * Wall-clock start of the latest executeQuery, set before the request goes out. The success
     * branch logs the elapsed time from it, and both responses carry it.
     */
    long mStartTime;
    private static final String dwcsUri = "/api/phoenix/alias";
    private TimerMetric mTimerMetric;
    /**
     * These public keys name the four fields of the JSON body built by createRenameRequest.
     */
    public static final String TARGET_ENTITY_ID = "targetEntityId";
    public static final String TARGET_ENTITY_TYPE = "targetEntityType";
    public static final String FRIENDLY_NAME = "friendlyName";
    public static final String ALIAS_ID = "aliasId";
    private final MetricsHelper mMetricsHelper;

    public DWCSSmartHomeCreateAlias(CreateOrUpdateAliasRequest req, MetricsHelper metricsHelper) {
        mRequest = req;
        mMetricsHelper = metricsHelper;
    }

    /**
     * Implementation method for renaming the device. Internally this creates an
     * alias with the entity ID as the parameter.
     */
    public void executeQuery() {

        logger.methodEntry("executeQuery");

        EndpointManager epMngr = EndpointManager.getInstance(mRequest.getAppContext());
        EndpointResponseCallback<Map<String, Object>> epResponseCallback =
                new EndpointResponseCallback<Map<String, Object>>() {

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // Stopping the timer first keeps parsing and callback work out of the
                        // measured network time.
                        MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);
                        mMetricsHelper.publishSuccessMetrics(mRequest.getAppContext(),  "DWCSCreateAlias");

                        long endTime = System.currentTimeMillis();
                        logger.logi("executeQuery", "EndpointResponseCallback.onSuccess() - alias time: "
                                + (endTime-mStartTime));
                        // Success is reported from the transport result alone; nothing in the
                        // reply map is read.
                        mResponse = new CreateOrUpdateAliasResponse();
                        mResponse.setIsSuccess(true);
                        mResponse.setRequestStartTime(mStartTime);
                        mRequest.getCallback().onSuccess(mResponse);
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse response) {
                        MetricsUtils.stopTimerMetric(mRequest.getAppContext(), mTimerMetric);

                        mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), "DWCSCreateAlias");

                        mResponse = new CreateOrUpdateAliasResponse();
                        logger.loge("executeQuery", "onFailure() : " + mRequest.getEntityId());
                        mResponse.setIsSuccess(false);
                        mResponse.setRequestStartTime(mStartTime);
                        // The failure response takes the ErrorInfo from the endpoint's response.
                        // Its error code name then forms a suffixed metric such as
                        // "DWCSCreateAlias_JSONEXCEPTION", published in addition to the generic
                        // failure metric above.
                        mResponse.setErrorInfo(response.getErrorInfo());

                        String publishMetric = "DWCSCreateAlias" + "_" + mResponse.getErrorInfo().getErrorCode().name();
                        mMetricsHelper.publishFailureMetrics(mRequest.getAppContext(), publishMetric);

                        mRequest.getCallback().onFailure(mResponse);
                    }
                };

        // The start time and the timer are both set before the body is built. The failure branch
        // for an unbuildable body reads both of them.
        mStartTime = System.currentTimeMillis();
        mTimerMetric = MetricsUtils.startNetworkTimerMetric(
                mRequest.getAppContext(), "MultiModalSmartHome", "DWCSCreateAlias");
        mMetricsHelper.publishCountMetrics(mRequest.getAppContext(),"DWCSCreateAlias");
        logger.logi("executeQuery", "Starting alias request at: " +mStartTime);
        JSONObject jsonPayload = createRenameRequest();
        if (null != jsonPayload) {
            // Sent as a POST with no Locale argument.
            epMngr.postPayloadToEndpoint(new DWCSEndpoint(dwcsUri, mRequest.getAppContext()),
                    epResponseCallback, null, jsonPayload);
        } else {
            // When no body could be built, no network call is made. A JSONEXCEPTION error goes
            // through the same onFailure handler, so metrics and the caller's callback match the
            // network-failure case.
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.JSONEXCEPTION);
            BaseSmartHomeResponse errorResponse = new BaseSmartHomeResponse();
            errorResponse.setErrorInfo(errorInfo);
            errorResponse.setIsSuccess(false);

            epResponseCallback.onFailure(errorResponse);

            logger.loge("executeQuery", "Failed to form payload to rename device.");
        }

        logger.methodExit("executeQuery");
    }

    /**
     * Builds
     * {"targetEntityId":id,"targetEntityType":"APPLIANCE","friendlyName":name,"aliasId":aliasId}
     * from the request. On JSONException it returns null, which executeQuery reports as a
     * JSONEXCEPTION failure.
     */
    private JSONObject createRenameRequest() {
        logger.methodEntry("createRenameRequest");
        JSONObject request = null;
        try {
            request = new JSONObject();
            request.put(TARGET_ENTITY_ID, mRequest.getEntityId());
            request.put(TARGET_ENTITY_TYPE, "APPLIANCE");
            request.put(FRIENDLY_NAME, mRequest.getFriendlyName());
            request.put(ALIAS_ID, mRequest.getAliasId());

            logger.logi("createRenameRequest", "EntityId : " + mRequest.getEntityId());
            logger.logd("createRenameRequest", "Request Parameters: " +request.toString());
        } catch (JSONException e) {
            logger.logwtf("createRenameRequest", "Failed to create JSON object: " + e);
            request = null;
        }
        return request;
    }
}
