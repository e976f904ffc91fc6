/*
 * Contract for the capability handlers below: each one takes the raw event payload and its event
 * context, and returns whether the event was processed.
 */
package com.amazon.multimodal.smarthome.events.capabilityhandlers;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

public interface CapabilityEventHandler {
    /**
     * Handle gloria event for smart home capability.
     * @param eventPayload Gloria event json payload.
     * @param context Event context
     * @return true if event can be processed successfully.
     */
    public boolean handleEvent(String eventPayload, SmartHomeEventContext context);
}
