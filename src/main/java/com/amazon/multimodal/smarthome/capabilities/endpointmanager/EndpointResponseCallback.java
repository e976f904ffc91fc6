package com.amazon.multimodal.smarthome.capabilities.endpointmanager;

import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

/**
 * Callback from EndPointManager.
 * This callback should be registered every time a request is made to the EndPointManager.
 * @param <T>
 */
public interface EndpointResponseCallback<T> {

    /**
     * This on success method can be used for registering a call back method from a call to EndPointManager.
     * @param responseObject returned response from EndpointManager
     */
    public void onSuccess(T responseObject);

    /**
     * This on failure method can be used for registering a call back method from a call to EndPointManager.
     * @param responseObject returned response object from EndpointManager for failure
     */
    public void onFailure(BaseSmartHomeResponse responseObject);

}
