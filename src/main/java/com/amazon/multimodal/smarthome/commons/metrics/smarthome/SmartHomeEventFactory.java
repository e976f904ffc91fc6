/*
 * Supplies SmarthomeEvent instances that all carry the same producer id and schema id, so callers
 * only pass a Context.
 */
package com.amazon.multimodal.smarthome.commons.metrics.smarthome;

import android.content.Context;

/**
 * Entry point to Smarthome Event Implementation.
 */
public class SmartHomeEventFactory {

    private final String SH_EVENT_SCHEMA_ID = "multimodal.smarthome.mm_sh_event.1";
    private final String PRODUCER_ID = "mm-smarthome";

    /**
     * @param context
     * @return SmarthomeEvent
     */
    public SmarthomeEvent getSmartHomeEvent(Context context) {
        // Each call builds a new event, so device details are read again and the per-event setters
        // start from their defaults.
        return new SmarthomeEvent(context, PRODUCER_ID, SH_EVENT_SCHEMA_ID);
    }
}
