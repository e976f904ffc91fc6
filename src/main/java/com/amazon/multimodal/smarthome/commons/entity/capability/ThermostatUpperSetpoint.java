/*
 * Stores a thermostat upper setpoint as a Float and its TemperatureScale behind the generic
 * capability setters and getters. Each setter checks the runtime type of its Object argument and
 * only then replaces the field. Rejected input is logged, so a caller cannot tell from the return
 * value whether the update took effect. Reading the value before any valid set yields 0.0f and
 * UNKNOWN.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

/**
 * ThermostatUpperSetpoint implementation.
 */
public class ThermostatUpperSetpoint extends SmartHomeEntityCapability {

    private static final SHLogger logger =
            new SHLogger(CommonsConstants.LOG_PREFIX, ThermostatUpperSetpoint.class.getSimpleName());

    // State value
    private Float mUpperSetpointState = new Float(0);
    private TemperatureScale mScale = TemperatureScale.UNKNOWN;

    @Override
    public void setStateValue(Object value) {
        logger.logi("setStateValue", "Value: " + value);
        // A Long or Double fails both checks even when it holds a whole number.
        if (value instanceof Float) {
            mUpperSetpointState = (Float) value;
        } else if (value instanceof Integer) {
            // An Integer such as 75 is widened and kept as 75.0f.
            mUpperSetpointState = new Float((Integer) value);
        } else {
            logger.loge("setStateValue", "Invalid State Value provided");
        }
    }

    @Override
    public void setStateScale(Object scale) {
        logger.logi("setStateScale", "Scale: " + scale);
        if (scale instanceof TemperatureScale) {
            mScale = (TemperatureScale) scale;
        } else {
            logger.loge("setStateValue", "Invalid State Scale provided");
        }
    }

    @Override
    public Object getStateValue() {
        return mUpperSetpointState;
    }

    @Override
    public Object getStateScale() {
        return mScale;
    }
}
