package com.amazon.multimodal.smarthome.capabilities.controller;

import com.amazon.multimodal.smarthome.capabilities.cache.CacheUpdateListeners;
import com.amazon.multimodal.smarthome.commons.request.BaseSmartHomeRequest;

/**
 * Interface for controlling SmartHome request flows.
 */
public interface DeviceSmartHomeControllerInterface {

    /**
     * Technically, the starting point for a SmartHomeRequest in the SmartHome layer.
     * Here, you can get the type of operation being requested and process it accordingly.
     * @param request
     */
    public void execute(BaseSmartHomeRequest request);

    /**
     * Check the state of the cache.
     * @return boolean that determines True or False
     */
    public boolean isCacheEmpty();

    /**
     * Register listener to the cache so it knows when something has updated.
     * @param listener listens to any state changes to the cache and notifies if any updates occur
     */
    public void registerCacheChangeListener(final CacheUpdateListeners listener);

    /**
     * Unregister cache change listeners
     * @param listener listens to any state changes to the cache and notifies if any updates occur
     */
    public void unRegisterCacheChangeListener(final CacheUpdateListeners listener);
}
