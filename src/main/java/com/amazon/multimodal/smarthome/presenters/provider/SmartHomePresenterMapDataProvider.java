/*
 * Keeps smart home entities in a HashMap keyed by id, with every method synchronized on the
 * instance. Devices and global controls are keyed by entity id and groups by group id, so storing
 * an entity whose key already exists replaces the earlier entry. Each list getter builds a fresh
 * ArrayList on every call, in the map's unspecified iteration order.
 */
package com.amazon.multimodal.smarthome.presenters.provider;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SmartHome Map Data provider
 */
public class SmartHomePresenterMapDataProvider
        implements SmartHomePresenterDataProvider {
    private Map<String,BaseSmartHomeEntity> mDataMap = new HashMap<>();

    public SmartHomePresenterMapDataProvider() {}

    @Override
    public synchronized BaseSmartHomeEntity get(Object entityId) {
        return mDataMap.get(entityId);
    }

    @Override
    public synchronized List<BaseSmartHomeEntity> getAll() {
        List<BaseSmartHomeEntity> entityList = new ArrayList<>();
        for (String key : mDataMap.keySet()) {
            // Skip the global control entity
            if ("global".equals(key)) {
                continue;
            }
            entityList.add(mDataMap.get(key));
        }
        return entityList;
    }

    @Override
    public synchronized List<SmartHomeDevice> getDevices() {
        List<SmartHomeDevice> entityList = new ArrayList<>();
        for (String key : mDataMap.keySet()) {
            BaseSmartHomeEntity entity = mDataMap.get(key);
            if (entity instanceof SmartHomeDevice) {
                entityList.add((SmartHomeDevice)entity);
            }
        }
        return entityList;
    }

    @Override
    public synchronized List<SmartHomeGroup> getGroups() {
        List<SmartHomeGroup> entityList = new ArrayList<>();
        for (String key : mDataMap.keySet()) {
            BaseSmartHomeEntity entity = mDataMap.get(key);
            if (entity instanceof SmartHomeGroup) {
                entityList.add((SmartHomeGroup)entity);
            }
        }
        return entityList;
    }

    @Override
    public synchronized boolean isEmpty() {
        // Counts every entry, including the one under "global". A map holding only that entry is
        // therefore not empty, even though getAll returns an empty list for it.
        return  mDataMap == null || mDataMap.size() == 0 ;
    }

    @Override
    public synchronized boolean update(BaseSmartHomeEntity device) {

        boolean dataUpdated = true;
        if (device instanceof SmartHomeDevice) {
            mDataMap.put(((SmartHomeDevice) device).getEntityId(), device);
        } else if(device instanceof SmartHomeGroup) {
            mDataMap.put(((SmartHomeGroup) device).getGroupId(), device);
        } else if(device instanceof SmartHomeGlobalControl) {
            mDataMap.put(((SmartHomeGlobalControl) device).getEntityId(), device);
        } else {
            // Entities of any other type are not stored and report false, and so does null, since
            // instanceof is false for null.
            dataUpdated = false;
        }
        return dataUpdated;
    }

    @Override
    public synchronized void remove(Object entityId) {
        mDataMap.remove(entityId);
    }

    @Override
    public synchronized void clear() {
        mDataMap.clear();
    }
}
