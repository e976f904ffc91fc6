/*
 * Turns a thermostat SmartHomeDevice's state into display text. The constructor reads the target,
 * lower and upper setpoints, the current temperature and the mode once, and splits each setpoint
 * into a whole part and a single tenths digit. All getters then work from that snapshot. Each
 * setpoint is exposed three ways: as a float rebuilt from the two parts, as whole-number text, and
 * as a tenths suffix with the locale's separator, shown only for Celsius. Mode labels come from
 * static maps of string resources, and getEffectiveThremostatModeText compares the current
 * temperature with both setpoints to tell whether AUTO is heating or cooling.
 */
package com.amazon.multimodal.smarthome.gloria.directive.data;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatCustomMode;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.entity.capability.ThremostatModeState;
import com.amazon.multimodal.smarthome.gloria.directive.handler.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

/**
 * This class generates text to be output to the UI screen based on
 * thermostat properties.
 */
public class ThermostatTextGenerator {
    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeGloriaDirectiveHandler: ", ThermostatTextGenerator.class.getSimpleName());

    private final static String SCALE_CENTIGRADE = "C";
    private final static String SCALE_FAHRENHEIT = "F";
    /**
     * getTemperatureDecimalFormatString prefixes this with the locale's decimal separator, giving
     * ".%d", so a tenths digit of 5 prints as ".5".
     */
    private final static String TEMPERATURE_TEXT_FORMAT = "%d";
    /**
     * Shown instead of the whole number when a setpoint's scale is neither Celsius nor Fahrenheit,
     * as after a failed constructor.
     */
    private final static String UNKNOWN_TEMPERATURE_STRING = "--";

    /**
     * Maps the plain modes to string resources. A mode other than CUSTOM with no entry here makes
     * getThermostatStateText return an empty string.
     */
    private static final Map<ThermostatMode, Integer> sThermostatModes;
    static {
        sThermostatModes = new HashMap<>();
        sThermostatModes.put(ThermostatMode.COOL, R.string.thermostatCoolMode);
        sThermostatModes.put(ThermostatMode.HEAT, R.string.thermostatHeatMode);
        sThermostatModes.put(ThermostatMode.AUTO, R.string.thermostatAutoMode);
        sThermostatModes.put(ThermostatMode.ECO, R.string.thermostatEcoMode);
        sThermostatModes.put(ThermostatMode.OFF, R.string.thermostatOffMode);
    }

    /**
     * Labels for the custom sub-modes, read only when the mode is CUSTOM. An unmapped sub-mode
     * falls back to the generic custom text.
     */
    private static final Map<ThermostatCustomMode, Integer> sThermostatCustomModes;
    static {
        sThermostatCustomModes = new HashMap<>();
        sThermostatCustomModes.put(ThermostatCustomMode.FAN, R.string.thermostatCustomModeFanText);
        sThermostatCustomModes.put(ThermostatCustomMode.DEHUMIDIFY, R.string.thermostatCustomModeDehumidifyText);
        sThermostatCustomModes.put(ThermostatCustomMode.HUMIDIFY, R.string.thermostatCustomModeHumidifyText);
        sThermostatCustomModes.put(ThermostatCustomMode.LAUNDRY, R.string.thermostatCustomModeLaundryText);
        sThermostatCustomModes.put(ThermostatCustomMode.BOOST, R.string.thermostatCustomModeBoostText);
        sThermostatCustomModes.put(ThermostatCustomMode.HOME, R.string.thermostatCustomModeHomeText);
        sThermostatCustomModes.put(ThermostatCustomMode.SLEEP, R.string.thermostatCustomModeSleepText);
    }

    /**
     * Each setpoint keeps four things: its scale, the raw float, the truncated whole part and one
     * tenths digit. The whole and tenths parts drive both the text getters and the float getters.
     */
    private TemperatureScale mTargetSetpointScale;
    private float mTargetSetPointValue;
    private int mTargetSetPoint;
    private int mTargetSetPointDecimal;

