/*
 * Supplies a RecordsCountProvider.Factory, not a RecordsCountProvider itself, by passing the
 * current Context to EventModule.provideRecordsCountProviderFactory.
 * EventModule_ProvideEventsUploaderFactory takes this factory type as one of its inputs.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideRecordsCountProviderFactoryFactory implements Factory<RecordsCountProvider.Factory> {
  private final EventModule module;
  private final Provider<Context> contextProvider;

  public EventModule_ProvideRecordsCountProviderFactoryFactory(EventModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public RecordsCountProvider.Factory get() {
    // A null factory from the module throws a NullPointerException, so the events uploader never
    // receives a null RecordsCountProvider.Factory from here.
    return Preconditions.checkNotNull(module.provideRecordsCountProviderFactory(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RecordsCountProvider.Factory> create(EventModule module, Provider<Context> contextProvider) {
    return new EventModule_ProvideRecordsCountProviderFactoryFactory(module, contextProvider);
  }
}
