/*
 * Wires the object graph for event storage and upload once, at construction. initialize builds
 * each provider from the ones before it, and objects are made lazily on get. All providers but the
 * context and the FileRing factory are wrapped in DoubleCheck, so each builds its object once and
 * returns it after that. The inject methods give EventUploadService and UploadJobService the
 * shared EventsUploader, and the accessors hand out the same single instances.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

/**
 * The EventComponent, wired from the module's factories; the application context is given to the
 * builder. Singletons are held in double-checked providers.
 */
final class DaggerEventComponent implements EventComponent {
  /**
   * Returns the builder's context as is, so every factory receives the same instance.
   */
  private Provider<Context> contextProvider;

  private Provider<NexusMetricHelper> provideMetricsFactoryProvider;

  private Provider<EndpointTypeProvider> provideEndpointTypeProvider;

  private Provider<EndpointConfiguration> provideEndpointConfigurationProvider;

  private Provider<RunContext> provideRunContextProvider;

  private Provider<UploadConfiguration> provideUploadConfigurationProvider;

  private Provider<RecordsCountProvider.Factory> provideRecordsCountProviderFactoryProvider;

  private Provider<NexusWeblabs> provideNexusWeblabsProvider;

  private Provider<FileRing.Factory> factoryProvider;

  private Provider<NexusEventStorageImplementation.Factory> storageFactoryProvider;

  private Provider<NexusEventStorageDAL.Factory> eventStorageFactoryProvider;

  private Provider<EventsUploader> provideEventsUploaderProvider;

  private Provider<FirstWriteEventsSender> firstWriteEventsSenderProvider;

  private Provider<NexusEventStorageDAL.EventWriterHandler.Factory> eventWriterHandlerFactoryProvider;

  private MembersInjector<EventUploadService> eventUploadServiceMembersInjector;

  private MembersInjector<UploadJobService> uploadJobServiceMembersInjector;

  private DaggerEventComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: factories capture provider fields as they are created, so each field must be
   * set before any provider built from it, or the captured reference is null.
   */
  private void initialize(final Builder builder) {
    this.contextProvider = InstanceFactory.create(builder.context);
    this.provideMetricsFactoryProvider = DoubleCheck.provider(
        EventModule_ProvideMetricsFactoryFactory.create(builder.eventModule, contextProvider));
    this.provideEndpointTypeProvider = DoubleCheck.provider(
        EventModule_ProvideEndpointTypeProviderFactory.create(
            builder.eventModule, contextProvider, provideMetricsFactoryProvider));
    this.provideEndpointConfigurationProvider = DoubleCheck.provider(
        EventModule_ProvideEndpointConfigurationFactory.create(
            builder.eventModule, provideEndpointTypeProvider, contextProvider));
    this.provideRunContextProvider = DoubleCheck.provider(
        EventModule_ProvideRunContextFactory.create(
            builder.eventModule, contextProvider, provideMetricsFactoryProvider));
    this.provideUploadConfigurationProvider = DoubleCheck.provider(
        EventModule_ProvideUploadConfigurationFactory.create(builder.eventModule));
    this.provideRecordsCountProviderFactoryProvider = DoubleCheck.provider(
        EventModule_ProvideRecordsCountProviderFactoryFactory.create(builder.eventModule, contextProvider));
    this.provideNexusWeblabsProvider = DoubleCheck.provider(
        EventModule_ProvideNexusWeblabsFactory.create(builder.eventModule, contextProvider));
    // Not wrapped in DoubleCheck, so this provider's results are not cached here.
    this.factoryProvider = FileRing_Factory_Factory.create(contextProvider, provideMetricsFactoryProvider);
    // Built inline rather than from a module factory; the double check makes the storage factory,
    // with its executor, exist only once.
    this.storageFactoryProvider = DoubleCheck.provider(
        new Provider<NexusEventStorageImplementation.Factory>() {
          @Override
          public NexusEventStorageImplementation.Factory get() {
            // The executor has no core threads and at most one worker over an unbounded queue, so
            // tasks run one at a time, and the thread ends after 30 idle seconds.
            return new NexusEventStorageImplementation.Factory(contextProvider.get(),
                provideMetricsFactoryProvider.get(),
                new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()),
                factoryProvider.get(), provideRecordsCountProviderFactoryProvider.get());
          }
        });
    // Reads the single storage factory, which the writer handler factory below shares.
    this.eventStorageFactoryProvider = DoubleCheck.provider(
        new Provider<NexusEventStorageDAL.Factory>() {
          @Override
          public NexusEventStorageDAL.Factory get() {
            return new NexusEventStorageDAL.Factory(contextProvider.get(), storageFactoryProvider.get());
          }
        });
    // Both services' injectors read this provider, so every service and eventsUploader caller
    // receives one shared uploader.
    this.provideEventsUploaderProvider = DoubleCheck.provider(
        EventModule_ProvideEventsUploaderFactory.create(
            builder.eventModule,
            contextProvider,
            eventStorageFactoryProvider,
            provideRunContextProvider,
            provideUploadConfigurationProvider,
            provideEndpointConfigurationProvider,
            provideRecordsCountProviderFactoryProvider,
            provideMetricsFactoryProvider));
    this.firstWriteEventsSenderProvider = DoubleCheck.provider(
        FirstWriteEventsSender_Factory.create(contextProvider, provideNexusWeblabsProvider));
    // Built over the same storage, metrics, records count and first-write providers as the
    // uploader path, so writers and uploads share those objects.
    this.eventWriterHandlerFactoryProvider = DoubleCheck.provider(
        NexusEventStorageDAL_EventWriterHandler_Factory_Factory.create(
            storageFactoryProvider,
            provideMetricsFactoryProvider,
            contextProvider,
            provideRecordsCountProviderFactoryProvider,
            firstWriteEventsSenderProvider));
    this.eventUploadServiceMembersInjector =
        EventUploadService_MembersInjector.create(provideEventsUploaderProvider);
    this.uploadJobServiceMembersInjector =
        UploadJobService_MembersInjector.create(provideEventsUploaderProvider);
  }

  @Override
  public void inject(EventUploadService service) {
    eventUploadServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(UploadJobService service) {
    uploadJobServiceMembersInjector.injectMembers(service);
  }

  @Override
  public EventsUploader eventsUploader() {
    return provideEventsUploaderProvider.get();
  }

  @Override
  public NexusEventStorageDAL.EventWriterHandler.Factory eventWriterHandlerFactory() {
    return eventWriterHandlerFactoryProvider.get();
  }

  @Override
  public RunContext runContext() {
    return provideRunContextProvider.get();
  }

  /**
   * The event module may be left out and then defaults to a new EventModule; the context is
   * required.
   */
  public static final class Builder {
    private EventModule eventModule;

    private Context context;

    private Builder() {
    }

    /**
     * A missing module is filled in, but a missing context fails here before any provider is
     * wired.
     */
    public EventComponent build() {
      if (eventModule == null) {
        this.eventModule = new EventModule();
      }
      if (context == null) {
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
      return new DaggerEventComponent(this);
    }

    public Builder eventModule(EventModule eventModule) {
      // checkNotNull rejects null at the setter, so build's checks only see fields never set.
      this.eventModule = Preconditions.checkNotNull(eventModule);
      return this;
    }

    public Builder context(Context context) {
      // Callers pass the application context, which the component then holds for its whole life.
      this.context = Preconditions.checkNotNull(context);
      return this;
    }
  }
}
