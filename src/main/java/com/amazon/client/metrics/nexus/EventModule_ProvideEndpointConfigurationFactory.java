/*
 * Supplies an EndpointConfiguration to the Dagger graph by passing the current
 * EndpointTypeProvider and Context to EventModule.provideEndpointConfiguration each time get is
 * called.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideEndpointConfigurationFactory implements Factory<EndpointConfiguration> {
  private final EventModule module;
  private final Provider<EndpointTypeProvider> endpointTypeProvider;
  private final Provider<Context> contextProvider;

  public EventModule_ProvideEndpointConfigurationFactory(
      EventModule module,
      Provider<EndpointTypeProvider> endpointTypeProvider,
      Provider<Context> contextProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider goes
    // unnoticed until get dereferences it.
    assert module != null;
    this.module = module;
    assert endpointTypeProvider != null;
    this.endpointTypeProvider = endpointTypeProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public EndpointConfiguration get() {
    // Both providers are resolved left to right before the module method runs, and a null result
    // makes checkNotNull throw a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideEndpointConfiguration(endpointTypeProvider.get(), contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EndpointConfiguration> create(EventModule module, Provider<EndpointTypeProvider> endpointTypeProvider, Provider<Context> contextProvider) {
    return new EventModule_ProvideEndpointConfigurationFactory(module, endpointTypeProvider, contextProvider);
  }
}
