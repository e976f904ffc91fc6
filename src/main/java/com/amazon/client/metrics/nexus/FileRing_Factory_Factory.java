/*
 * Dagger factory that builds a FileRing.Factory from the injected Context and NexusMetricHelper
 * providers, resolving both providers on every get call.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileRing_Factory_Factory implements Factory<FileRing.Factory> {
  private final Provider<Context> contextProvider;

  private final Provider<NexusMetricHelper> metricHelperProvider;

  public FileRing_Factory_Factory(
      Provider<Context> contextProvider, Provider<NexusMetricHelper> metricHelperProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert metricHelperProvider != null;
    this.metricHelperProvider = metricHelperProvider;
  }

  @Override
  public FileRing.Factory get() {
    // Each call builds a new FileRing.Factory from whatever the providers return now; nothing is
    // cached.
    return new FileRing.Factory(contextProvider.get(), metricHelperProvider.get());
  }

  public static Factory<FileRing.Factory> create(
      Provider<Context> contextProvider, Provider<NexusMetricHelper> metricHelperProvider) {
    return new FileRing_Factory_Factory(contextProvider, metricHelperProvider);
  }
}
