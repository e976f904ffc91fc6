package com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

/**
 * Interface to generate secondaryText for Entity Cards.
 * Format of secondaryText is defined for each type of Smart Home Entity.
 */

public interface ISecondaryTextGenerator {
    /**
     * Generates SecondaryText for a Smart Home Entity.
     */
    public String getSecondaryText(Context context, BaseSmartHomeEntity entity);
}
