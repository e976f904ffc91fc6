/*
 * Supplies a RunContext by passing the current Context and NexusMetricHelper to
 * EventModule.provideRunContext on each get call. RunContext is one of the inputs
 * EventModule_ProvideEventsUploaderFactory passes to the module when building the uploader.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideRunContextFactory implements Factory<RunContext> {
  private final EventModule module;
  private final Provider<Context> contextProvider;
  private final Provider<NexusMetricHelper> metricHelperProvider;

  public EventModule_ProvideRunContextFactory(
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
  public RunContext get() {
    // Context is resolved before the metric helper, and a null RunContext throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideRunContext(contextProvider.get(), metricHelperProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RunContext> create(EventModule module, Provider<Context> contextProvider, Provider<NexusMetricHelper> metricHelperProvider) {
    return new EventModule_ProvideRunContextFactory(module, contextProvider, metricHelperProvider);
  }
}
