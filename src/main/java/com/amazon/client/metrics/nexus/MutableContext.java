package com.amazon.client.metrics.nexus;

/**
 * Context of the events that may change while the app runs: the marketplace they belong to.
 */
public class MutableContext {
    private final String mMarketplaceId;

    public MutableContext(String marketplaceId) {
        mMarketplaceId = marketplaceId;
    }

    String getMarketplaceId() {
        return mMarketplaceId;
    }
}
