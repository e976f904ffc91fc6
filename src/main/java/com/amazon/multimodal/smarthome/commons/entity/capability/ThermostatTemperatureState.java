/*
 * Keeps a thermostat's current temperature reading as a Float together with the TemperatureScale
 * it is expressed in. Both are set through the untyped capability setters and returned as Object.
 * Arguments of the wrong type are logged and ignored, leaving the earlier reading, which is 0 and
 * UNKNOWN on a fresh instance.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

/**
 * ThermostatTemperatureState implementation.
 */
public class ThermostatTemperatureState extends SmartHomeEntityCapability {

    private static final SHLogger logger =
            new SHLogger(CommonsConstants.LOG_PREFIX, ThermostatTemperatureState.class.getSimpleName());

    // State value
    private Float mTemperatureState = new Float(0);
    private TemperatureScale mScale = TemperatureScale.UNKNOWN;

    @Override
    public void setStateValue(Object value) {
        logger.logi("setStateValue", "Value: " + value);
        // Float is stored as given; Integer is converted; any other type, including Double and
        // null, is rejected.
        if(value instanceof Float) {
            mTemperatureState = (Float) value;
        } else if(value instanceof Integer) {
            // Widening conversion: an Integer 20 becomes 20.0f.
            mTemperatureState = new Float((Integer) value);
        } else {
            logger.loge("setStateValue", "Invalid State Value provided");
        }
    }

    @Override
    public void setStateScale(Object scale) {
        logger.logi("setStateScale", "Scale: " + scale);
        // Non-TemperatureScale arguments, null included, leave mScale untouched.
        if(scale instanceof TemperatureScale) {
            mScale = (TemperatureScale) scale;
        } else {
            logger.loge("setStateValue", "Invalid State Scale provided");
        }
    }

    @Override
    public Object getStateValue() {
        return mTemperatureState;
    }

    @Override
    public Object getStateScale() {
        return mScale;
    }
}
