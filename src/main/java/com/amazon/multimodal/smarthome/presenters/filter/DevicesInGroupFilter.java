/*
 * Finds the group whose id equals the configured id and returns that group's devices in a new
 * list. Entries that are not SmartHomeGroup are skipped. If no group matches, an empty list is
 * returned.
 */
package com.amazon.multimodal.smarthome.presenters.filter;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.filter.GroupFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Get all devices that belong to a particular group.
 */
public class DevicesInGroupFilter extends GroupFilter {

    /**
     * Fixed at construction and used as the receiver of equals, so it must be non-null.
     */
    private String mGroupId;

    /**
     * Returns devices belonging to a given @param groupId
     * @param groupId desired groupId
     */
    public DevicesInGroupFilter(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    /**
     *
     * @param entityList iterable object containing SmartHomeGroup instances
     * @return Iterable object containing the devices of the first SmartHomeGroup whose id matches
     *         the class variable mGroupId
     */
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        List<BaseSmartHomeEntity> devices = new ArrayList<>();

        for(BaseSmartHomeEntity entity : entityList) {
            if (entity instanceof SmartHomeGroup) {
                if(mGroupId.equals(((SmartHomeGroup) entity).getGroupId())) {
                    devices.addAll(((SmartHomeGroup) entity).getGroupDevices());
                    // Stops at the first matching group; a later group with the same id is never
                    // read.
                    break;
                }
            }
        }
        return devices;
    }
}
