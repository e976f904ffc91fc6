/*
 * Chooses a light's secondary text from its reported state in three tiers. A v3 device that
 * supports BrightnessController and reports brightness gets its brightness value with a localized
 * unit. A device that supports brightness but reports only power state gets an empty string. Every
 * other device gets the localized appliance-type text. Entities that are not devices return an
 * empty string after an error is logged. The appliance-type lookup is the same one
 * DefaultDeviceSecondaryTextGenerator uses.
 */
package com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToSecondaryTextMap;

/**
 * Generator for SecondaryText for Lights.
 * Uses the brightness state when available (Stateful Light),
 * otherwise the applianceType string mapping (Stateless Light).
 */

public class LightsSecondaryTextGeneratorGenerator implements ISecondaryTextGenerator {
    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ",
            LightsSecondaryTextGeneratorGenerator.class.getSimpleName());

    @Override
    public String getSecondaryText(Context context, BaseSmartHomeEntity device) {
        String methodName = "getSecondaryText";
        String secondaryText;
        if (!(device instanceof SmartHomeDevice)) {
            logger.loge(methodName, "Inappropriate instance of Device provided. Returning Empty secondary text");
            return "";
        }
        SmartHomeDevice entity = (SmartHomeDevice) device;
        logger.logi(methodName, "Composing Secondary Text for EntityId:" + entity.getEntityId());
        // Both checks short-circuit: a non-v3 device never reaches the capability lookup, and a
        // device without the BrightnessController capability goes straight to the appliance-type
        // text without any warning logged.
        if (!entity.isV3() || !entity.isCapabilitySupported(CapabilityInterface.BRIGHTNESS_CONTROLLER.toString())) {
            // entity do not support brightness state. fallback to applianceType
            secondaryText = ApplianceTypeToSecondaryTextMap.get()
                    .getSecondaryTextFromApplianceType(context,
                            ApplianceType.convertToEnum(entity.getCurrentApplianceType()));
            return secondaryText;
        }
        // The brightness state read next is unboxed as an Integer. A state of any other type
        // throws ClassCastException out of this method, because nothing here catches it.
        if (entity.hasCapabilityState(CapabilityInterface.BRIGHTNESS_CONTROLLER.toString(), CapabilityName.BRIGHTNESS.toString())) {
            // entity has brightness state.
            int intensity = (Integer) entity.getStateValue(CapabilityInterface.BRIGHTNESS_CONTROLLER.toString());
            // The unit comes from its own string resource and is passed as a format argument, so
            // the stateful_light_secondary_text template decides how the value and unit are
            // arranged. For example, a state of 75 is formatted together with that unit text.
            String brightnessText = context.getString(R.string.secondaryText_Light_brightness_unit);
            secondaryText = context.getResources().getString(R.string.stateful_light_secondary_text, intensity, brightnessText);
            logger.logi(methodName, "Secondary Text:" + secondaryText);
            return secondaryText;
        }
        // entity has brightness capability but do not have brightness state.
        if (entity.hasCapabilityState(CapabilityInterface.POWER_CONTROLLER.toString(), CapabilityName.POWER_STATE.toString())) {
            // entity has power state.
            logger.logw(methodName, "Brightness is supported but state not available. Power state is available. Returning empty string for secondary text." + entity.getEntityId());
            // A device that reports power but not brightness shows no secondary text at all,
            // rather than falling back to the appliance-type text.
            return "";
        }
        // entity do not have any state. fallback to applianceType
        logger.logw(methodName, "Brightness state not available. Falling back to applianceType. entityId:" + entity.getEntityId());
        // Reached when brightness is supported but neither brightness nor power state exists. The
        // result matches the unsupported case, but a warning is logged.
        secondaryText = ApplianceTypeToSecondaryTextMap.get()
                .getSecondaryTextFromApplianceType(context,
                        ApplianceType.convertToEnum(entity.getCurrentApplianceType()));
        return secondaryText;
    }
}
