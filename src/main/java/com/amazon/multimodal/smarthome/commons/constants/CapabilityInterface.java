/*
 * Pairs each capability constant with its Alexa interface namespace, such as
 * "Alexa.PowerController". toString returns that namespace instead of the constant name, so string
 * concatenation and String.valueOf yield the namespace. name() and valueOf still use the constant
 * name.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * Capability Interface is the interface which is used to define the common capabilities supported by the devices.
 * It is defined as an enum and extended to have the default Interface namespace name associated with it.
 */
public enum CapabilityInterface {
    POWER_CONTROLLER("Alexa.PowerController"),
    BRIGHTNESS_CONTROLLER("Alexa.BrightnessController"),
    POWER_LEVEL_CONTROLLER("Alexa.PowerLevelController"),
    PERCENTAGE_CONTROLLER("Alexa.PercentageController"),
    COLOR_CONTROLLER("Alexa.ColorController"),
    COLOR_TEMPERATURE_CONTROLLER("Alexa.ColorTemperatureController"),
    COLOR_PROPERTIES_CONTROLLER("Alexa.ColorPropertiesController"),
    LOCK_CONTROLLER("Alexa.LockController"),
    THERMOSTAT_CONTROLLER("Alexa.ThermostatController"),
    MOTION_SENSOR("Alexa.MotionSensor"),
    CONTACT_SENSOR("Alexa.ContactSensor"),
    ENDPOINT_HEALTH("Alexa.EndpointHealth"),
    TEMPERATURE_SENSOR("Alexa.TemperatureSensor"),
    COOKING("Alexa.Cooking"),
    /**
     * The cooking interfaces sit under the nested "Alexa.Cooking." namespace; TIME_HOLD_CONTROLLER
     * does not.
     */
    COOKING_TEMPERATURE_SENSOR("Alexa.Cooking.TemperatureSensor"),
    COOKING_TEMPERATURE_CONTROLLER("Alexa.Cooking.TemperatureController"),
    FOOD_TEMPERATURE_SENSOR("Alexa.Cooking.FoodTemperatureSensor"),
    FOOD_TEMPERATURE_CONTROLLER("Alexa.Cooking.FoodTemperatureController"),
    TIME_CONTROLLER("Alexa.Cooking.TimeController"),
    TIME_HOLD_CONTROLLER("Alexa.TimeHoldController");


    private String mDeviceCapability;

    CapabilityInterface(String deviceCapability) {
        mDeviceCapability = deviceCapability;
    }

    /**
     * There is no reverse lookup here: valueOf("Alexa.PowerController") throws, because valueOf
     * only accepts names like POWER_CONTROLLER.
     */
    public String getDeviceCapability() {
        return mDeviceCapability;
    }

    @Override
    public String toString() {
        return mDeviceCapability;
    }
}
