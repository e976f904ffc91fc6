/*
 * Supplies the parts of the event client's object graph. Dagger calls these providers on demand
 * and passes in the application context and any parts already built, so the metric helper,
 * endpoint type provider and endpoint configuration exist before the uploader that takes them.
 * Providers marked @Singleton give one instance per component, and the uploader is built last from
 * the storage factory, run context, upload and endpoint settings, record counter factory and
 * metric helper.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the parts of the event client; the application context comes from the component.
 */
@Module
class EventModule {

    @Provides
    @Singleton
    NexusMetricHelper provideMetricsFactory(Context context) {
        return new NexusMetricHelper(context);
    }

    @Provides
    @Singleton
    EndpointTypeProvider provideEndpointTypeProvider(Context context, NexusMetricHelper metricHelper) {
        return new EndpointTypeProvider();
    }

    @Provides
    @Singleton
    EndpointConfiguration provideEndpointConfiguration(EndpointTypeProvider endpointTypeProvider, Context context) {
        return new EndpointConfiguration(endpointTypeProvider);
    }

    /**
     * Unscoped, so every injection point gets a new EventStorageConfiguration.
     */
    @Provides
    EventStorageConfiguration provideEventStorageConfiguration() {
        return new EventStorageConfiguration();
    }

    @Provides
    @Singleton
    UploadConfiguration provideUploadConfiguration() {
        return new UploadConfiguration();
    }

    @Provides
    @Singleton
    RecordsCountProvider.Factory provideRecordsCountProviderFactory(Context context) {
        return new RecordsCountProvider.Factory(context);
    }

    /**
     * One RunContext per component, so every part this component injects it into, the uploader
     * included, reads the same marketplace id.
     */
    @Provides
    @Singleton
    RunContext provideRunContext(Context context, NexusMetricHelper metricHelper) {
        return new RunContext();
    }

    @Provides
    @Singleton
    NexusWeblabs provideNexusWeblabs(Context context) {
        return new NexusWeblabs();
    }

    /**
     * Built once per component; the eventsUploader method of EventComponent hands out this same
     * instance.
     */
    @Provides
    @Singleton
    EventsUploader provideEventsUploader(Context applicationContext,
                                         NexusEventStorageDAL.Factory eventStorageFactory,
                                         RunContext runContext,
                                         UploadConfiguration uploadConfiguration,
                                         EndpointConfiguration endpointConfiguration,
                                         RecordsCountProvider.Factory recordsCountProvider,
                                         NexusMetricHelper metricHelper) {
        return new EventsUploader(applicationContext, eventStorageFactory, runContext, uploadConfiguration,
                endpointConfiguration, recordsCountProvider, metricHelper);
    }
}
