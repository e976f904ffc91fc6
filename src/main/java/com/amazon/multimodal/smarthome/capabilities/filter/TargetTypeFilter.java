/*
 * Filters a list of smart home entities against the target type strings in mFilterSet. Device
 * target types are first turned into a set of appliance type strings, and devices are kept when
 * their current appliance type is in that set. Every group is added when the GROUP type string is
 * in the filter set. The output lists the matching devices first, in input order, then the groups.
 * All other entity kinds are left out, and an empty filter set gives an empty list.
 */
package com.amazon.multimodal.smarthome.capabilities.filter;

import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.filter.Filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter used to keep only the entities matching the target types in the filter set.
 */
public class TargetTypeFilter extends Filter {
    /**
     * {@inheritDoc}
     */
    @Override
    public List<BaseSmartHomeEntity> filter(List<BaseSmartHomeEntity> entityList) {
        List<BaseSmartHomeEntity> filteredList = new ArrayList<BaseSmartHomeEntity>();

        Set<String> appliances = new HashSet<String>();
        TargetType targetType;
        for (String filter : mFilterSet) {
            targetType = TargetType.convertToEnum(filter);
            // Only device target types add appliance types, so GROUP adds nothing here and is
            // handled further down.
            if (targetType.isDevice())
                appliances.add(targetType.getApplianceType().toString());
        }

        // Skips the device pass when no device target types were given.
        if (!appliances.isEmpty()) {
            for (BaseSmartHomeEntity smartHomeEntity : entityList) {
                if (smartHomeEntity instanceof SmartHomeDevice) {
                    String applianceType = ((SmartHomeDevice) smartHomeEntity).getCurrentApplianceType();
                    if (appliances.contains(applianceType)) {
                        filteredList.add(smartHomeEntity);
                    }
                }
            }
        }

        // Groups are not narrowed any further: when GROUP is requested, every SmartHomeGroup in
        // the input is kept.
        if (mFilterSet.contains(TargetType.GROUP.toString())) {
            for (BaseSmartHomeEntity smartHomeEntity : entityList) {
                if (smartHomeEntity instanceof SmartHomeGroup) {
                    filteredList.add(smartHomeEntity);
                }
            }
        }

        return filteredList;
    }
}
