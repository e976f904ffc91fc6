/*
 * Keeps only the smart home devices whose current appliance type is one of the keys in the
 * inherited filter set, and drops every other entity, including non-device entities. Entities are
 * checked in input order, so the output keeps the relative order of the matches. Callers must fill
 * the filter set through setFilterSet or getFilterSet before calling filter.
 */
package com.amazon.multimodal.smarthome.commons.filter;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * This class filters the devices based on Appliance Types defined
 * by the client.
 */
public class ApplianceTypeFilter extends DeviceFilter {

    private static SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, ApplianceTypeFilter.class.getName());

    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        // A null or empty input is returned as it is rather than as a new list, so callers may get
        // back the very list they passed in.
        if (entityList == null || entityList.size() == 0) {
            logger.logw("filter", "Null or empty entity list");
            return entityList;
        }
        List<BaseSmartHomeEntity> filteredList = new ArrayList<>();

        for (int i = 0; i < entityList.size(); i++) {

            BaseSmartHomeEntity entity = entityList.get(i);
            // Entities that are not SmartHomeDevice instances are skipped without logging. For
            // example, with set {LIGHT} and input [groupA, lamp(LIGHT), plug(SMARTPLUG)], the
            // result is [lamp].
            if (entity instanceof SmartHomeDevice) {
                SmartHomeDevice smartHomeDevice = ((SmartHomeDevice) entity);
                String deviceApplianceType = smartHomeDevice.getCurrentApplianceType();
                if (mFilterSet.contains(deviceApplianceType)) {
                    logger.logw("filter", "Matched key:" + deviceApplianceType);
                    filteredList.add(smartHomeDevice);
                } else {
                    logger.logw("filter", "Not Matched: key: " + deviceApplianceType);
                }
            }
        }

        return filteredList;
    }
}
