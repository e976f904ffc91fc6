/*
 * Supplies the display values a smart home card needs: an icon name per appliance type, secondary
 * text chosen by target type, a hint line and a background color. All methods are static. The
 * secondary text generators are created once in a static map and shared by every call.
 */
package com.amazon.multimodal.smarthome.gloria.directive.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext.DefaultDeviceSecondaryTextGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext.GroupsSecondaryTextGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext.ISecondaryTextGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext.LightsSecondaryTextGeneratorGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext.ThermostatSecondaryTextGenerator;
import com.amazon.multimodal.smarthome.gloria.directive.hints.SmartHomeHintUtils;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeColors;
import com.amazon.multimodal.smarthome.gloria.directive.provider.SmartHomeIcons;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class serves as container of any utility functions
 * related to smart home multi-modal aspect
 */
public class RendererUtils {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeGloriaDirectiveHandler: ", RendererUtils.class.getSimpleName());

    private static WeblabUtil mWeblabUtils = new WeblabUtil();

    private static final String DEFAULT = "DEFAULT";

    /**
     * Keys are TargetType.toString() values plus "DEFAULT". getSecondaryText uses the DEFAULT
     * generator for any target type that has no entry of its own.
     */
    private static Map<String, ISecondaryTextGenerator> mSecondaryTextGeneratorMapping = new HashMap<String, ISecondaryTextGenerator>() {{
        put(TargetType.LIGHT.toString(), new LightsSecondaryTextGeneratorGenerator());
        put(TargetType.THERMOSTAT.toString(), new ThermostatSecondaryTextGenerator());
        put(TargetType.GROUP.toString(), new GroupsSecondaryTextGenerator());
        put(DEFAULT, new DefaultDeviceSecondaryTextGenerator());
    }};

    /**
     * This methods fetches appropriate icon string for appliance type passed in
     *
     * @param type appliance type
     * @return Icon drawable string for a particular appliance
     */
    public static String getIconDrawrableStringFromApplianceType(ApplianceType type) {
        // Any appliance type not listed below keeps this power icon.
        String symbol = "@Gloria.drawable.f_ic_power"; // Default icon drawable
        // The switch reads type directly, so callers must pass a non-null appliance type.
        switch (type) {
            case LIGHT:
                symbol = SmartHomeIcons.F_IC_SMART_LIGHT;
                break;
            case SMARTPLUG:
                symbol = SmartHomeIcons.F_IC_SMART_PLUG;
                break;
            case SWITCH:
                symbol = SmartHomeIcons.F_IC_SMART_SWITCH;
                break;
            case CAMERA:
                symbol = SmartHomeIcons.F_IC_SMART_CAMERA;
                break;
            case THERMOSTAT:
                symbol = SmartHomeIcons.F_IC_SMART_THERMOSTAT;
                break;
            // Ovens have no icon of their own and use the generic appliance icon.
            case OVEN:
                symbol = SmartHomeIcons.F_IC_SMART_APPLIANCE;
                break;
            default:
                break;
        }
        return symbol;
    }

    /**
     * This methods generates appropriate secondary text for a given text type.
     *
     * @param context    application context
     * @param targetType target type for which we want secondary text
     * @param entity     device entity
     * @return secondary text for the given entity
     */
    public static String getSecondaryText(Context context, TargetType targetType, BaseSmartHomeEntity entity) {
        // targetType must be non-null, since it is turned into a string both for logging and for
        // the map lookup.
        logger.logi("getSecondaryText", "Generate secondary text for TargetType: " + targetType.toString());
        // For example, a LIGHT target uses the lights generator, while any target type without an
        // entry uses the default device generator.
        String key = mSecondaryTextGeneratorMapping.containsKey(targetType.toString()) ? targetType.toString() : DEFAULT;
        return mSecondaryTextGeneratorMapping.get(key).getSecondaryText(context, entity);
    }

    /**
     * This method picks a random key phrase hint to be displayed.
     *
     * @return random key phrase hint to be displayed
     */
    public static String getAlexaHint(Context context, List<BaseSmartHomeEntity> smartHomeEntityList) {
        logger.methodEntry("getAlexaHint");

        SmartHomeHintUtils hintUtils = SmartHomeHintUtils.getInstance();
        // SmartHomeHintUtils picks the hint, including any randomness. This method only logs the
        // result.
        String hint = hintUtils.getRandomHint(context, smartHomeEntityList);

        logger.logd("getAlexaHint", "Smart home dashboard hint: [" + hint + "]");

        return hint;
    }

    /**
     * Only a thermostat can get a tint: orange in HEAT mode, blue in COOL mode and transparent in
     * any other mode. Every other appliance type, including unrecognized ones, gets transparent.
     */
    public static String getBackgroundColor(SmartHomeDevice device) {
        // Thermostat gets an orange/blue tint in heat/cool mode
        if (ApplianceType.THERMOSTAT == ApplianceType.convertToEnum(device.getCurrentApplianceType())) {
            // The mode comes from EntityUtils.getThermostatMode, the same call
            // CommonUtils.isThermostatSupported uses, so both agree on which mode a thermostat is
            // in.
            ThermostatMode mode = EntityUtils.getThermostatMode(device);
            switch (mode) {
                case HEAT:
                    return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_ORANGE_300;
                case COOL:
                    return SmartHomeColors.F_COLOR_SPPECH_BACKGROUND_BLUE_300;
                default:
                    return SmartHomeColors.TRANSPARENT;
            }
        }
        return SmartHomeColors.TRANSPARENT;
    }
}
