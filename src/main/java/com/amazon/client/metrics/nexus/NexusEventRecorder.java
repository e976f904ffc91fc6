package com.amazon.client.metrics.nexus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a producer's events: each is appended to the producer's file storage, from which the
 * upload scheduler sends them.
 */
public final class NexusEventRecorder {
    private final NexusEventStorageDAL.EventWriterHandler mEventWriterHandler;

    private NexusEventRecorder(NexusEventStorageDAL.EventWriterHandler eventWriterHandler) {
        mEventWriterHandler = eventWriterHandler;
    }

    public static NexusEventRecorder get(RecorderConfig config) {
        return new NexusEventRecorder(ComponentSingleton.getInstance(config.getContext())
                .eventWriterHandlerFactory()
                .create(config.getProducerId(), config.getUploadScheduler()));
    }

    public void record(JSONObject event, MetadataType metadataType) throws JSONException {
        mEventWriterHandler.write(event, metadataType);
    }
}
