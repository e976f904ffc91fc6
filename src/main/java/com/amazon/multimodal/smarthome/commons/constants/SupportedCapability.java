/*
 * Holds capability interface names as string constants, in two groups: general controllers and
 * sensors, and cooking ones that share the Alexa.Cooking prefix.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * Supported capabilities
 */
public class SupportedCapability {

    public static final String THERMOSTAT_CONTROLLER = "Alexa.ThermostatController";
    public static final String POWER_CONTROLLER = "Alexa.PowerController";
    public static final String BRIGHTNESS_CONTROLLER = "Alexa.BrightnessController";
    public static final String TIME_CONTROLLER = "Alexa.Cooking.TimeController";
    public static final String TEMPERATURE_SENSOR = "Alexa.TemperatureSensor";
    public static final String TIME_HOLD_CONTROLLER = "Alexa.TimeHoldController";

    /**
     * COOKING is the bare prefix; the four names below extend it with a dot and a suffix, as
     * TIME_CONTROLLER above also does.
     */
    public static final String COOKING = "Alexa.Cooking";
    public static final String FOOD_TEMPERATURE_CONTROLLER = "Alexa.Cooking.FoodTemperatureController";
    public static final String FOOD_TEMPERATURE_SENSOR = "Alexa.Cooking.FoodTemperatureSensor";
    public static final String COOKING_TEMPERATURE_CONTROLLER = "Alexa.Cooking.TemperatureController";
    public static final String COOKING_TEMPERATURE_SENSOR = "Alexa.Cooking.TemperatureSensor";

}
