/*
 * Declares a key-value cache with get, put, an existence check, removal and clear, plus a separate
 * store of string attributes. FileCache implements it with String keys and values.
 */
package com.amazon.multimodal.smarthome.commons.cache;

/**
 * This interface defines the methods for interacting with the cache
 */
public interface SmartHomeCache<K,V> {

    /**
     * Returns whether the value was stored.
     */
    public boolean put(K key, V value);

    public boolean hasValue(K key);

    /**
     * Takes a String key whatever K is, so any implementation removes entries by string.
     */
    public boolean remove(final String key);

    public V get(K key);

    public void clear();

    /**
     * Save attribute in cache, in case of file-system based cache which has
     * additional capability of storing key-value attributes
     */
    public boolean addAttribute(final String attrKey, final String attrValue);

    /**
     * Get attribute value from cache, in case of file-system based cache which has
     * additional capability of storing key-value attributes
     */
    public String getAttributeValue(final String attrKey,
                                         final String defaultValue);

    /**
     * Has attribute in cache, in case of file-system based cache which has
     * additional capability of checking key-value attributes
     */
    public boolean hasAttribute(final String attrKey);
}
