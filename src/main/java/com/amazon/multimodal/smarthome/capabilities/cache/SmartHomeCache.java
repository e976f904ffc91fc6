/*
 * Contract for a smart home entity cache that can be switched off, read by key or by entity kind,
 * replaced as a whole, updated one entity at a time and cleared. K is the key type and V is the
 * type remove returns.
 */
package com.amazon.multimodal.smarthome.capabilities.cache;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

import java.util.List;

public interface SmartHomeCache<K, V> {

    void enableCache(boolean isCacheEnabled);
    boolean isCacheEnabled();
    BaseSmartHomeEntity get(K key) throws SmartHomeCacheException;
    List<BaseSmartHomeEntity> getAll() throws SmartHomeCacheException;
    List<SmartHomeDevice> getDevices() throws SmartHomeCacheException;
    List<SmartHomeGroup> getGroups() throws SmartHomeCacheException;
    /**
     * The list is raw, so each implementation decides which element types it accepts.
     */
    boolean renew(List entityList) throws SmartHomeCacheException;
    boolean update(BaseSmartHomeEntity baseSmartHomeEntity) throws SmartHomeCacheException;
    V remove(K key) throws SmartHomeCacheException;
    boolean clear() throws SmartHomeCacheException;
    boolean isEmpty() throws SmartHomeCacheException;
}
