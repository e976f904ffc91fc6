/*
 * Returns, in a new list and in input order, only the devices that report power control support. A
 * null input gives an empty list. The input is never modified.
 */
package com.amazon.multimodal.smarthome.presenters.filter;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.filter.DeviceFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieve list of SmartHomeDevice objects that support power control.
 */
public class DevicePowerControlFilter extends DeviceFilter {

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", DevicePowerControlFilter.class.getName());

    /**
     * Filter out devices and return a list of devices that can be power controlled.
     *
     * @param entityList Iterable collection containing SmartHomeDevice objects to be filtered
     * @return Iterable collection containing SmartHomeDevice objects that support power control.
     */
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        List<BaseSmartHomeEntity> smartHomeDeviceList = new ArrayList<>();
        // Returns an empty list instead of failing, so callers can pass the result of an absent
        // lookup directly.
        if(entityList == null) {
            logger.loge("filter", "Null Device List received. Returning.");
            return smartHomeDeviceList;
        }

        for(BaseSmartHomeEntity device : entityList) {
            // Every entry must be a SmartHomeDevice; a group or any other entity type makes this
            // cast throw ClassCastException, so mixed lists need DeviceOnlyFilter applied first.
            SmartHomeDevice smartHomeDevice = (SmartHomeDevice)device;
            if(smartHomeDevice.isPowerControllable()) {
                smartHomeDeviceList.add(device);
                logger.logi("filter","This device is power controllable");
            }

        }
        // Only logs the outcome; an empty result is returned like any other.
        if(smartHomeDeviceList.size() == 0) {
            logger.logi("filter", "No Power Controllable devices");
        }
        else {
            logger.logi("filter", "Power Controllable Devices: " + smartHomeDeviceList.size());
        }
        return smartHomeDeviceList;
    }
}