    private TemperatureScale mLowerSetpointScale = TemperatureScale.UNKNOWN;
    private float mLowerSetPointValue;
    private int mLowerSetPoint;
    private int mLowerSetPointDecimal;

    private TemperatureScale mUpperSetpointScale = TemperatureScale.UNKNOWN;
    private float mUpperSetPointValue;
    private int mUpperSetPoint;
    private int mUpperSetPointDecimal;

    /**
     * Kept only as a raw value, with no scale, and compared directly with the raw setpoint floats.
     */
    private float mCurrentTemperatureValue;

    private ThermostatMode mThermostatMode;

    private ThermostatCustomMode mThermostatCustomMode;

    private Context mContext;

    /**
     * A missing capability (a null dereference) or a state of the wrong type stops the reads at
     * that step. The catch then sets the mode and the target scale to UNKNOWN. Fields assigned
     * before the failure keep their values, and later ones keep their initial values: UNKNOWN for
     * the lower and upper scales, otherwise Java defaults of 0 or null.
     */
    public ThermostatTextGenerator(SmartHomeDevice device, Context context) {
        final String methodName = "constructor";
        mContext = context;

        try {
            SmartHomeEntityCapability targetSetpointCapability = device.getCapability(
                    CapabilityInterface.THERMOSTAT_CONTROLLER.toString(), CapabilityName.TARGET_SETPOINT.toString());
            mTargetSetpointScale = (TemperatureScale) targetSetpointCapability.getStateScale();
            mTargetSetPointValue = (Float) targetSetpointCapability.getStateValue();
            mTargetSetPoint = (int) mTargetSetPointValue;
            // Truncates toward zero to one decimal. 72.5 gives 72 and 5, and 72.56 also gives 72
            // and 5 because the rest is dropped. -3.5 gives -3 and -5, so both parts carry the
            // sign.
            mTargetSetPointDecimal = getTenthsDigit(mTargetSetPointValue);

            SmartHomeEntityCapability lowerSetpointCapability = device.getCapability(
                    CapabilityInterface.THERMOSTAT_CONTROLLER.toString(), CapabilityName.LOWER_SETPOINT.toString());
            mLowerSetpointScale = (TemperatureScale) lowerSetpointCapability.getStateScale();
            mLowerSetPointValue = (Float) lowerSetpointCapability.getStateValue();
            mLowerSetPoint = (int) mLowerSetPointValue;
            // Same split as the target setpoint, here for the lower setpoint; the upper setpoint
            // below repeats it.
            mLowerSetPointDecimal = getTenthsDigit(mLowerSetPointValue);

            SmartHomeEntityCapability upperSetpointCapability = device.getCapability(
                    CapabilityInterface.THERMOSTAT_CONTROLLER.toString(), CapabilityName.UPPER_SETPOINT.toString());
            mUpperSetpointScale = (TemperatureScale) upperSetpointCapability.getStateScale();
            mUpperSetPointValue = (Float) upperSetpointCapability.getStateValue();
            mUpperSetPoint = (int) mUpperSetPointValue;
            mUpperSetPointDecimal = getTenthsDigit(mUpperSetPointValue);

            SmartHomeEntityCapability currentTemperatureCapability = device.getCapability(
                    CapabilityInterface.TEMPERATURE_SENSOR.toString(), CapabilityName.TEMPERATURE.toString());
            mCurrentTemperatureValue = (Float) currentTemperatureCapability.getStateValue();

            SmartHomeEntityCapability thermostatModeCapability = device.getCapability(
                    CapabilityInterface.THERMOSTAT_CONTROLLER.toString(), CapabilityName.THERMOSTAT_MODE.toString());
            mThermostatMode = (ThermostatMode) thermostatModeCapability.getStateValue();
            // The custom sub-mode is kept beside the mode on the same capability. A capability of
            // another class throws here and lands in the catch.
            mThermostatCustomMode = ((ThremostatModeState) thermostatModeCapability).getThermostatCustomMode();
        } catch (ClassCastException | NullPointerException e) {
            logger.loge(methodName, "Error constructing class.", e);
            // Only these two fields get fallbacks. An UNKNOWN mode makes getThermostatStateText
            // return empty. An UNKNOWN target scale makes the target text "--", with no decimal
            // part and no scale letter.
            mThermostatMode = ThermostatMode.UNKNOWN;
            mTargetSetpointScale = TemperatureScale.UNKNOWN;
        }
    }

