/*
 * Holds a target cooking temperature as a Float with its scale; the factory fills it from a JSON
 * payload that must carry both value and scale keys.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;

public class TargetCookingTemperatureState extends SmartHomeEntityCapability {

    private final static SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, TargetCookingTemperatureState.class.getSimpleName());

    private Float mTargetTemperatureState;
    private TemperatureScale mScale;

    /**
     * Starts at 0 with an UNKNOWN scale until the first update.
     */
    public TargetCookingTemperatureState() {
        mTargetTemperatureState = new Float(0d);
        mScale = TemperatureScale.UNKNOWN;
    }


    @Override
    public void setStateValue(Object value) {
        String methodName = "setStateValue";
        logger.logi(methodName, "Value: " + value);

        // A Float is kept as is and an Integer is widened, so 180 becomes 180.0; any other type,
        // such as a Double or a String, is logged and the old value stays.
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

        // A scale that is not a TemperatureScale, including null, is logged and ignored.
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
