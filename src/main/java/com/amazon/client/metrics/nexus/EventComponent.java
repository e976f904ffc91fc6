package com.amazon.client.metrics.nexus;

import dagger.Component;

import javax.inject.Singleton;

/**
 * The event client's object graph: injects the upload services and hands out the uploader and
 * the writers.
 */
@Singleton
@Component(modules = EventModule.class)
interface EventComponent {
    void inject(EventUploadService service);

    void inject(UploadJobService service);

    EventsUploader eventsUploader();

    NexusEventStorageDAL.EventWriterHandler.Factory eventWriterHandlerFactory();

    RunContext runContext();
}
