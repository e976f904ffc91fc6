/*
 * Builds a group card's secondary text as a plural-aware count of the devices in the group, using
 * the group_secondary_text plurals resource. Entities that are not a SmartHomeGroup are logged as
 * errors and get an empty string.
 */
package com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;

/**
 * Generator for SecondaryText for Groups, based on the number of devices in the group.
 */

public class GroupsSecondaryTextGenerator implements ISecondaryTextGenerator {
    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ",
            GroupsSecondaryTextGenerator.class.getSimpleName());

    @Override
    public String getSecondaryText(Context context, BaseSmartHomeEntity entity) {
        String secondaryText = "";
        if (!(entity instanceof SmartHomeGroup)) {
            logger.loge("getSecondaryText", "Inappropriate instance of Group provided. Returning Empty secondary text");
            return secondaryText;
        }
        logger.logi("getSecondaryText", "Composing Secondary Text for Group:" + ((SmartHomeGroup) entity).getEntityId());
        // The size is passed twice: once to pick the plural form for the current locale and once
        // as the format argument. For example, a group of 3 devices picks the form for 3 and fills
        // in 3, and an empty group uses 0.
        int size = ((SmartHomeGroup) entity).getGroupDevices().size();
        secondaryText = context.getResources().getQuantityString(R.plurals.group_secondary_text, size, size);
        logger.logi("getSecondaryText", "Secondary Text: " + secondaryText);
        return secondaryText;
    }
}
