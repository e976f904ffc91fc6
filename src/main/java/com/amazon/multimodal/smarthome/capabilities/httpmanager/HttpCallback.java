package com.amazon.multimodal.smarthome.capabilities.httpmanager;

import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

/**
 * HTTP Callback Interface.
 */
public interface HttpCallback {

    /**
     * Successful completion of the HTTP request
     * @param response
     */
    void onSuccess(String response);

    /**
     * HTTP Request failed.
     * Returns failed reason type with error code and error message.
     * @param response
     */
    void onFailure(BaseSmartHomeResponse response);
}
