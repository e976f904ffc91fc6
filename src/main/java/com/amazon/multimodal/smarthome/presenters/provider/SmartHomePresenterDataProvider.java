package com.amazon.multimodal.smarthome.presenters.provider;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

import java.util.List;

/**
 * Smart Home Presenter Data provider
 *
 * @param <K> Key
 * @param <V> Value
 */
public interface SmartHomePresenterDataProvider<K, V> {
    /**
     * Returns the Entity of the provided Id
     *
     * @param entityId EntityId
     * @return The SmartHome entity
     */
    public BaseSmartHomeEntity get(K entityId);

    /**
     * Returns a List of stored entities
     *
     * @return The list of BaseSmartHomeEntity
     */
    public List<BaseSmartHomeEntity> getAll();

    /**
     * Returns SmartHomeDevice Entities
     *
     * @return The list of SmartHomeDevice
     */
    public List<SmartHomeDevice> getDevices();

    /**
     * Return SmartHomeGroup Entities
     *
     * @return The list of SmartHomeGroup
     */
    public List<SmartHomeGroup> getGroups();

    /**
     * Is the datastore empty
     *
     * @return is empty
     */
    public boolean isEmpty();

    /**
     * Update or add entity to datastore
     *
     * @param device The Device
     * @return true if the entity was stored
     */
    public boolean update(BaseSmartHomeEntity device);

    /**
     * Remove from datastore
     *
     * @param entityId EntityId
     */
    public void remove(K entityId);

    /**
     * Clear all data
     */
    public void clear();
}
