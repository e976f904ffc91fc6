/*
 * Supplies an EndpointTypeProvider by passing the current Context and NexusMetricHelper to
 * EventModule.provideEndpointTypeProvider on each get call. EndpointTypeProvider is the type that
 * EventModule_ProvideEndpointConfigurationFactory takes as an input.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideEndpointTypeProviderFactory implements Factory<EndpointTypeProvider> {
  private final EventModule module;
  private final Provider<Context> contextProvider;
  private final Provider<NexusMetricHelper> metricHelperProvider;

  public EventModule_ProvideEndpointTypeProviderFactory(
      EventModule module,
      Provider<Context> contextProvider,
      Provider<NexusMetricHelper> metricHelperProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert metricHelperProvider != null;
    this.metricHelperProvider = metricHelperProvider;
  }

  @Override
  public EndpointTypeProvider get() {
    // Context is resolved before the metric helper, and a null return from the module is turned
    // into a NullPointerException instead of reaching dependents.
    return Preconditions.checkNotNull(module.provideEndpointTypeProvider(contextProvider.get(), metricHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EndpointTypeProvider> create(EventModule module, Provider<Context> contextProvider, Provider<NexusMetricHelper> metricHelperProvider) {
    return new EventModule_ProvideEndpointTypeProviderFactory(module, contextProvider, metricHelperProvider);
  }
}
