/*
 * Holds a thermostat's lower setpoint as a Float with a temperature scale; it is created for the
 * lowerSetpoint name and filled through the factory's lenient JSON temperature parser.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

public class ThermostatLowerSetpoint extends SmartHomeEntityCapability {

    private final static SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, ThermostatLowerSetpoint.class.getSimpleName());

    private Float mLowerSetpointState;
    private TemperatureScale mScale;

    /**
     * Defaults to 0 and UNKNOWN until updated.
     */
    public ThermostatLowerSetpoint() {
        mLowerSetpointState = new Float(0d);
        mScale = TemperatureScale.UNKNOWN;
    }

    @Override
    public void setStateValue(Object value) {
        logger.logi("setStateValue", "Value: " + value);

        // The factory passes a Float, which is NaN when the payload lacks a number; an Integer is
        // widened, for example 18 to 18.0, and other types are logged and ignored.
        if (value instanceof Float) {
            mLowerSetpointState = (Float)value;
        } else if (value instanceof Integer) {
            mLowerSetpointState = new Float(((Integer)value).intValue());
        } else {
            logger.loge("setStateValue", "Invalid State Value provided");
        }
    }

    @Override
    public void setStateScale(Object scale) {
        logger.logi("setStateScale", "Scale: " + scale);

        // Null or any non-TemperatureScale input leaves the scale unchanged.
        if(scale instanceof TemperatureScale) {
            mScale = (TemperatureScale)scale;
        } else {
            logger.loge("setStateValue", "Invalid State Scale provided");
        }
    }

    @Override
    public Object getStateValue() {
        return mLowerSetpointState;
    }

    @Override
    public Object getStateScale() {
        return mScale;
    }
}
