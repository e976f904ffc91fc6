/*
 * Defines the contract every smart home event handler follows: a caller asks canHandle with the
 * raw payload and its parsed context, then calls handle, and both answer with a boolean instead of
 * throwing.
 */
package com.amazon.multimodal.smarthome.events.eventHandlers;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

public interface EventHandler {
    /**
     * Checks if this event can be handled by given event handler.
     *
     * @param eventPayload event payload string received from device SDK
     * @param eventContext parsed event context info
     * @return True, if event can be handled, false otherwise.
     */
    boolean canHandle(String eventPayload, SmartHomeEventContext eventContext);

    /**
     * Handles the event.
     *
     * @param eventPayload event payload string received from device SDK
     * @param eventContext parsed event context info
     * @return True, if event is handled successfully, false otherwise.
     */
    boolean handle(String eventPayload, SmartHomeEventContext eventContext);
}
