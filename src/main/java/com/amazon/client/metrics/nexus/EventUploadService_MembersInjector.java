/*
 * Fills the mEventsUploader field of an EventUploadService from a Provider<EventsUploader>. This
 * is the route by which the service's inject call receives its uploader.
 */
package com.amazon.client.metrics.nexus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EventUploadService_MembersInjector implements MembersInjector<EventUploadService> {
  private final Provider<EventsUploader> mEventsUploaderProvider;

  public EventUploadService_MembersInjector(Provider<EventsUploader> mEventsUploaderProvider) {
    assert mEventsUploaderProvider != null;
    this.mEventsUploaderProvider = mEventsUploaderProvider;
  }

  public static MembersInjector<EventUploadService> create(Provider<EventsUploader> mEventsUploaderProvider) {
    return new EventUploadService_MembersInjector(mEventsUploaderProvider);
  }

  @Override
  public void injectMembers(EventUploadService instance) {
    // A null target is rejected with a NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked for an uploader on every injection. The assignment writes the field
    // directly, which is why that field cannot be private.
    instance.mEventsUploader = mEventsUploaderProvider.get();
  }
}
