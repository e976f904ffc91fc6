package com.amazon.multimodal.smarthome.commons;

import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;

/**
 * This interface is implemented by SmartHome consumers to receive operation results
 */
public interface SmartHomeOperationCallback {
    /**
     * If operation is successful, SDK will notify consumer with this callback
     * Consumer is free to implement any action here
     * @param object Callback returning relevant information
     */
    public void onSuccess(final BaseSmartHomeResponse object);

    /**
     * If operation fails, SDK will notify consumer with this callback
     * Consumer is free to implement any action here
     * @param object this callback can return error info object containing error type and other data
     */
    public void onFailure(final BaseSmartHomeResponse object);

    /**
     * In case of registering for a push based EventListener to further processing or display, with this callback
     * a response can be passed from SDK to consumer
     * @param object Callback returning relevant information
     */
    public void onUpdate(final BaseSmartHomeResponse object);
}