    /**
     * Returns target set point as a float value that can be formatted
     * appropriately for locale.
     *
     * @return Target set point as a float.
     */
    public float getTargetSetPoint() {
        // Rebuilt from the stored parts, so anything past the first decimal is gone: a raw 72.56
        // comes back as about 72.5.
        return getTemperatureValue(mTargetSetPoint, mTargetSetPointDecimal);
    }

    /**
     * Returns target set point whole number string ("72")
     *
     * @return Target set point whole number as a string.
     */
    public String getTargetSetPointText() {
        return getTemperatureText(mTargetSetpointScale, mTargetSetPoint);
    }

    /**
     * Returns target set point decimal part ("5") that can be concatenated
     * with the whole number using a decimal separator locale appropriate for
     * display as a temperature value ("72.5").
     *
     * @return Target set point decimal number portion as string.
     */
    public String getTargetSetPointDecimalText() {
        return getTemperatureDecimalText(mTargetSetpointScale, mTargetSetPointDecimal);
    }

    /**
     * Returns lower set point as a float value that can be formatted
     * appropriately for locale.
     *
     * @return Lower set point as a float.
     */
    public float getLowerSetPoint() {
        return getTemperatureValue(mLowerSetPoint, mLowerSetPointDecimal);
    }

    /**
     * Returns lower set point whole number string ("72")
     *
     * @return Lower set point whole number as a string.
     */
    public String getLowerSetPointText() {
        return getTemperatureText(mLowerSetpointScale, mLowerSetPoint);
    }

    /**
     * Returns lower set point decimal part ("5") that can be concatenated
     * with the whole number using a decimal separator locale appropriate for
     * display as a temperature value ("72.5").
     *
     * @return Lower set point decimal number portion as string.
     */
    public String getLowerSetPointDecimalText() {
        return getTemperatureDecimalText(mLowerSetpointScale, mLowerSetPointDecimal);
    }

    /**
     * Returns upper set point as a float value that can be formatted
     * appropriately for locale.
     *
     * @return Upper set point as a float.
     */
    public float getUpperSetPoint() {
        return getTemperatureValue(mUpperSetPoint, mUpperSetPointDecimal);
    }

    /**
     * Returns upper set point whole number string ("72")
     *
     * @return Upper set point whole number as a string.
     */
    public String getUpperSetPointText() {
        return getTemperatureText(mUpperSetpointScale, mUpperSetPoint);
    }

    /**
     * Returns upper set point decimal part ("5") that can be concatenated
     * with the whole number using a decimal separator locale appropriate for
     * display as a temperature value ("72.5").
     *
     * @return Upper set point decimal number portion as string.
     */
    public String getUpperSetPointDecimalText() {
        return getTemperatureDecimalText(mUpperSetpointScale, mUpperSetPointDecimal);
    }

    /**
     * Returns temperature as a float.
     *
     * @param temperature        Temperature whole number.
     * @param temperatureDecimal Temperature decimal portion.
     * @return Temperature as a float.
     */
    public float getTemperatureValue(int temperature, int temperatureDecimal) {
        // Float arithmetic, so 72 and 5 give about 72.5, subject to float rounding. Because both
        // parts share a sign, -3 and -5 give -3.5.
        return temperature + (0.1f * temperatureDecimal);
    }

