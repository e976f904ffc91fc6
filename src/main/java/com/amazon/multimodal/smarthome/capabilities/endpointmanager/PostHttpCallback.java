/*
 * Converts a POST response body into a Map<String, Object> through JSONUtils.toMap and passes it
 * to the registered EndpointResponseCallback. A null or empty body still counts as success and
 * sends an empty map. Bodies that are not a JSON object become the EndpointManagerUtil
 * parse-failure response. Both callbacks are sent only while EndpointManager.isCallbackRegistered
 * accepts the callback.
 */
package com.amazon.multimodal.smarthome.capabilities.endpointmanager;

import com.amazon.multimodal.smarthome.capabilities.httpmanager.HttpCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.JSONUtils;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostHttpCallback implements HttpCallback {

    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", PostHttpCallback.class.getSimpleName());

    /**
     * Used only in the parse-failure log message.
     */
    private String mUri;
    private EndpointResponseCallback mEndpointResponseCallback;
    private EndpointManagerUtil mEndpointManagerUtil;

    public PostHttpCallback(String uri, EndpointResponseCallback callback) {

        // Uses a new EndpointManagerUtil, which builds the response sent on a JSONException.
        this(uri, callback, new EndpointManagerUtil());

    }

    public PostHttpCallback(String uri,
                     EndpointResponseCallback callback,
                     EndpointManagerUtil endpointManagerUtil) {

        mUri = uri;
        mEndpointResponseCallback = callback;
        mEndpointManagerUtil = endpointManagerUtil;
    }

    @Override
    public void onSuccess(String response) {

        logger.methodEntry("onSuccess");

        if (EndpointManager.isCallbackRegistered(mEndpointResponseCallback)) {

            try {

                // Starting with an empty map means a body with no content still reports success
                // rather than null.
                Map<String, Object> responseMap = new HashMap<>();
                if(response!=null&&!response.isEmpty()) {
                    // The JSONObject constructor throws for a JSON array or malformed text, which
                    // leads to the failure path.
                    JSONObject jsonResponseObject = new JSONObject(response);
                    responseMap = JSONUtils.toMap(jsonResponseObject);
                }

                mEndpointResponseCallback.onSuccess(responseMap);
            } catch (JSONException e) {


                logger.logwtf("onSuccess",
                        "JSONException: Failed to parse response JSON for request: " + String.format(
                                "[uri]:%s ", mUri));
                // Sent through onFailure so the registration check still applies.
                onFailure(mEndpointManagerUtil.getResponseForJSONException());

            }

        }

    }

    @Override
    public void onFailure(BaseSmartHomeResponse response) {

        logger.methodEntry("onFailure");
        // Failures from HttpTask are forwarded unchanged, and only while the callback is
        // registered.
        if (EndpointManager.isCallbackRegistered(mEndpointResponseCallback)) {
            mEndpointResponseCallback.onFailure(response);
        }

    }

}
