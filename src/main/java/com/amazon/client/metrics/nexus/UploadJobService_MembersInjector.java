/*
 * Sets the uploader field on an UploadJobService from a provider, as dagger members injection.
 * Each injectMembers call takes a fresh value from the provider.
 */
package com.amazon.client.metrics.nexus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadJobService_MembersInjector
        implements MembersInjector<UploadJobService> {
    private final Provider<EventsUploader> mEventsUploaderProvider;

    public UploadJobService_MembersInjector(Provider<EventsUploader> eventsUploaderProvider) {
        // The assert only runs when assertions are enabled.
        assert eventsUploaderProvider != null;
        this.mEventsUploaderProvider = eventsUploaderProvider;
    }

    public static MembersInjector<UploadJobService>
            create(Provider<EventsUploader> eventsUploaderProvider) {
        return new UploadJobService_MembersInjector(eventsUploaderProvider);
    }

    @Override
    public void injectMembers(UploadJobService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mEventsUploader = mEventsUploaderProvider.get();
    }
}
