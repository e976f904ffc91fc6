/*
 * Turns a GET response body into string maps holding only the requested keys, and hands them to an
 * EndpointResponseCallback; any other outcome is reported as a failure. A JSON object gives one
 * Map and a JSON array of objects gives a List of Maps, one per element, in array order. A null
 * body, a top-level value that is neither object nor array, and any JSONException all build a
 * BaseSmartHomeResponse failure. That failure goes through this class's own onFailure, so it
 * passes the same EndpointManager.isCallbackRegistered check as a success. When that check is
 * false, results are dropped without any call.
 */
package com.amazon.multimodal.smarthome.capabilities.endpointmanager;

import com.amazon.multimodal.smarthome.capabilities.httpmanager.HttpCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * HttpCallback for GET requests. HttpTask calls onSuccess with the body string, or onFailure with
 * an already built error response.
 */
public class GetHttpCallback implements HttpCallback {

    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", GetHttpCallback.class.getSimpleName());

    /**
     * Used only in the parse-failure log message.
     */
    private String mUri;
    /**
     * Keys copied from each JSON object. Each one must be present, or getString throws and the
     * whole response becomes a failure.
     */
    private Set<String> mRequestParams;
    private EndpointResponseCallback mEndpointResponseCallback;
    private EndpointManagerUtil mEndpointManagerUtil;


    public GetHttpCallback(String uri,
                           Set<String> requestParams,
                           EndpointResponseCallback callback) {

        // Uses a new EndpointManagerUtil, whose getResponseForJSONException supplies the
        // parse-failure response.
        this(uri, requestParams, callback, new EndpointManagerUtil());

    }

    /**
     * Lets the caller pass the EndpointManagerUtil that builds the response sent on a
     * JSONException.
     */
    public GetHttpCallback(String uri,
                    Set<String> requestParams,
                    EndpointResponseCallback callback,
                    EndpointManagerUtil endpointManagerUtil) {

        mUri = uri;
        mRequestParams = requestParams;
        mEndpointResponseCallback = callback;
        mEndpointManagerUtil = endpointManagerUtil;

    }

    @Override
    public void onSuccess(String response) {

        logger.methodEntry("onSuccess");

        // Every branch below is skipped when the callback is not registered, so neither onSuccess
        // nor onFailure reaches it.
        if (EndpointManager.isCallbackRegistered(mEndpointResponseCallback)) {
            // A null body is a failure with INVALID_VALUE, not an empty success.
            if (response == null) {
                logger.logwtf("onSuccess",
                        "Null response received");
                BaseSmartHomeResponse baseSmartHomeResponse = new BaseSmartHomeResponse();
                baseSmartHomeResponse.setIsSuccess(false);
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setErrorCode(ErrorInfo.ErrorCode.INVALID_VALUE);
                baseSmartHomeResponse.setErrorInfo(errorInfo);
                onFailure(baseSmartHomeResponse);
            } else {
                try {

                    // nextValue reads only the first JSON value, to pick a branch. "[{...}]" gives
                    // a JSONArray and "{...}" gives a JSONObject. A bare number or string gives
                    // neither and lands in the unsupported branch. Each branch then parses the
                    // full body again.
                    Object json = new JSONTokener(response).nextValue();

                    if (json instanceof JSONArray) {
                        /* response is an JSONArray of JSONObjects so we need to summarize the responses into a List */
                        logger.logi("onSuccess",
                                "onSuccess() response is JSONArray");
                        List<Map<String, String>> responseMapList =
                                new ArrayList<Map<String, String>>();
                        JSONArray responseArray = new JSONArray(response);

                        for (int count = 0; count < responseArray.length(); count++) {
                            // Each array element is read as a JSONObject, so every element is
                            // expected to be an object.
                            JSONObject jsonResponseObject = responseArray.getJSONObject(count);
                            Map<String, String> responseMap = new HashMap<String, String>();

                            /* Adds requested params to response */
                            for (String param : mRequestParams) {
                                // A key missing from any element throws JSONException, which drops
                                // the whole list. For example, with params {"id","name"} and an
                                // element {"id":"a","name":"lamp","x":"y"}, the map is
                                // {"id":"a","name":"lamp"}.
                                responseMap.put(param, jsonResponseObject.getString(param));
                                logger.logi("onSuccess", String.format(
                                        "Adding requested param %s," + "to response map", param));
                            }
                            responseMapList.add(responseMap);
                        }
                        // An empty array still succeeds, with an empty list.
                        mEndpointResponseCallback.onSuccess(responseMapList);

                    } else if (json instanceof JSONObject) {

                        /* response is an JSONObject, so we need to summarize the responses into a
                         * Map */
                        logger.logi("onSuccess",
                                "onSuccess() response is JSONObject");
                        Map<String, String> responseMap = new HashMap<String, String>();
                        JSONObject jsonResponseObject = new JSONObject(response);

                        /* Adds requested params to response */
                        for (String param : mRequestParams) {
                            // Same key rule as the array branch: one missing key sends the whole
                            // response to the catch block.
                            responseMap.put(param, jsonResponseObject.getString(param));
                        }
                        mEndpointResponseCallback.onSuccess(responseMap);
                    } else {

                        logger.logwtf("onSuccess",
                                "Unsupported object type received");
                        BaseSmartHomeResponse baseSmartHomeResponse = new BaseSmartHomeResponse();
                        baseSmartHomeResponse.setIsSuccess(false);
                        ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setErrorCode(ErrorInfo.ErrorCode.INVALID_VALUE);
                        baseSmartHomeResponse.setErrorInfo(errorInfo);
                        onFailure(baseSmartHomeResponse);
                    }

                } catch (JSONException e) {

                    logger.logwtf("onSuccess",
                            "JSONException: Failed to parse response JSON for request: " + String.format(
                                    "[uri]:%s {requestParams]: %s", mUri,
                                    mRequestParams.toString()));
                    // Malformed JSON and missing keys both end here, with the failure response
                    // built by EndpointManagerUtil.
                    onFailure(mEndpointManagerUtil.getResponseForJSONException());
                }
            }
        }

    }

    @Override
    public void onFailure(BaseSmartHomeResponse response) {
        // Reached both from HttpTask and from the failure branches above, so the registration
        // check covers both sources.
        logger.loge("onFailure", "onFailure()");
        if (EndpointManager.isCallbackRegistered(mEndpointResponseCallback)) {
            mEndpointResponseCallback.onFailure(response);
        }
    }

}