    /**
     * Returns the tenths digit of the value's shortest decimal form, truncated toward zero and
     * carrying the value's sign; 0 for NaN (a stored setpoint without a number) or infinity.
     */
    private static int getTenthsDigit(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return 0;
        }
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.DOWN)
                .remainder(BigDecimal.ONE).movePointRight(1).intValue();
    }

    /**
     * Returns the temperature whole number corresponding to the given temperature
     * scale as a text string.
     *
     * @param scale       Temperature scale.
     * @param temperature Temperature whole number.
     * @return Temperature whole number as a string.
     */
    private String getTemperatureText(TemperatureScale scale, int temperature) {
        String tempText;

        // Celsius and Fahrenheit print the same integer; any other scale prints "--".
        switch (scale) {
            case CELSIUS:
            case FAHRENHEIT:
                tempText = String.valueOf(temperature);
                break;
            default:
                tempText = UNKNOWN_TEMPERATURE_STRING;
                break;
        }

        return tempText;
    }

    /**
     * Returns the temperature decimal portion appropriate for the given
     * temperature scale as a text string.
     *
     * @param scale            Temperature scale.
     * @param temperatureDecimal Integer representing the decimal portion of
     *                         the temperature numeric value.
     * @return String representing the decimal portion of the temperature.
     */
    private String getTemperatureDecimalText(TemperatureScale scale, int temperatureDecimal) {
        String decimalText;

        // Only Celsius shows a tenths part: 5 becomes ".5", or ",5" where the locale uses a comma.
        // Fahrenheit and unknown scales return an empty string, so they display whole degrees.
        switch (scale) {
            case CELSIUS:
                decimalText = String.format(getTemperatureDecimalFormatString(), temperatureDecimal);
                break;
            default:
                decimalText = "";
                break;
        }

        return decimalText;
    }

    /**
     * Return the currently selected units for the target temperature.
     *
     * @return units as a string.
     */
    public String getTargetTemperatureScaleText() {
        String scaleText;

        // A bare scale letter with no degree sign. An unknown scale gives an empty string.
        switch (mTargetSetpointScale) {
            case CELSIUS:
                scaleText = SCALE_CENTIGRADE;
                break;
            case FAHRENHEIT:
                scaleText = SCALE_FAHRENHEIT;
                break;
            default:
                scaleText = "";
                break;
        }

        return scaleText;
    }

    /**
     * Return the currently selected units for the lower thermostat temperature.
     *
     * @return units as a string.
     */
    public String getLowerTemperatureScaleText() {
        String scaleText;

        switch (mLowerSetpointScale) {
            case CELSIUS:
                scaleText = SCALE_CENTIGRADE;
                break;
            case FAHRENHEIT:
                scaleText = SCALE_FAHRENHEIT;
                break;
            default:
                scaleText = "";
                break;
        }

        return scaleText;
    }

    /**
     * Returns the localized text for the currently selected thermostat mode,
     * or an empty string if the mode is not supported.
     *
     * @return currently selected thermostat mode text.
     */
    public String getThermostatStateText() {
        final String methodName = "getThermostatStateText";
        String strStateToReturn = "";
        // Membership is checked against the plain-mode map before the CUSTOM branch below is
        // reached. Any mode other than CUSTOM with no entry there returns empty at this point.
        if (!sThermostatModes.containsKey(mThermostatMode) && mThermostatMode != ThermostatMode.CUSTOM) {
            logger.loge(methodName, "Unsupported mode: " + mThermostatMode);
            return strStateToReturn;
        }

        // Get appropriate state text.
        Integer stateText;
        // CUSTOM reads the custom-mode map, using the sub-mode captured at construction.
        if (mThermostatMode == ThermostatMode.CUSTOM) {
            stateText = sThermostatCustomModes.get(mThermostatCustomMode);
        } else {
            stateText = sThermostatModes.get(mThermostatMode);
        }

        // Make sure we found a state text match. Otherwise default to custom mode.
        if (stateText != null) {
            strStateToReturn = mContext.getString(stateText);
        } else {
            strStateToReturn = mContext.getString(R.string.thermostatCustomModeText);
        }

        return strStateToReturn;
    }

    /**
     * Returns the currently effective thermostat mode as text if the currently
     * selected mode is 'AUTO'. Otherwise, returns an empty string.
     *
     * @return Effective heating/cooling mode if the current mode is AUTO.
     * Otherwise, returns an empty string.
     */
    public String getEffectiveThremostatModeText() {
        // Only AUTO has an effective mode; every other mode, including UNKNOWN, returns empty.
        if (mThermostatMode != ThermostatMode.AUTO) {
            return "";
        }

        String effectiveModeText;

        // Cool when the current temperature is above both setpoints, heat when it is below both,
        // and empty when it is between them or equal to one. For lower 68 and upper 74: a current
        // 76 gives cool text, 65 gives heat, and 70 gives empty. The comparison uses the raw
        // floats, not the truncated parts.
        if ((mCurrentTemperatureValue > mLowerSetPointValue) && (mCurrentTemperatureValue > mUpperSetPointValue)) {
            effectiveModeText = mContext.getString(R.string.thermostatCoolModeText);
        } else if ((mCurrentTemperatureValue < mLowerSetPointValue) && (mCurrentTemperatureValue < mUpperSetPointValue)) {
            effectiveModeText = mContext.getString(R.string.thermostatHeatModeText);
        } else {
            // Default to empty string.
            effectiveModeText = "";
        }

        return effectiveModeText;
    }

    /**
     * Returns the thermostat mode corresponding to the current mode.
     *
     * @return Thermostat mode corresponding to current mode.
     */
    public String getThermostatModeText() {
        // Returns the enum's toString, not a localized label as getThermostatStateText does.
        return mThermostatMode.toString();
    }

    /**
     * Returns string in the format "%d" preceded by the decimal separator
     * appropriate for the locale. Used to format temperature decimal portion.
     *
     * @return Formatted string.
     */
    public String getTemperatureDecimalFormatString() {
        // Built on every call from a DecimalFormatSymbols for the default locale, so a locale
        // change is picked up on the next call. The separator "." plus "%d" gives ".%d".
        char decimalSeparator = (new DecimalFormatSymbols()).getDecimalSeparator();
        return decimalSeparator + TEMPERATURE_TEXT_FORMAT;
    }

    /**
     * Returns string indicating lower/heat temperature state.
     *
     * @return String indicating lower/heat temperature state.
     */
    public String getLowerStateText() {
        // This and the getters below return fixed localized resources and read no device state.
        return mContext.getString(R.string.dualthermostatLowerStateText);
    }

    /**
     * Returns string indicating upper/cool temperature state.
     *
     * @return String indicating upper/cool temperature state.
     */
    public String getUpperStateText() {
        return mContext.getString(R.string.dualthermostatUpperStateText);
    }

    /**
     * Returns decrease temperature button accessibility string.
     *
     * @return String containing decrease button accessibility text.
     */
    public String getDecreaseTempButtonAccessibilityString() {
        return mContext.getString(R.string.decreaseTemperatureAccessibilityString);
    }

    /**
     * Returns increase temperature button accessibility string.
     *
     * @return String containing increase button accessibility text.
     */
    public String getIncreaseTempButtonAccessibilityString() {
        return mContext.getString(R.string.increaseTemperatureAccessibilityString);
    }

    /**
     * Returns 'yes' string.
     *
     * @return String containing 'yes' text.
     */
    public String getConfirmYesString() {
        return mContext.getString(R.string.confirm_yes);
    }

    /**
     * Returns 'no' string.
     *
     * @return String containing 'no' text.
     */
    public String getConfirmNoString() {
        return mContext.getString(R.string.confirm_no);
    }
}
