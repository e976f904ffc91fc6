/*
 * Stand-in for the MLS core library's upload endpoints. The address of a region's endpoint is a
 * setting: the system property sushi.endpoint.<region> (for example sushi.endpoint.na).
 */
package com.amazon.mls.config.internal.core.network;

import com.amazon.mls.config.internal.core.configuration.Region;

import java.util.Locale;

public final class SushiEndpoint {
    private final Region mRegion;

    private SushiEndpoint(Region region) {
        mRegion = region;
    }

    public static SushiEndpoint getEndpointFromRegion(Region region) {
        return new SushiEndpoint(region);
    }

    /** @return the address set for the region, or null */
    String getUrl() {
        return System.getProperty("sushi.endpoint." + mRegion.name().toLowerCase(Locale.US));
    }

    @Override
    public String toString() {
        return mRegion + " " + getUrl();
    }
}
