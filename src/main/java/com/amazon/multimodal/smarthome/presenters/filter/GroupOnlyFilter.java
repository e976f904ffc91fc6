/*
 * Keeps only the SmartHomeGroup instances from a mixed entity list, returning them in a new list
 * in input order without changing the input.
 */
package com.amazon.multimodal.smarthome.presenters.filter;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.filter.GroupFilter;

import java.util.ArrayList;
import java.util.List;

public class GroupOnlyFilter extends GroupFilter {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", GroupOnlyFilter.class.getSimpleName());

    /**
     *
     * @param entityList iterable object containing smart home entities
     * @return Iterable object containing only the group entities (SmartHomeGroup objects).
     */
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        logger.logi("filter", "Applying filter");
        List<BaseSmartHomeEntity> smartHomeGroupList = new ArrayList<>();
        for(BaseSmartHomeEntity entity : entityList) {
            // The instanceof check also drops null entries and keeps subclasses of SmartHomeGroup.
            if (entity instanceof SmartHomeGroup) {
                smartHomeGroupList.add(entity);
            }
        }
        return smartHomeGroupList;
    }
}
