/*
 * Keeps the groups whose device list still has at least one entry after the supplied
 * appliance-type filter is applied. The delegate filter only decides whether a group is kept; each
 * kept group is added unchanged with its full device list.
 */
package com.amazon.multimodal.smarthome.presenters.filter;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.filter.ApplianceTypeFilter;
import com.amazon.multimodal.smarthome.commons.filter.GroupFilter;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Get all groups that have devices of type specified by @param applianceTypeFilter
 */
public class GroupApplianceTypeFilter extends GroupFilter {

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", GroupApplianceTypeFilter.class.getName());

    /**
     * Applied to each group's device list in turn.
     */
    ApplianceTypeFilter mApplianceTypeFilter;

    public GroupApplianceTypeFilter(ApplianceTypeFilter applianceTypeFilter) {
        mApplianceTypeFilter = applianceTypeFilter;
    }

    /**
     *
     * @param entityList iterable object containing group instances (SmartHomeGroup objects)
     * @return Iterable object containing group entities that have devices of type specified by the filter.
     */
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        List<BaseSmartHomeEntity> smartHomeGroupList = new ArrayList<>();
        for(BaseSmartHomeEntity eachGroup : entityList) {
            // Every entry must be a SmartHomeGroup, or this cast throws ClassCastException.
            List<? extends BaseSmartHomeEntity> devices = ((SmartHomeGroup)eachGroup).getGroupDevices();
            logger.logi("filter", "Filtering devices in group by appliance type filter");
            // The unchecked cast lets the generic device list go to the entity-list filter; the
            // result is only checked for emptiness.
            devices = mApplianceTypeFilter.filter((List<BaseSmartHomeEntity>) devices);

            // A null or empty result drops the group. A group with a light and a plug, checked
            // with a light-type filter, is kept and still holds both devices.
            if(devices == null || (devices != null && devices.isEmpty())) {
                logger.logi("filter", "No devices in group by appliance type filter");
                continue;
            }
            logger.logi("filter", "Adding group id (for group with entityId : "
                    + EntityUtils.getGroupEntityId(((SmartHomeGroup) eachGroup).getGroupId())
                    + ") to list");
            smartHomeGroupList.add(eachGroup);
        }
        return smartHomeGroupList;
    }
}
