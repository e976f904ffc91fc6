/*
 * Holds a thermostat target setpoint as a Float plus its TemperatureScale, written through the
 * untyped setters that SmartHomeEntityCapability declares and read back as Object through the
 * getters. A setter changes state only when its argument has an accepted type; anything else is
 * logged and the previous value is kept, starting from 0 and UNKNOWN.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

/**
 * ThermostatTargetSetpoint implementation.
 */
public class ThermostatTargetSetpoint extends SmartHomeEntityCapability {

    private static final SHLogger logger =
            new SHLogger(CommonsConstants.LOG_PREFIX, ThermostatTargetSetpoint.class.getSimpleName());

    // State value
    private Float mTargetSetpointState = new Float(0);
    private TemperatureScale mScale = TemperatureScale.UNKNOWN;

    @Override
    public void setStateValue(Object value) {
        logger.logi("setStateValue", "Value: " + value);
        // Only Float and Integer are accepted, so a Double such as 21.5, or null, goes to the
        // error branch and changes nothing.
        if(value instanceof Float) {
            mTargetSetpointState = (Float) value;
        } else if(value instanceof Integer) {
            // The Integer is unboxed and widened to float, so 72 is stored as 72.0f.
            mTargetSetpointState = new Float((Integer) value);
        } else {
            logger.loge("setStateValue", "Invalid State Value provided");
        }
    }

    @Override
    public void setStateScale(Object scale) {
        logger.logi("setStateScale", "Scale: " + scale);
        // A null scale fails this check, so the scale stays at its last value.
        if(scale instanceof TemperatureScale) {
            mScale = (TemperatureScale) scale;
        } else {
            logger.loge("setStateValue", "Invalid State Scale provided");
        }
    }

    @Override
    public Object getStateValue() {
        return mTargetSetpointState;
    }

    @Override
    public Object getStateScale() {
        return mScale;
    }
}
