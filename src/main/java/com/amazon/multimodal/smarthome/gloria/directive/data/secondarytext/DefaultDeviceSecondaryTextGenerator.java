/*
 * Produces a device card's secondary text by converting the device's current appliance type string
 * to an ApplianceType enum and looking up the localized text in the shared
 * ApplianceTypeToSecondaryTextMap. Any entity that is not a SmartHomeDevice gets an empty string.
 */
package com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToSecondaryTextMap;

/**
 * Default Generator for Device Secondary Text.
 * Maps the {@link ApplianceType} of the device to its secondary text.
 */
public class DefaultDeviceSecondaryTextGenerator implements ISecondaryTextGenerator {
    
    @Override
    public String getSecondaryText(Context context, BaseSmartHomeEntity entity) {
        // Stays empty for groups and other entity kinds, and unlike the other generators nothing
        // is logged in that case.
        String secondaryText = "";
        if (entity instanceof SmartHomeDevice) {
            SmartHomeDevice device = (SmartHomeDevice) entity;
            secondaryText = ApplianceTypeToSecondaryTextMap.get()
                    .getSecondaryTextFromApplianceType(context,
                            ApplianceType.convertToEnum(device.getCurrentApplianceType()));
        }
        return secondaryText;
    }
}
