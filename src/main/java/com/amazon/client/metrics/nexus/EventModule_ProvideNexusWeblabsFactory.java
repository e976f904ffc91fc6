/*
 * Supplies NexusWeblabs by passing the current Context to EventModule.provideNexusWeblabs on each
 * get call.
 */
package com.amazon.client.metrics.nexus;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventModule_ProvideNexusWeblabsFactory implements Factory<NexusWeblabs> {
  private final EventModule module;
  private final Provider<Context> contextProvider;

  public EventModule_ProvideNexusWeblabsFactory(EventModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NexusWeblabs get() {
    // The Context provider is resolved each time; a null NexusWeblabs from the module throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideNexusWeblabs(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NexusWeblabs> create(EventModule module, Provider<Context> contextProvider) {
    return new EventModule_ProvideNexusWeblabsFactory(module, contextProvider);
  }
}
