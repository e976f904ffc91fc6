package com.amazon.multimodal.smarthome.presenters.provider;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeControllerInterface;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

/**
 * Smart Home Presenters Interface
 */
public interface PresenterOperationsProviderInterface {

    /**
     * Handles the event context for its presenter operation.
     *
     * @param eventContext the EventContext
     * @return true if Request is processed
     */
    boolean handleEventContext(SmartHomeEventContext eventContext);

    /**
     * Data Provider
     * @return SmartHomePresenterDataProvider
     */
    SmartHomePresenterDataProvider getDataProvider();

    /**
     * SmartHome Controller provides API to interact with SmartHome Capabilities
     * @return DeviceSmartHomeControllerInterface
     */
    DeviceSmartHomeControllerInterface getDeviceSmartHomeController();
}
