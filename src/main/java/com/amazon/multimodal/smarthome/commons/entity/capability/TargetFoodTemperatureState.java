/*
 * Holds a target food temperature as a Float with its scale; the factory fills it from a JSON
 * payload that must carry both value and scale keys.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

public class TargetFoodTemperatureState extends SmartHomeEntityCapability {

    private final static SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, TargetFoodTemperatureState.class.getSimpleName());

    private Float mTargetTemperatureState;
    private TemperatureScale mScale;

    /**
     * Defaults to 0 with an UNKNOWN scale until updated.
     */
    public TargetFoodTemperatureState() {
        mTargetTemperatureState = new Float(0d);
        mScale = TemperatureScale.UNKNOWN;
    }


    @Override
    public void setStateValue(Object value) {
        String methodName = "setStateValue";
        logger.logi(methodName, "Value: " + value);

        // A Float is stored directly and an Integer is widened, so 60 becomes 60.0; other types
        // such as Double or String are only logged, and the previous value stays.
        if (value instanceof Float) {
            mTargetTemperatureState = (Float)value;
        } else if (value instanceof Integer) {
            mTargetTemperatureState = new Float(((Integer)value).intValue());
        } else {
            logger.loge(methodName, "Invalid State Value provided: " + value);
        }
    }


    @Override
    public void setStateScale(Object scale) {
        String methodName = "setStateScale";
        logger.logi(methodName, "Scale: " + scale);

        // Null or any non-TemperatureScale input leaves the current scale in place.
        if(scale instanceof TemperatureScale) {
            mScale = (TemperatureScale)scale;
        } else {
            logger.loge(methodName, "Invalid State Scale provided: " + scale);
        }

    }

    @Override
    public Object getStateValue() {
        return mTargetTemperatureState;
    }


    @Override
    public Object getStateScale() {
        return mScale;
    }

}
