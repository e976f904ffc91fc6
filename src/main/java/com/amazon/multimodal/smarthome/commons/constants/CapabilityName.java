/*
 * Pairs each constant with the camel-case property name it stands for, which both
 * getDeviceCapability and toString return.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * Capability Name is the interface which is used to define the names associated with the capability supported by the
 * devices.
 *
 * It is defined as an enum and extended to have these names associated with it.
 */
public enum CapabilityName {
    PERCENTAGE("percentage"),
    POWER_LEVEL("powerLevel"),
    POWER_STATE("powerState"),
    BRIGHTNESS("brightness"),
    COLOR("color"),
    COLOR_TEMPERATURE_IN_KELVIN("colorTemperatureInKelvin"),
    LOWER_SETPOINT("lowerSetpoint"),
    UPPER_SETPOINT("upperSetpoint"),
    TARGET_SETPOINT("targetSetpoint"),
    THERMOSTAT_MODE("thermostatMode"),
    TEMPERATURE("temperature"),
    /**
     * The property string does not always follow the constant name: CURRENT_COOKING_TEMPERATURE
     * carries "cookingTemperature" and CURRENT_FOOD_TEMPERATURE carries "foodTemperature".
     */
    CURRENT_COOKING_TEMPERATURE("cookingTemperature"),
    TARGET_COOKING_TEMPERATURE("targetCookingTemperature"),
    CURRENT_FOOD_TEMPERATURE("foodTemperature"),
    TARGET_FOOD_TEMPERATURE("targetFoodTemperature"),
    COOKING_MODE("cookingMode"),
    COOKING_TIME_INTERVAL("cookingTimeInterval"),
    COOKING_POWER_LEVEL("cookingPowerLevel"),
    HOLD_START_TIME("holdStartTime");

    private String mDeviceCapabilityName;

    CapabilityName(String deviceCapabilityName) {
        mDeviceCapabilityName = deviceCapabilityName;
    }

    public String getDeviceCapability() {
        return mDeviceCapabilityName;
    }

    @Override
    public String toString() {
        return mDeviceCapabilityName;
    }
}
