/*
 * Supplies the UploadConfiguration returned by EventModule.provideUploadConfiguration, which takes
 * no inputs.
 */
package com.amazon.client.metrics.nexus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventModule_ProvideUploadConfigurationFactory implements Factory<UploadConfiguration> {
  private final EventModule module;

  public EventModule_ProvideUploadConfigurationFactory(EventModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UploadConfiguration get() {
    // A null configuration from the module throws a NullPointerException.
    return Preconditions.checkNotNull(module.provideUploadConfiguration(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UploadConfiguration> create(EventModule module) {
    return new EventModule_ProvideUploadConfigurationFactory(module);
  }
}
