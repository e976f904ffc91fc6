package com.amazon.multimodal.smarthome.commons.request;

/**
 * The first flag says whether the cache may be updated; the second says whether a cached response
 * may be returned.
 */
public enum RequestCachePolicy {

    /**
     * Bypass Cache.  Do not read cache entries for the request, and send every requests to the network.
     * If network is not available, error out.  Do not do any cache updates.
     */
    BYPASS_CACHE(false, false),

    /**
     * Cache only.  Once added into the cache, SHN always returns it.
     * This policy is not subject to cache expiration criteria
     */
    CACHE_IF_AVAILABLE(false, true),

    /**
     * Always sends for the request to network and then returned and updated cache item.  If there is prior cache entries , they are ignored.
     *  no query would see cached state returned.
     */
    RELOAD(true, false),

    /**
     * Only return the entry from cache.  If it was not found in cache, then all request will fail.
     */
    CACHE_ONLY(false, true),

    /**
     * Existing cache entries may be discarded based on cache expiration criteria. If a query match, the cache content is returned
     * immediately and a network request is send asynchronously to update the cache, without waiting for network stage and post-network stage .
     */
    REVALIDATE(true, true),

    /**
     * A query that match anything in the cache will still be returned, if it is available, but the network stage is waited and
     * any post-network stages are still run.  This policy can still return stale cache data
     */
    DEFAULT(true, true);


    /**
     * CACHE_IF_AVAILABLE and CACHE_ONLY have the same flags, as do REVALIDATE and DEFAULT. Code
     * that needs to tell them apart must compare the enum constant itself, not these flags.
     */
    public final boolean CACHE_UPDATE_SUPPORTED;
    public final boolean RETURN_CACHED_RESPONSE;


    RequestCachePolicy(final boolean isCacheUpdateSupported, final boolean isCacheReturned) {
        CACHE_UPDATE_SUPPORTED = isCacheUpdateSupported;
        RETURN_CACHED_RESPONSE = isCacheReturned;
    }
}
