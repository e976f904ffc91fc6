package com.amazon.multimodal.smarthome.presenters.capabilities;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

/**
 * Interface for operations defined in presenter implementations
 */
public interface SmartHomePresenterCapability {

    /**
     * Handles the requested operation
     *
     * @param eventContext the event context holding the requested operation
     * @return TRUE if the operation is successfully handled & dispatched to controller; FALSE otherwise
     */
    public boolean handleRequest(SmartHomeEventContext eventContext);
}
