/*
 * Keeps only the SmartHomeDevice instances from a mixed entity list, returning them in a new list
 * in their original order without changing the input. An empty input gives an empty list.
 */
package com.amazon.multimodal.smarthome.presenters.filter;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.filter.DeviceFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter out non-SmartHomeDevice objects from list. Used for retrieving SmartHomeDevice subset from
 * a list of BaseSmartHomeEntity.
 *
 */
public class DeviceOnlyFilter extends DeviceFilter {
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", DeviceOnlyFilter.class.getSimpleName());

    /**
     * Ensure the BaseSmartHome entities are SmartHomeDevice objects
     *
     * @param entityList Iterable collection containing SmartHomeDevice objects to be filtered
     * @return Iterable collection containing SmartHomeDevice objects.
     */
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        logger.logi("filter", "Applying filter");
        List<BaseSmartHomeEntity> smartHomeDeviceList = new ArrayList<>();
        for(BaseSmartHomeEntity entity : entityList) {
            // The instanceof check also drops null entries and keeps subclasses of
            // SmartHomeDevice.
            if (entity instanceof SmartHomeDevice) {
                smartHomeDeviceList.add(entity);
            }
        }
        return smartHomeDeviceList;
    }
}
