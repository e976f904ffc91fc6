/*
 * Builds an EventsUploader by resolving seven dependencies and passing them to
 * EventModule.provideEventsUploader. Several of these inputs, namely RunContext,
 * UploadConfiguration, EndpointConfiguration, RecordsCountProvider.Factory and NexusMetricHelper,
 * are the output types of other EventModule factories in this package. The resulting uploader is
 * what EventUploadService_MembersInjector assigns to EventUploadService before it handles intents.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideEventsUploaderFactory implements Factory<EventsUploader> {
  private final EventModule module;
  private final Provider<Context> applicationContextProvider;
  private final Provider<NexusEventStorageDAL.Factory> eventStorageFactoryProvider;
  private final Provider<RunContext> runContextProvider;
  private final Provider<UploadConfiguration> uploadConfigurationProvider;
  private final Provider<EndpointConfiguration> endpointConfigurationProvider;
  private final Provider<RecordsCountProvider.Factory> recordsCountProvider;
  private final Provider<NexusMetricHelper> metricHelperProvider;

  /**
   * The constructor takes the providers in the same order as the module method's parameters, so
   * reordering them here without changing the get call would feed the wrong provider into a slot
   * only if the types happen to match.
   */
  public EventModule_ProvideEventsUploaderFactory(
      EventModule module,
      Provider<Context> applicationContextProvider,
      Provider<NexusEventStorageDAL.Factory> eventStorageFactoryProvider,
      Provider<RunContext> runContextProvider,
      Provider<UploadConfiguration> uploadConfigurationProvider,
      Provider<EndpointConfiguration> endpointConfigurationProvider,
      Provider<RecordsCountProvider.Factory> recordsCountProvider,
      Provider<NexusMetricHelper> metricHelperProvider) {
    // Each assert only guards against a null provider when assertions are enabled; without them, a
    // null surfaces as a NullPointerException in get.
    assert module != null;
    this.module = module;
    assert applicationContextProvider != null;
    this.applicationContextProvider = applicationContextProvider;
    assert eventStorageFactoryProvider != null;
    this.eventStorageFactoryProvider = eventStorageFactoryProvider;
    assert runContextProvider != null;
    this.runContextProvider = runContextProvider;
    assert uploadConfigurationProvider != null;
    this.uploadConfigurationProvider = uploadConfigurationProvider;
    assert endpointConfigurationProvider != null;
    this.endpointConfigurationProvider = endpointConfigurationProvider;
    assert recordsCountProvider != null;
    this.recordsCountProvider = recordsCountProvider;
    assert metricHelperProvider != null;
    this.metricHelperProvider = metricHelperProvider;
  }

  @Override
  public EventsUploader get() {
    // All seven providers are called in argument order before the module runs, so any provider
    // that builds its value does so on every get call; a null uploader from the module throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideEventsUploader(applicationContextProvider.get(), eventStorageFactoryProvider.get(), runContextProvider.get(), uploadConfigurationProvider.get(), endpointConfigurationProvider.get(), recordsCountProvider.get(), metricHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EventsUploader> create(
      EventModule module,
      Provider<Context> applicationContextProvider,
      Provider<NexusEventStorageDAL.Factory> eventStorageFactoryProvider,
      Provider<RunContext> runContextProvider,
      Provider<UploadConfiguration> uploadConfigurationProvider,
      Provider<EndpointConfiguration> endpointConfigurationProvider,
      Provider<RecordsCountProvider.Factory> recordsCountProvider,
      Provider<NexusMetricHelper> metricHelperProvider) {
    // Dependencies are handed straight to the constructor, keeping their order.
    return new EventModule_ProvideEventsUploaderFactory(module, applicationContextProvider, eventStorageFactoryProvider, runContextProvider, uploadConfigurationProvider, endpointConfigurationProvider, recordsCountProvider, metricHelperProvider);
  }
}
