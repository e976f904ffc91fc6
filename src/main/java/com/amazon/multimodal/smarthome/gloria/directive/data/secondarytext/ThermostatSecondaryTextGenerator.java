/*
 * Formats a thermostat's current temperature from the TemperatureSensor capability state. The
 * value is rendered with a precision that depends on the temperature scale, then combined with a
 * localized label and a degree sign through a format resource. Devices without a temperature state
 * fall back to the appliance-type text. Entities that are not devices, and state that cannot be
 * read, produce an empty string.
 */
package com.amazon.multimodal.smarthome.gloria.directive.data.secondarytext;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;
import com.amazon.multimodal.smarthome.gloria.directive.localization.ApplianceTypeToSecondaryTextMap;

/**
 * ThermostatSecondaryTextGenerator generates secondary texts for thermostat devices.
 *
 * Format of secondaryText:
 * "CURRENT TEMPERATURE" + <value> + <unit>
 */
public class ThermostatSecondaryTextGenerator implements ISecondaryTextGenerator {
    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ",
            ThermostatSecondaryTextGenerator.class.getSimpleName());

    /**
     * Celsius shows one decimal place, so 21.54 becomes 21.5, while Fahrenheit rounds to whole
     * degrees, so 70.6 becomes 71. String.format is called without a Locale, so the decimal
     * separator follows the device's default locale.
     */
    private static final String CENTIGRADE_TEMPERATURE_FORMAT = "%.1f";
    private static final String FARENHEIT_TEMPERATURE_FORMAT = "%.0f";
    /**
     * Only the degree sign is appended and no scale letter is ever added, so a Celsius reading and
     * a Fahrenheit reading differ on the card only in their precision.
     */
    private static final String DEGREE_SYMBOL = "\u00B0";

    @Override
    public String getSecondaryText(Context context, BaseSmartHomeEntity entity) {
        String secondaryText = "";
        String methodName = "getSecondaryText";
        if (!(entity instanceof SmartHomeDevice)) {
            logger.loge(methodName,
                    "Inappropriate instance of Device provided. Returning Empty secondary text");
            return secondaryText;
        }

        final SmartHomeDevice device = (SmartHomeDevice) entity;
        // A missing temperature state is logged as an error, but it still yields the
        // appliance-type text rather than an empty string.
        if (!device.hasCapabilityState(CapabilityInterface.TEMPERATURE_SENSOR.toString(), CapabilityName.TEMPERATURE.toString())) {
            logger.loge(methodName, "Capability state not set");
            return ApplianceTypeToSecondaryTextMap.get().getSecondaryTextFromApplianceType(context, ApplianceType.convertToEnum(device.getCurrentApplianceType()));

        }
        final SmartHomeEntityCapability temperatureSensorCapability = device
                .getCapability(CapabilityInterface.TEMPERATURE_SENSOR.toString(), CapabilityName.TEMPERATURE.toString());
        final Object currentTemperatureValue = temperatureSensorCapability.getStateValue();
        try {
            // Every step from this cast to the final format sits inside the try. A scale that is
            // not a TemperatureScale, a null scale reaching the enum switch, or a state value that
            // is not a Float all land in the catch and return an empty string.
            final TemperatureScale unit = (TemperatureScale) temperatureSensorCapability.getStateScale();
            String temperatureFormat;
            switch (unit) {
                case FAHRENHEIT:
                    temperatureFormat = FARENHEIT_TEMPERATURE_FORMAT;
                    break;
                // Any scale other than FAHRENHEIT, including CELSIUS, uses the one-decimal format.
                case CELSIUS:
                default:
                    temperatureFormat = CENTIGRADE_TEMPERATURE_FORMAT;
                    break;
            }

            //format the temperature value
            String formattedTemperatureString = String.format(temperatureFormat, (Float) currentTemperatureValue);
            String currentTemperatureText = context.getString(R.string.currentTemperatureText);
            secondaryText = String.format(context.getString(R.string.secondaryText_format_Thermostat), currentTemperatureText,
                    formattedTemperatureString, DEGREE_SYMBOL);
        } catch (final Exception exception) {
            // secondaryText is still empty at this point, because its assignment is the last step
            // in the try and runs only when every earlier step succeeded.
            logger.loge(methodName, "Invalid state value: " + currentTemperatureValue);
            return secondaryText;
        }
        return secondaryText;
    }
}
