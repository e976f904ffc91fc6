/*
 * Lookup contract returning secondary text for an ApplianceType, implemented by
 * ApplianceTypeToSecondaryTextMap's locale-aware XML loading.
 */
package com.amazon.multimodal.smarthome.gloria.directive.localization;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;

public interface ApplianceTypeToSecondaryTextMapInterface {
    String getSecondaryTextFromApplianceType(Context context, ApplianceType applianceType);
}
