/*
 * Notified after each successful commit to a smart home cache.
 */
package com.amazon.multimodal.smarthome.capabilities.cache;

public interface CacheUpdateListeners {
    void onCacheUpdate();
}
