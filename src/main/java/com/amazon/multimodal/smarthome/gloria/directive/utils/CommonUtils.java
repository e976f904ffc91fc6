/*
 * Holds device checks and message lookups shared by the directive handlers, reached through one
 * lazily created instance. isThermostatSupported uses a device's version, current thermostat mode
 * and temperature configuration to decide whether a thermostat can be handled.
 * getConfirmationMessage maps a directive name to a localized confirmation string.
 */
package com.amazon.multimodal.smarthome.gloria.directive.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;

import org.apache.commons.lang3.StringUtils;

/**
 * This class contains all the common utilities applied among all supported devices.
 */
public class CommonUtils {
    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ",
            CommonUtils.class.getSimpleName()
    );

    //singleton instance of CommonUtils
    private static CommonUtils mInstance;

    /**
     * @return singleton instance of CommonUtils
     */
    public static CommonUtils getInstance() {
        // The instance is created on the first call and reused afterwards. The class keeps no
        // other state.
        if (mInstance == null) {
            mInstance = new CommonUtils();
        }

        return mInstance;
    }

    private CommonUtils() {
    }

    /**
     * Returns true only when the device is non-null, is V3, is in HEAT, COOL, ECO, CUSTOM or AUTO
     * mode, and has a single-point or dual-point temperature configuration. For example, a V3
     * thermostat in COOL with a single setpoint passes, while the same device in any mode outside
     * that list returns false.
     */
    public boolean isThermostatSupported(SmartHomeDevice device) {
        final String METHOD = "isThermostatSupported";

        boolean isSupported = false;

        if (device == null) {
            logger.loge(METHOD, "Null SmartHome device, returning FALSE");
        } else if (!device.isV3()) {
            logger.logi(METHOD, "Thermostat entityId: [" + device.getEntityId() + "] is not V3, returning FALSE");
        } else {
            //Check if chosen Thermostat mode is supported
            ThermostatMode mode = EntityUtils.getThermostatMode(device);
            boolean isSupported_Mode = (ThermostatMode.HEAT.equals(mode)
                    || ThermostatMode.COOL.equals(mode)
                    || ThermostatMode.ECO.equals(mode)
                    || ThermostatMode.CUSTOM.equals(mode)
                    || ThermostatMode.AUTO.equals(mode));

            //Check if chosen Thermostat is of a supported TemperatureConfigurationV3 type
            boolean isSinglePoint = EntityUtils.isThermostatSinglePoint(device);
            boolean isDualPoint = EntityUtils.isThermostatDualPoint(device);
            boolean isSupported_TemperatureConfigurationV3 = isSinglePoint || isDualPoint;

            isSupported = (isSupported_Mode && isSupported_TemperatureConfigurationV3);

        }

        return isSupported;
    }

    public String getConfirmationMessage(Context context, BaseSmartHomeEntity device, String directive) {
        String message = "";
        if (StringUtils.isEmpty(directive)) {
            return message;
        }

        // Matching ignores case, so "setTargetTemperature" and "SETTARGETTEMPERATURE" pick the
        // same string. Any other directive name returns the empty message.
        switch (directive.toUpperCase()) {

            case "SETTARGETTEMPERATURE":
                message = context.getResources().getString(R.string.confirmation_setTargetTemperature);
                break;

            default:
                break;
        }

        return message;
    }
}
