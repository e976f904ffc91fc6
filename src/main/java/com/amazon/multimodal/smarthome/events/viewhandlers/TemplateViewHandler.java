/*
 * Contract that each view handler implements: canHandle decides from the event context whether the
 * handler applies, and handle then processes the event and reports success.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;

public interface TemplateViewHandler {

    /*
     * Returns true if given target can handle event in eventContext
     */
    boolean canHandle(SmartHomeEventContext eventContext);

    /**
     * @return true if event payload generated successfully and passed to Presenter. False otherwise
     */
    boolean handle(String eventPayload, SmartHomeEventContext eventContext);

}
