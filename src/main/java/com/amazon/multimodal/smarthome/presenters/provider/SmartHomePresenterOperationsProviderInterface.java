package com.amazon.multimodal.smarthome.presenters.provider;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

/**
 * Smart Home Presenter Operations Facade Interface
 */
public interface SmartHomePresenterOperationsProviderInterface {

    /**
     * Handles the event context for its presenter operation.
     *
     * @param eventContext the EventContext
     * @return true if Request is processed
     */
    boolean handleEventContext(SmartHomeEventContext eventContext);
}
