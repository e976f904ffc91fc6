/*
 * Dagger factory that creates a new FirstWriteEventsSender on every get call, passing the Context
 * and NexusWeblabs that the injected providers return at that moment.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirstWriteEventsSender_Factory implements Factory<FirstWriteEventsSender> {
  private final Provider<Context> contextProvider;

  private final Provider<NexusWeblabs> nexusWeblabsProvider;

  public FirstWriteEventsSender_Factory(
      Provider<Context> contextProvider, Provider<NexusWeblabs> nexusWeblabsProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert nexusWeblabsProvider != null;
    this.nexusWeblabsProvider = nexusWeblabsProvider;
  }

  @Override
  public FirstWriteEventsSender get() {
    // Every call yields a separate instance, each with its own set of configs already queued.
    return new FirstWriteEventsSender(contextProvider.get(), nexusWeblabsProvider.get());
  }

  public static Factory<FirstWriteEventsSender> create(
      Provider<Context> contextProvider, Provider<NexusWeblabs> nexusWeblabsProvider) {
    return new FirstWriteEventsSender_Factory(contextProvider, nexusWeblabsProvider);
  }
}
