/*
 * Supplies a NexusMetricHelper, despite the Metrics Factory name, by passing the current Context
 * to EventModule.provideMetricsFactory. NexusMetricHelper is an input to the endpoint type
 * provider, run context and events uploader factories in this package.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideMetricsFactoryFactory implements Factory<NexusMetricHelper> {
  private final EventModule module;
  private final Provider<Context> contextProvider;

  public EventModule_ProvideMetricsFactoryFactory(EventModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NexusMetricHelper get() {
    // A null helper from the module throws a NullPointerException rather than being injected.
    return Preconditions.checkNotNull(module.provideMetricsFactory(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NexusMetricHelper> create(EventModule module, Provider<Context> contextProvider) {
    return new EventModule_ProvideMetricsFactoryFactory(module, contextProvider);
  }
}
