/*
 * Builds the display strings for an oven's telemetry panel from a SmartHomeDevice's capability
 * states. The constructor takes a snapshot of the cooking mode and the cooking time interval. It
 * also reads four temperatures (oven target, oven current, probe target, probe current), and
 * getTemperature formats each of them once into text such as "350°F" or an empty string. Later
 * calls combine those cached strings: getTelemetryModeAndStatusText joins the localized mode with
 * either a power level or a current/target temperature pair, and getTelemetryProbeText does the
 * same for the probe. mTemperatureScale is shared state that every temperature read with a state
 * overwrites, so getTemperatureScale reports the scale of the last such read.
 */
package com.amazon.multimodal.smarthome.gloria.directive.data;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.constants.CookingMode;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.utils.WakewordRetrieverUtils;
import com.amazon.multimodal.smarthome.gloria.directive.utils.OvenUtils;
import com.amazon.multimodal.smarthome.oven.R;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OvenTelemetryTextGenerator {
    private final static String SCALE_CENTIGRADE = "C";
    private final static String SCALE_FAHRENHEIT = "F";
    /**
     * Celsius keeps one decimal place and Fahrenheit none, so 180.5 becomes "180.5" and 350.0
     * becomes "350". String.format applies the default locale, so the decimal separator can
     * differ.
     */
    private final static String CENTIGRADE_TEMPERATURE_FORMAT = "%.1f";
    private final static String FAHRENHEIT_TEMPERATURE_FORMAT = "%.0f";
    private final static String DEGREE_SYMBOL = "\u00B0";
    private final static String COOKING_MODE_PREFIX = "CookingMode_";
    private static final SHLogger logger = new SHLogger(
            "Oven ", OvenTelemetryTextGenerator.class.getSimpleName());
    /**
     * These modes show a power level instead of temperatures in their status. getPowerLevel
     * matches them by the mode's toString().
     */
    private static final List<String> modesSupportingPowerLevel = new ArrayList<String>() {{
        add(CookingMode.TIMECOOK.toString());
        add(CookingMode.DEFROST.toString());
        add(CookingMode.REHEAT.toString());
    }};
    /**
     * Joins a label and its status, so a mode label and "300°F/350°F" become "<label>:
     * 300°F/350°F".
     */
    private final static String TELEMETRY_STATUS_FORMAT = "%s: %s";
    private Context mContext;

    private CookingMode mCookingMode;
    private SmartHomeDevice mDevice;
    private String mTargetOvenTemp, mCurrentOvenTemp, mCurrentProbeTemp, mTargetProbeTemp;
    private String mCookingEndTime;
    /**
     * Set as a side effect of getTemperature, and stays null if none of the four temperature reads
     * in the constructor found a state.
     */
    private TemperatureScale mTemperatureScale;

    /**
     * The mode and the cooking interval are read with casts and no state check, so the device must
     * carry both COOKING capabilities. The four temperatures go through getTemperature, which
     * turns a missing or bad state into an empty string. The probe reads come last, so a probe
     * scale, when present, is the one mTemperatureScale keeps.
     */
    public OvenTelemetryTextGenerator(SmartHomeDevice device, Context context) {
        mContext = context;
        mDevice = device;
        SmartHomeEntityCapability cookingModeCapability = mDevice.getCapability(CapabilityInterface.COOKING.toString(),
                CapabilityName.COOKING_MODE.toString());

        mCookingMode = (CookingMode) cookingModeCapability.getStateValue();
        SmartHomeEntityCapability cookingTimeIntervalCapability = mDevice.getCapability(CapabilityInterface.COOKING.toString(),
                CapabilityName.COOKING_TIME_INTERVAL.toString());

        mCookingEndTime = (String) cookingTimeIntervalCapability.getStateValue();

        mTargetOvenTemp = getTemperature(CapabilityInterface.COOKING_TEMPERATURE_CONTROLLER,
                CapabilityName.TARGET_COOKING_TEMPERATURE);

        mCurrentOvenTemp = getTemperature(CapabilityInterface.COOKING_TEMPERATURE_SENSOR,
                CapabilityName.CURRENT_COOKING_TEMPERATURE);

        mTargetProbeTemp = getTemperature(CapabilityInterface.FOOD_TEMPERATURE_CONTROLLER,
                CapabilityName.TARGET_FOOD_TEMPERATURE);

        mCurrentProbeTemp = getTemperature(CapabilityInterface.FOOD_TEMPERATURE_SENSOR,
                CapabilityName.CURRENT_FOOD_TEMPERATURE);
    }

    /* Returns the localized text for the current cooking mode */
    public String getOvenCookingModeText() {
        String cookingMode = getOvenCookingMode().toString();
        return OvenUtils.getInstance().getLocalizedCookingMode(mContext, cookingMode);
    }

    public CookingMode getOvenCookingMode() {
        return mCookingMode;
    }

    /**
     * Unlike the temperature getters, this rereads the interval capability on every call and
     * refreshes the cached field. The result reflects the device state now rather than at
     * construction.
     */
    public String getCookingEndTime() {
        SmartHomeEntityCapability cookingTimeIntervalCapability = mDevice.getCapability(CapabilityInterface.COOKING.toString(),
                CapabilityName.COOKING_TIME_INTERVAL.toString());
        mCookingEndTime = (String) cookingTimeIntervalCapability.getStateValue();
        return mCookingEndTime;
    }

    public String getTargetOvenTemp() {
        return mTargetOvenTemp;
    }

    public String getCurrentOvenTemp() {
        return mCurrentOvenTemp;
    }

    public String getTargetProbeTemp() {
        return mTargetProbeTemp;
    }

    public String getCurrentProbeTemp() {
        return mCurrentProbeTemp;
    }

    /**
     * Any scale other than Celsius or Fahrenheit yields an empty string.
     */
    public String getTemperatureScale() {
        if (mTemperatureScale == null) {
            return "";
        }
        switch (mTemperatureScale) {
            case CELSIUS:
                return SCALE_CENTIGRADE;
            case FAHRENHEIT:
                return SCALE_FAHRENHEIT;
            default:
                return "";
        }
    }


    /**
     * Returns an empty string in four cases: the capability has no state, the state value is zero,
     * a cast fails, or unboxing a null value throws. Otherwise it returns the formatted value
     * followed by a degree sign and a scale letter. For example, a Fahrenheit state of 350.0
     * formats as "350" and becomes "350°F", and a Celsius 180.5 becomes "180.5°C".
     */
    private String getTemperature(CapabilityInterface capabilityInterface, CapabilityName capabilityName) {
        /*mTempValue is the temperature value with corresponding scale (C or F)*/
        String mTempValue = "";
        String tempFormat;
        String methodName = "getTemperature";
        if (!mDevice.hasCapabilityState(capabilityInterface.toString(), capabilityName.toString())) {
            logger.loge(methodName, "Capability state not set");
            return mTempValue;
        }
        SmartHomeEntityCapability entityCapability = mDevice.getCapability
                (capabilityInterface.toString(), capabilityName.toString());
        Object stateValue = entityCapability.getStateValue();
        try {
            // The shared scale is overwritten as soon as this cast succeeds, even if the value
            // cast below then fails.
            mTemperatureScale = (TemperatureScale) entityCapability.getStateScale();

            // Any scale that is not Fahrenheit, including an unknown one, is formatted and labeled
            // as Celsius.
            tempFormat = mTemperatureScale == TemperatureScale.FAHRENHEIT ? FAHRENHEIT_TEMPERATURE_FORMAT : CENTIGRADE_TEMPERATURE_FORMAT;
            String tempScale = mTemperatureScale == TemperatureScale.FAHRENHEIT ? SCALE_FAHRENHEIT : SCALE_CENTIGRADE;
            Float targetTemperature;
            targetTemperature = (Float) stateValue;
            mTempValue = String.format (tempFormat, targetTemperature);
            /* a zero temperature yields an empty string */
            if (targetTemperature != 0) mTempValue += DEGREE_SYMBOL + tempScale;
            else mTempValue = "";
        } catch (Exception e) {
            logger.loge(methodName, "Invalid state value: " + stateValue);
            /* a null or invalid value yields an empty string */
            mTempValue = "";
        }
        return mTempValue;
    }

    public String getPowerLevel() {
        String powerLevelValue = "";
        // Only TIMECOOK, DEFROST and REHEAT produce text: the localized power level label, a
        // space, and the capability's state value. Every other mode gets an empty string, which
        // makes getStatusForCookingMode fall back to temperatures.
        if (modesSupportingPowerLevel.contains(mCookingMode.toString())) {
            SmartHomeEntityCapability powerLevelCapability = mDevice.getCapability(CapabilityInterface.TIME_CONTROLLER.toString(),
                    CapabilityName.COOKING_POWER_LEVEL.toString());
            powerLevelValue = String.format("%s %s", mContext.getString(R.string.PowerLevel), powerLevelCapability.getStateValue().toString());
        }
        return powerLevelValue;
    }

    /**
     * Paused when the hold start time, parsed by the Date(String) constructor, is any instant
     * other than Date(0). The chain calls toString on the state, so the capability and a non-null
     * state must exist.
     */
    public boolean isPaused() {
        String holdStartTime = mDevice.getCapability(CapabilityInterface.TIME_HOLD_CONTROLLER.toString(),
                CapabilityName.HOLD_START_TIME.toString()).getStateValue().toString();
        Date holdStartDate = new Date(holdStartTime);
        Date invalidDate = new Date(0L);
        return !holdStartDate.equals(invalidDate);
    }

    public String getProbeText(){
        return mContext.getString(R.string.Probe);
    }

    public String getTelemetryTrySayingText(){
        // With the WeblabUtil flag off, the hint is an empty string.
        boolean isPresentationOvenForegroundEnabled = WeblabUtil.IS_WEBLAB_ENABLED(mContext, "SMARTHOME_DEVICE_SHOW_ME_MY_OVEN_HINT_259715");
        if(!isPresentationOvenForegroundEnabled){
            return "";
        }

        // The resource string is filled with the mic symbol and the wakeword. The default wakeword
        // resource is passed to getWakeword as its default argument.
        return mContext.getResources().getString(R.string.Telemetry_Try_Saying,
                mContext.getString(R.string.hints_mic_symbol),
                WakewordRetrieverUtils.getInstance(mContext).getWakeword(mContext.getString(R.string.wakeword_default)));
    }

    public String getFinishedCookingText(){
        return mContext.getString(R.string.Oven_Finished_Cooking);
    }

    public String getNotCookingMessageTitleText(){
        return mContext.getString(R.string.SmartOvenMessage_Title_NotCooking);
    }

    public String getNotCookingMessageBodyText(){
        // Fills the not-cooking body with the wakeword, looked up the same way as in
        // getTelemetryTrySayingText.
        return String.format(mContext.getString(R.string.SmartOvenMessage_Body_NotCooking),
                WakewordRetrieverUtils.getInstance(mContext).getWakeword(mContext.getString(R.string.wakeword_default)));
    }

    public String getTelemetryProbeText() {
        String telemetryProbeText = "";
        // Empty unless a current probe temperature exists. A missing target only drops the
        // "/target" part, giving "<Probe>: 140°F" instead of "<Probe>: 140°F/165°F".
        if (!getCurrentProbeTemp().isEmpty()) {
            telemetryProbeText = String.format(TELEMETRY_STATUS_FORMAT, getProbeText(), getTemperatureString(getCurrentProbeTemp(), getTargetProbeTemp()));
        }
        return telemetryProbeText;
    }

    public String getTelemetryModeAndStatusText() {
        String modeStatusString= getOvenCookingModeText();
        // OFF shows only the mode label. Any other mode appends a status, and that status can
        // itself be empty.
        if(!getOvenCookingMode().equals(CookingMode.OFF)) {
            modeStatusString= String.format(TELEMETRY_STATUS_FORMAT, modeStatusString, getStatusForCookingMode());
        }
        return modeStatusString;
    }

    private String getStatusForCookingMode() {
        // The power level wins whenever the mode supports it. getPowerLevel runs twice here, and
        // each run reads the capability again.
        return getPowerLevel().isEmpty() ? getTemperatureStatus() : getPowerLevel();
    }

    private String getTemperatureStatus() {
        String temperatureStatusFmt = "";
        // Without a current oven temperature there is no status at all, even if a target is set.
        if (!getCurrentOvenTemp().isEmpty()) {
            temperatureStatusFmt = getTemperatureString(getCurrentOvenTemp(), getTargetOvenTemp());
        }
        return temperatureStatusFmt;
    }

    private String getTemperatureString(String currentTemperature, String targetTemperature) {
        // Shows the current value alone, or "current/target" when a target exists, so "300°F" and
        // "350°F" give "300°F/350°F".
        String temperatureStatusFmt = currentTemperature;
        if (!targetTemperature.isEmpty()) {
            temperatureStatusFmt = temperatureStatusFmt + "/" + targetTemperature;
        }
        return temperatureStatusFmt;
    }
}
