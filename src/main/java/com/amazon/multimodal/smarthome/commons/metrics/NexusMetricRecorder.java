/*
 * Sends speech-platform nexus events to a NexusEventRecorder as JSON marked as customer-linkable
 * metadata. The constructor builds the recorder once from a config tied to the Context.
 * recordEvent then serialises each event and passes it on. JSON failures are logged and dropped;
 * other exceptions reach the caller.
 */
package com.amazon.multimodal.smarthome.commons.metrics;

import amazon.speech.nexusclient.event.BaseNexusEvent;

import android.content.Context;

import com.amazon.client.metrics.nexus.MetadataType;
import com.amazon.client.metrics.nexus.NexusEventRecorder;
import com.amazon.client.metrics.nexus.RecorderConfig;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

import org.json.JSONException;

public class NexusMetricRecorder {

    private static final SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, NexusMetricRecorder.class.getSimpleName());
    // The event recorder which records metrics
    private final NexusEventRecorder eventRecorder;

    /**
     * Creates the nexus event recorder.
     * @param context
     */
    public NexusMetricRecorder(Context context) {
        // The recorder is built with a fixed identifier string and kept in a final field, so every
        // event recorded by this instance goes through the same recorder.
        final RecorderConfig recorderConfig =
                RecorderConfig.newBuilder(context, "mm-smarthome").build();
        eventRecorder = NexusEventRecorder.get(recorderConfig);
    }

    /**
     * Records the given nexus event
     * @param nexusEvent
     */
    public void recordEvent(final BaseNexusEvent nexusEvent) {
        try {
            // The JSON payload is logged only when the logger is not redacted. In that case toJSON
            // runs twice, once for the log and once for recording.
            if (!logger.isRedacted()) {
                logger.logd("recordEvent", "SmarthomeNexusEvent: " + nexusEvent.toJSON().toString());
            }

            eventRecorder.record(nexusEvent.toJSON(), MetadataType.CUSTOMER_LINKABLE);
        } catch (JSONException e) {
            logger.logwtf("recordEvent", "NexusMetricRecorder failed to record event: " + nexusEvent.getSchemaId() + " with exception: " + e.getMessage());
        }
    }

}
