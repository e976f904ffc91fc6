/*
 * Dagger factory that builds a NexusEventStorageDAL.EventWriterHandler.Factory. It holds five
 * providers and, on each get(), pulls one value from every provider and passes them to that
 * Factory's constructor in a fixed order.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NexusEventStorageDAL_EventWriterHandler_Factory_Factory implements Factory<NexusEventStorageDAL.EventWriterHandler.Factory> {
  private final Provider<NexusEventStorageImplementation.Factory> factoryProvider;

  private final Provider<NexusMetricHelper> metricHelperProvider;

  private final Provider<Context> contextProvider;

  private final Provider<RecordsCountProvider.Factory> recordsCountProviderFactoryProvider;

  private final Provider<FirstWriteEventsSender> firstWriteEventsSenderProvider;

  /**
   * The null checks are assert statements, so they run only when the JVM has assertions enabled;
   * otherwise a null provider is stored and fails later in get().
   */
  public NexusEventStorageDAL_EventWriterHandler_Factory_Factory(Provider<NexusEventStorageImplementation.Factory> factoryProvider, Provider<NexusMetricHelper> metricHelperProvider, Provider<Context> contextProvider, Provider<RecordsCountProvider.Factory> recordsCountProviderFactoryProvider, Provider<FirstWriteEventsSender> firstWriteEventsSenderProvider) {  
    assert factoryProvider != null;
    this.factoryProvider = factoryProvider;
    assert metricHelperProvider != null;
    this.metricHelperProvider = metricHelperProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert recordsCountProviderFactoryProvider != null;
    this.recordsCountProviderFactoryProvider = recordsCountProviderFactoryProvider;
    assert firstWriteEventsSenderProvider != null;
    this.firstWriteEventsSenderProvider = firstWriteEventsSenderProvider;
  }

  @Override
  public NexusEventStorageDAL.EventWriterHandler.Factory get() {  
    // Each call builds a new Factory. Whether the five arguments are fresh or shared instances
    // depends on how each provider was bound.
    return new NexusEventStorageDAL.EventWriterHandler.Factory(
        factoryProvider.get(), 
        metricHelperProvider.get(), 
        contextProvider.get(), 
        recordsCountProviderFactoryProvider.get(), 
        firstWriteEventsSenderProvider.get()
        );
  }

  /**
   * Same as the constructor, but the result is typed as the Dagger Factory interface.
   */
  public static Factory<NexusEventStorageDAL.EventWriterHandler.Factory> create(Provider<NexusEventStorageImplementation.Factory> factoryProvider, Provider<NexusMetricHelper> metricHelperProvider, Provider<Context> contextProvider, Provider<RecordsCountProvider.Factory> recordsCountProviderFactoryProvider, Provider<FirstWriteEventsSender> firstWriteEventsSenderProvider) {  
    return new NexusEventStorageDAL_EventWriterHandler_Factory_Factory(factoryProvider, metricHelperProvider, contextProvider, recordsCountProviderFactoryProvider, firstWriteEventsSenderProvider);
  }
}
