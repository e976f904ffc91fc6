/*
 * Turns a mixed entity list into the groups it contains, followed by every device of those groups.
 * Non-group entities are dropped, and the filter set is never consulted. Groups keep their input
 * order, and their devices follow in the order of their groups. The result is always a new list,
 * which is empty for empty input.
 */
package com.amazon.multimodal.smarthome.commons.filter;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * This class keeps the groups of an entity list and appends
 * the devices contained in those groups.
 */
public class GroupWithDevicesFilter extends GroupFilter {

    private static final SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX,
            GroupWithDevicesFilter.class.getSimpleName());

    /**
     * Applies the filter on the @param entityList of groups.
     *
     * @param entityList: List of entities (groups) to filter.
     * @return The groups followed by the devices in those groups.
     */
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        logger.logi("filter", "Applying filter");
        List<BaseSmartHomeEntity> groupList = new ArrayList<BaseSmartHomeEntity>();
        List<BaseSmartHomeEntity> devicesInGroupList = new ArrayList<BaseSmartHomeEntity>();

        //filter the groups and split those into group and devices.
        for (BaseSmartHomeEntity entity : entityList) {
            if (entity instanceof SmartHomeGroup) {
                groupList.add(entity);
                // Devices are appended without removing duplicates. For example, input [G1(d1,d2),
                // plug, G2(d2)] gives [G1, G2, d1, d2, d2].
                devicesInGroupList.addAll(((SmartHomeGroup) entity).getGroupDevices());
            }
        }

        //Append the devices in groups after the groups.
        groupList.addAll(devicesInGroupList);

        return groupList;
    }
}
