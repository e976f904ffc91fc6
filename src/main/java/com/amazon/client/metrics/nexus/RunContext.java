package com.amazon.client.metrics.nexus;

/**
 * Context of this run that uploads carry: the marketplace of the events, null until known.
 */
class RunContext {
    private volatile String mMarketplaceId;

    String getMarketplaceId() {
        return mMarketplaceId;
    }

    void setMarketplaceId(String marketplaceId) {
        mMarketplaceId = marketplaceId;
    }
}
