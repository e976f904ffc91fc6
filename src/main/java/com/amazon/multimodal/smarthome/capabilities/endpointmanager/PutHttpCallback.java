/*
 * Converts a PUT response body into a Map<String, Object> through JSONUtils.toMap and passes it to
 * the registered EndpointResponseCallback. Unlike the POST handler, an empty or null body gives
 * onSuccess(null), not an empty map. Text that does not parse as a JSON object turns into the
 * EndpointManagerUtil parse-failure response. Both success and failure reach the callback only
 * while EndpointManager.isCallbackRegistered accepts it.
 */
package com.amazon.multimodal.smarthome.capabilities.endpointmanager;

import com.amazon.multimodal.smarthome.capabilities.httpmanager.HttpCallback;
import com.amazon.multimodal.smarthome.capabilities.utils.JSONUtils;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PutHttpCallback implements HttpCallback {

    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", PutHttpCallback.class.getSimpleName());

    /**
     * Used only in the parse-failure log message.
     */
    private String mUri;
    private EndpointResponseCallback mEndpointResponseCallback;
    private EndpointManagerUtil mEndpointManagerUtil;

    public PutHttpCallback(String uri, EndpointResponseCallback callback) {

        // Uses a new EndpointManagerUtil to build the response sent on a JSONException.
        this(uri, callback, new EndpointManagerUtil());

    }

    public PutHttpCallback(String uri,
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

            // StringUtils.isEmpty is also true for null, so both null and "" go to the else
            // branch.
            if(response!=null&&!StringUtils.isEmpty(response)) {
                try {

                    // Throws JSONException for a top-level array or malformed text.
                    JSONObject jsonResponseObject = new JSONObject(response);
                    Map<String, Object> responseMap = JSONUtils.toMap(jsonResponseObject);
                    mEndpointResponseCallback.onSuccess(responseMap);

                } catch (JSONException e) {


                    logger.logwtf("onSuccess",
                            "JSONException: Failed to parse response JSON for request: " + String.format(
                                    "[uri]:%s ", mUri));
                    // Sent through onFailure so the registration check still applies.
                    onFailure(mEndpointManagerUtil.getResponseForJSONException());

                }
            } else {
                // Receivers of PUT results must accept a null map as a successful reply with no
                // content.
                mEndpointResponseCallback.onSuccess(null);
            }

        }

    }

    @Override
    public void onFailure(BaseSmartHomeResponse response) {

        logger.methodEntry("onFailure");
        if (EndpointManager.isCallbackRegistered(mEndpointResponseCallback)) {
            // Failures from HttpTask are forwarded unchanged, and only while the callback is
            // registered.
            mEndpointResponseCallback.onFailure(response);
        }

    }

}
