/*
 * Builds and fills typed capability state objects for smart-home devices from interface names and
 * from JSON or plain-text values. Create picks a state class from the interface name, and for the
 * thermostat, cooking and cooking-time interfaces also from the capability name. Update later
 * routes a raw value string, by the capability's namespace and name, to a parser that turns it
 * into the Float, Integer, enum or String the chosen class accepts. All methods are static and
 * share only the logger, so each capability object carries its own values. Create must run first,
 * because Update dispatches on getNameSpace() and getName() of an existing capability.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.CookingMode;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatCustomMode;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeEntityCapabilityFactory {

    private final static SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, SmartHomeEntityCapabilityFactory.class.getSimpleName());

    /**
     * Keys read from the JSON value payloads: the number under value, the temperature scale under
     * scale, a custom thermostat mode name under customName and the cooking end time under end.
     */
    private static final String GS_RESPONSE_SCALE_TAG = "scale";
    private static final String GS_RESPONSE_VALUE_TAG = "value"; 
    private static final String GS_RESPONSE_CUSTOM_NAME_TAG = "customName"; 
    private static final String GS_RESPONSE_END_TAG = "end"; 

    /* Begin: Thermostat Constants */
    private static final String THERMOSTAT_MODE = "thermostatMode";
    /**
     * Capability names that pick the thermostat state class in createThermostatCapability;
     * updateThermostatCapability matches capability.getName() against the same strings, so a new
     * thermostat name must be added to both switches.
     */
    private static final String THERMOSTAT_LOWER_SETPOINT = "lowerSetpoint";
    private static final String THERMOSTAT_UPPER_SETPOINT = "upperSetpoint";
    private static final String THERMOSTAT_TARGET_SETPOINT = "targetSetpoint";
    /* End: Thermostat Constants */

    /* Begin: Oven Constants */
    private static final String OVEN_COOKING_MODE = "cookingMode";
    /**
     * cookingMode and cookingTimeInterval belong under Alexa.Cooking, while cookingPowerLevel
     * belongs under Alexa.Cooking.TimeController; the create and update switches for each
     * interface must list the same names.
     */
    private static final String OVEN_COOKING_TIME_INTERVAL = "cookingTimeInterval";
    private static final String OVEN_COOKING_POWER_LEVEL = "cookingPowerLevel";
    /* End Oven Constants */

    public static SmartHomeEntityCapability Create(String capabilityInterfaceName, String capabilityName) {
        // Returns a fresh state object holding its class defaults, or null for an unknown
        // interface or capability name, so callers must check for null before Update. A null
        // interface name throws NullPointerException from the string switch. So does a null
        // capabilityName for ThermostatController, Cooking and Cooking.TimeController, which
        // switch on it too. Example: (Alexa.ThermostatController, lowerSetpoint) yields a
        // ThermostatLowerSetpoint holding 0 with an UNKNOWN scale.
        SmartHomeEntityCapability capability = null;
        switch (capabilityInterfaceName) {
            case "Alexa.PowerController":
                logger.logi("Create", "SmartHome Power Capability to be created");
                capability = new SmartHomeEntityPowerState();
                break;
            case "Alexa.BrightnessController":
                logger.logi("Create", "SmartHome Intensity Capability to be created");
                capability = new SmartHomeEntityIntensityState();
                break;
            case "Alexa.TemperatureSensor":
                logger.logi("Create", "SmartHome Temperature State Capability to be created");
                capability = new ThermostatTemperatureState();
                break;
            case "Alexa.ThermostatController":
                logger.logi("Create", "SmartHome Thermostat controller Capability to be created");
                capability = createThermostatCapability(capabilityName);
                break;
            case "Alexa.Cooking":
                logger.logi("Create", "SmartHome Cooking State Capability to be created");
                capability = createOvenCookingCapability(capabilityName);
                break;
            case "Alexa.Cooking.TemperatureSensor":
                logger.logi("Create", "SmartHome Cooking Temperature Capability to be created");
                capability = new CookingTemperatureState();
                break;
            case "Alexa.Cooking.TemperatureController":
                logger.logi("Create", "SmartHome Target Cooking Temperature Capability to be created");
                capability = new TargetCookingTemperatureState();
                break;
            case "Alexa.Cooking.FoodTemperatureSensor":
                logger.logi("Create", "SmartHome Food Temperature Capability to be created");
                capability = new FoodTemperatureState();
                break;
            case "Alexa.Cooking.FoodTemperatureController":
                logger.logi("Create", "SmartHome Target Food Temperature Capability to be created");
                capability = new TargetFoodTemperatureState();
                break;
            case "Alexa.TimeHoldController":
                logger.logi("Create", "SmartHome TimeHold Capability to be created");
                capability = new TimeHoldState();
                break;
            case "Alexa.Cooking.TimeController":
                capability = createOvenTimeControllerCapability(capabilityName);
                break;

            default:
                logger.logw("Create", "Returning null SmartHomeCapability");
                capability = null;
        }

        return capability;
    }

    /**
     * Passes a null capability name, so it works only for interfaces that do not dispatch on the
     * name; for ThermostatController, Cooking and Cooking.TimeController the nested switch on null
     * throws NullPointerException.
     */
    @Deprecated
    public static SmartHomeEntityCapability Create(String capabilityInterfaceName) {
        return Create(capabilityInterfaceName, null);
    }

    /**
     * Only the four thermostat names are accepted; any other name gives null after a warning.
     */
    private static SmartHomeEntityCapability createThermostatCapability(String capabilityName) {
        String methodName = "createThermostatCapability";
        SmartHomeEntityCapability capability = null;

        switch (capabilityName) {
            case THERMOSTAT_MODE:
                capability = new ThremostatModeState();
                break;
            case THERMOSTAT_LOWER_SETPOINT:
                capability = new ThermostatLowerSetpoint();
                break;
            case THERMOSTAT_UPPER_SETPOINT:
                capability = new ThermostatUpperSetpoint();
                break;
            case THERMOSTAT_TARGET_SETPOINT:
                capability = new ThermostatTargetSetpoint();
                break;
            default:
                logger.logw(methodName, "Returning null SmartHomeCapability");
                capability = null;
        }

        return capability;
    }

    /**
     * Mutates the given object in place and returns that same instance; an unsupported namespace
     * only logs and returns it unchanged. Power, brightness and time-hold values go straight to
     * setStateValue, while the rest go through the JSON parsers below. A null capability throws
     * NullPointerException.
     */
    public static SmartHomeEntityCapability Update(SmartHomeEntityCapability capability, String value) {
        switch (capability.getNameSpace()) {
            case "Alexa.PowerController":
                logger.logi("Update", "SmartHome Power Capability to be updated");
                // The text must match a PowerState constant exactly, for example ON; valueOf
                // throws IllegalArgumentException for other text such as on, and
                // NullPointerException for null, and neither is caught here.
                capability.setStateValue(SmartHomeEntityPowerState.PowerState.valueOf(value));
                break;
            case "Alexa.BrightnessController":
                logger.logi("Update", "SmartHome Intensity Capability to be updated");
                // The raw numeric string is handed on unchanged; SmartHomeEntityIntensityState
                // parses and rounds it itself.
                capability.setStateValue(value);
                break;
            case "Alexa.TemperatureSensor":
                logger.logi("Update", "SmartHome temperature sensor Capability to be updated");
                updateTemperatureCapability(capability, value);
                break;
            case "Alexa.ThermostatController":
                logger.logi("Update", "SmartHome thermostat controller Capability to be updated");
                updateThermostatCapability(capability, value);
                break;
            case "Alexa.Cooking":
                logger.logi("Update", "SmartHome cooking Capability to be updated");
                updateOvenCookingCapability(capability, value);
                break;
            case "Alexa.Cooking.TemperatureSensor":
                logger.logi("Update", "SmartHome cooking temperature Capability to be updated");
                updateOvenCookingTemperatureCapability(capability, value);
                break;
            case "Alexa.Cooking.TemperatureController":
                logger.logi("Update", "SmartHome target cooking temperature Capability to be updated");
                updateOvenTargetCookingTemperatureCapability(capability, value);
                break;
            case "Alexa.Cooking.FoodTemperatureSensor":
                logger.logi("Update", "SmartHome food temperature Capability to be updated");
                updateOvenFoodTemperatureCapability(capability, value);
                break;
            case "Alexa.Cooking.FoodTemperatureController":
                logger.logi("Update", "SmartHome target food temperature Capability to be updated");
                updateOvenTargetFoodTemperatureCapability(capability, value);
                break;
            case "Alexa.TimeHoldController":
                logger.logi("Update", "SmartHome time hold Capability to be updated");
                capability.setStateValue(value);
                break;
            case "Alexa.Cooking.TimeController":
                logger.logi("Update", "SmartHome power level Capability to be updated");
                updateOvenTimeControllerCapability(capability, value);
                break;
            default:
                logger.logw("Update", "Unsupported Capability");
                break;
        }

        return capability;
    }

    /**
     * Updates the Thermostat Capability Value
     * @param capability : An instance of SmartHomeEntityCapability
     * @param value : Input String
     */
    private static void updateThermostatCapability(SmartHomeEntityCapability capability, String value) {
        String methodName = "updateThermostatCapability";

        // The mode name is parsed as a mode and the three setpoints as a JSON temperature; any
        // other name falls to the default branch, which still stores the raw string on the
        // capability.
        switch (capability.getName()) {
            case THERMOSTAT_MODE:
                logger.logi(methodName, "Setting thermostat mode capability value as: " + value);
                updateThermostatModeCapability(capability, value);
                break;
            case THERMOSTAT_LOWER_SETPOINT:
            case THERMOSTAT_UPPER_SETPOINT:
            case THERMOSTAT_TARGET_SETPOINT:
                logger.logi(methodName, "Setting thermostat " + capability.getName() + " capability value as: " + value);
                updateTemperatureCapability(capability, value);
                break;
            default:
                logger.logw(methodName, "Unsupported thermostat capability name:" + capability.getName());
                // Handling unsupported capability
                capability.setStateValue(value);
        }
    }

    /**
     * Updates a Temperature Capability Value and Scale
     * @param capability : An instance of SmartHomeEntityCapability
     * @param value : Input String
     */
    private static void updateTemperatureCapability(SmartHomeEntityCapability capability, String value) {
        // Expects a JSON object such as {"value":21.5,"scale":...}; text that is not JSON is
        // logged, and the capability keeps its previous value and scale.
        String methodName = "updateTemperatureCapability";

        logger.methodEntry(methodName);
        JSONObject valueObj = null;
        try {
            valueObj = new JSONObject(value);
        } catch (JSONException e) {
            logger.loge(methodName, "Error extracting temperature capability value", e);
            return;
        }
        // optDouble yields NaN when value is missing or not numeric, so such a payload stores
        // Float NaN instead of failing; 21.5 is narrowed to Float 21.5 here.
        double temperture = valueObj.optDouble(GS_RESPONSE_VALUE_TAG);
        capability.setStateValue(new Float(temperture));
        capability.setStateScale(TemperatureScale.convertToEnum(valueObj.optString(GS_RESPONSE_SCALE_TAG)));
    }

    /**
     * Updates the Thermostat Mode Capability Value
     * @param capability : An instance of SmartHomeEntityCapability
     * @param value : Input String
     */
    private static void updateThermostatModeCapability(SmartHomeEntityCapability capability, String value) {
        // Accepts either a JSON object carrying the mode under value or, when parsing fails, the
        // whole string as a bare mode name; only the JSON form can carry a custom mode name.
        String methodName = "updateThermostatModeCapability";

        logger.logi(methodName, "Capability name: " + capability.getName());
        logger.logi(methodName, "Capability value to be set: " + value);
        logger.methodEntry(methodName);

        JSONObject valueObj = null;
        try {
            valueObj = new JSONObject(value);
        } catch (JSONException e) {
            capability.setStateValue(ThermostatMode.convertToEnum(value));
            return;
        }
        ThermostatMode thermostatMode = ThermostatMode.convertToEnum(valueObj.optString(GS_RESPONSE_VALUE_TAG));
        capability.setStateValue(thermostatMode);

        // The custom name is set on the capability, and only when the capability is a
        // ThremostatModeState; for other classes the mode is still stored, but the custom name is
        // dropped after a logwtf.
        if (thermostatMode.equals(ThermostatMode.CUSTOM)) {
            if (capability instanceof ThremostatModeState) {
                ((ThremostatModeState) capability).setThermostatCustomMode(ThermostatCustomMode.convertToEnum(valueObj.optString(GS_RESPONSE_CUSTOM_NAME_TAG)));
            } else {
                logger.logwtf(methodName,"Unsupported capability: " + capability.getName());
            }
        }
    }

    /**
     * Maps an Alexa.Cooking capability name to its state class; any other name gives null after a
     * warning.
     */
    private static SmartHomeEntityCapability createOvenCookingCapability(String capabilityName) {
        SmartHomeEntityCapability capability = null;
        switch (capabilityName) {
            case OVEN_COOKING_MODE:
                capability = new CookingModeState();
                break;
            case OVEN_COOKING_TIME_INTERVAL:
                capability = new CookingTimeIntervalState();
                break;
            default:
                logger.logw("createOvenCookingCapability", "Returning null SmartHomeCapability");
                capability = null;
        }

        return capability;
    }

    /**
     * Only cookingPowerLevel is built for Alexa.Cooking.TimeController; every other name yields
     * null after a warning.
     */
    private static SmartHomeEntityCapability createOvenTimeControllerCapability(String capabilityName) {
        SmartHomeEntityCapability capability = null;
        switch (capabilityName) {
            case OVEN_COOKING_POWER_LEVEL:
                capability = new PowerLevelState();
                break;
            default:
                logger.logw("createOvenTimeControllerCapability", "Returning null SmartHomeCapability");
                capability = null;
        }

        return capability;
    }

    /**
     * Unlike updateThermostatCapability, an unknown cooking name only logs a warning and leaves
     * the capability untouched.
     */
    private static void updateOvenCookingCapability(SmartHomeEntityCapability capability, String value) {
        switch (capability.getName()) {
            case OVEN_COOKING_MODE:
                logger.logi("updateOvenCookingCapability", "Setting oven cooking mode capability value as: " + value);
                updateOvenCookingModeCapability(capability, value);
                break;
            case OVEN_COOKING_TIME_INTERVAL:
                logger.logi("updateOvenCookingCapability", "Setting oven cooking time interval (end-time) capability value as: " + value);
                updateOvenCookingTimeIntervalCapability(capability, value);
                break;
            default:
                logger.logw("updateOvenCookingCapability", "Unsupported oven cooking capability name:" + capability.getName());
        }
    }

    /**
     * Only the power level name is updated; any other name is logged and left as is.
     */
    private static void updateOvenTimeControllerCapability(SmartHomeEntityCapability capability, String value) {
        switch (capability.getName()) {
            case OVEN_COOKING_POWER_LEVEL:
                logger.logi("updateOvenTimeControllerCapability", "Setting oven power level capability value as: " + value);
                updateOvenCookingPowerLevelCapability(capability, value);
                break;
            default:
                logger.logw("updateOvenTimeControllerCapability", "Unsupported oven cooking capability name:" + capability.getName());
        }
    }

    /**
     * Reads an int from the value key, so {"value":7} stores Integer 7, and getInt cuts a fraction
     * such as 7.9 down to 7. Non-JSON text, or a missing or non-numeric value, throws
     * JSONException, which is logged, and the previous level stays in place.
     */
    private static void updateOvenCookingPowerLevelCapability(SmartHomeEntityCapability capability, String value) {
        logger.logi("updateOvenCookingPowerLevelCapability", "Capability name: " + capability.getName());
        logger.logi("updateOvenCookingPowerLevelCapability", "Capability value to be set: " + value);

        JSONObject valueObj = null;
        int powerLevel;
        try {
            valueObj = new JSONObject(value);
            powerLevel = valueObj.getInt("value");
            capability.setStateValue(new Integer(powerLevel));
        } catch (JSONException e) {
            logger.loge("updateOvenCookingPowerLevelCapability", "Error extracting cooking temperature capability value", e);
        }
    }

    /**
     * Unlike updateTemperatureCapability, this uses getDouble and getString, which throw on a
     * missing key, so a payload without value changes nothing. The value is stored before the
     * scale is read, so a payload with a value but no scale updates the number and keeps the old
     * scale.
     */
    private static void updateOvenCookingTemperatureCapability(SmartHomeEntityCapability capability, String value) {
        logger.logi("updateOvenCookingTemperatureCapability", "Capability name: " + capability.getName());
        logger.logi("updateOvenCookingTemperatureCapability", "Capability value to be set: " + value);

        JSONObject valueObj = null;
        double temperature;
        try {
            valueObj = new JSONObject(value);
            temperature = valueObj.getDouble(GS_RESPONSE_VALUE_TAG);
            capability.setStateValue(new Float(temperature));
            capability.setStateScale(TemperatureScale.convertToEnum(valueObj.getString(GS_RESPONSE_SCALE_TAG)));
        } catch (JSONException e) {
            logger.loge("updateOvenCookingTemperatureCapability", "Error extracting cooking temperature capability value", e);
        }
    }

    /**
     * Parses like updateOvenCookingTemperatureCapability: value and scale are both required, and
     * the number is set before the scale is read, so a missing scale leaves the new number paired
     * with the old scale.
     */
    private static void updateOvenFoodTemperatureCapability(SmartHomeEntityCapability capability, String value) {
        logger.logi("updateOvenFoodTemperatureCapability", "Capability name: " + capability.getName());
        logger.logi("updateOvenFoodTemperatureCapability", "Capability value to be set: " + value);

        JSONObject valueObj = null;
        double temperature;
        try {
            valueObj = new JSONObject(value);
            temperature = valueObj.getDouble(GS_RESPONSE_VALUE_TAG);
            capability.setStateValue(new Float(temperature));
            capability.setStateScale(TemperatureScale.convertToEnum(valueObj.getString(GS_RESPONSE_SCALE_TAG)));
        } catch (JSONException e) {
            logger.loge("updateOvenFoodTemperatureCapability", "Error extracting food temperature capability value", e);
        }
    }

    /**
     * Same strict parsing as the other cooking temperature updates; a JSONException at any step is
     * only logged, and whatever was already set stays in place.
     */
    private static void updateOvenTargetCookingTemperatureCapability(SmartHomeEntityCapability capability, String value) {
        logger.logi("updateOvenTargetCookingTemperatureCapability", "Capability name: " + capability.getName());
        logger.logi("updateOvenTargetCookingTemperatureCapability", "Capability value to be set: " + value);

        JSONObject valueObj = null;
        double temperature;
        try {
            valueObj = new JSONObject(value);
            temperature = valueObj.getDouble(GS_RESPONSE_VALUE_TAG);
            capability.setStateValue(new Float(temperature));
            capability.setStateScale(TemperatureScale.convertToEnum(valueObj.getString(GS_RESPONSE_SCALE_TAG)));
        } catch (JSONException e) {
            logger.loge("updateOvenTargetCookingTemperatureCapability", "Error extracting target cooking temperature capability value", e);
        }
    }

    /**
     * {"value":60,"scale":...} becomes Float 60.0 plus the converted scale; any JSONException is
     * only logged.
     */
    private static void updateOvenTargetFoodTemperatureCapability(SmartHomeEntityCapability capability, String value) {
        logger.logi("updateOvenTargetFoodTemperatureCapability", "Capability name: " + capability.getName());
        logger.logi("updateOvenTargetFoodTemperatureCapability", "Capability value to be set: " + value);

        JSONObject valueObj = null;
        double temperature;
        try {
            valueObj = new JSONObject(value);
            temperature = valueObj.getDouble(GS_RESPONSE_VALUE_TAG);
            capability.setStateValue(new Float(temperature));
            capability.setStateScale(TemperatureScale.convertToEnum(valueObj.getString(GS_RESPONSE_SCALE_TAG)));
        } catch (JSONException e) {
            logger.loge("updateOvenTargetFoodTemperatureCapability", "Error extracting target food temperature capability value", e);
        }
    }

    /**
     * A JSON object that lacks a value key also reaches the catch, because getString throws
     * JSONException, so the full JSON text is then passed to convertToEnum as the mode name.
     */
    private static void updateOvenCookingModeCapability(SmartHomeEntityCapability capability, String value) {
        logger.logi("updateOvenCookingModeCapability", "Capability name: " + capability.getName());
        logger.logi("updateOvenCookingModeCapability", "Capability value to be set: " + value);
        logger.methodEntry("updateOvenCookingModeCapability");

        JSONObject valueObj = null;
        try {
            valueObj = new JSONObject(value);
            CookingMode cookingMode = CookingMode.convertToEnum(valueObj.getString(GS_RESPONSE_VALUE_TAG));
            capability.setStateValue(cookingMode);
        } catch (JSONException e) {
            // Not JSON: treat the value as a plain cooking mode name
            capability.setStateValue(CookingMode.convertToEnum(value));
        }
    }


    /**
     * Stores the end key as an unparsed String and ignores any other keys; non-JSON input or a
     * missing end key is logged, and the previous end time is kept.
     */
    private static void updateOvenCookingTimeIntervalCapability(SmartHomeEntityCapability capability, String value) {
        logger.logi("updateOvenCookingTimeIntervalCapability", "Capability name: " + capability.getName());
        logger.logi("updateOvenCookingTimeIntervalCapability", "Capability value to be set: " + value);
        logger.methodEntry("updateOvenCookingTimeIntervalCapability");

        JSONObject valueObj = null;
        try {
            valueObj = new JSONObject(value);
            String cookingEndTimeStamp = valueObj.getString(GS_RESPONSE_END_TAG);
            capability.setStateValue(cookingEndTimeStamp);
        } catch (JSONException e) {
            logger.loge("updateOvenCookingTimeIntervalCapability", "Error extracting cooking time interval capability value", e);
        }
    }
}
