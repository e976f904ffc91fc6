/*
 * Keeps the groups that contain at least one power-controllable device, in input order and
 * unchanged. Groups with a null or empty device list are skipped. Each group's scan stops at its
 * first controllable device. Progress is logged at warning level.
 */
package com.amazon.multimodal.smarthome.presenters.filter;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.filter.GroupFilter;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Get all groups that have devices that are power controllable.
 */
public class GroupDevicePowerControlFilter extends GroupFilter {

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", GroupDevicePowerControlFilter.class.getName());

    /**
     *
     * @param entityList iterable object containing group instances (SmartHomeGroup objects)
     * @return Iterable object containing group entities that have power controllable devices.
     */
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        List<BaseSmartHomeEntity> smartHomeGroupList = new ArrayList<>();
        for(BaseSmartHomeEntity eachGroup : entityList) {
            boolean addToGroup = false;
            // Every entry must be a SmartHomeGroup, or this cast throws ClassCastException.
            List<SmartHomeDevice> devices = ((SmartHomeGroup)eachGroup).getGroupDevices();
            // Groups without devices are skipped before the scan and without any log line, unlike
            // groups whose devices are all uncontrollable.
            if(devices == null || (devices != null && devices.isEmpty())) {
                continue;
            }

            // Stops at the first controllable device; for devices [fan not controllable, lamp
            // controllable], the lamp sets the flag and the group is kept.
            for(SmartHomeDevice device : devices) {
                if(device.isPowerControllable()) {
                    addToGroup = true;
                    logger.logw("filter","This device is power controllable");
                    break;
                }
            }

            // The whole group is added, including its devices that are not power controllable.
            if(addToGroup) {
                logger.logw("filter", "Adding groupId (for group with entityId : "
                        + EntityUtils.getGroupEntityId(((SmartHomeGroup) eachGroup).getGroupId())
                        + ") to list");
                smartHomeGroupList.add(eachGroup);
            } else {
                logger.logw("filter", "No controllable devices in group with entityId : " +
                        EntityUtils.getGroupEntityId(((SmartHomeGroup)eachGroup).getGroupId()) + " Ignoring");
            }
        }
        return smartHomeGroupList;
    }


}
