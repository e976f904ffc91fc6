package com.amazon.client.metrics.nexus;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Builds the upload URL for a marketplace. The service address of each stage is a setting: the
 * system property {@code nexus.endpoint.prod} or {@code nexus.endpoint.preprod}.
 */
class EndpointConfiguration {
    private final EndpointTypeProvider mEndpointTypeProvider;

    EndpointConfiguration(EndpointTypeProvider endpointTypeProvider) {
        mEndpointTypeProvider = endpointTypeProvider;
    }

    /**
     * @return the URL, or null when the stage has no address set
     */
    URL getUrlForMarketplaceId(String marketplaceId) {
        final String property = "nexus.endpoint."
                + mEndpointTypeProvider.getEndpointType().name().toLowerCase(Locale.US);
        final String base = System.getProperty(property);
        if (base == null) {
            Log.e(Constants.TAG, "No upload endpoint set in " + property);
            return null;
        }
        try {
            return new URL(marketplaceId == null ? base : base + "?marketplaceId=" + marketplaceId);
        } catch (MalformedURLException e) {
            Log.e(Constants.TAG, "Bad upload endpoint in " + property, e);
            return null;
        }
    }
}
