/*
 * Holds a device brightness as a whole number, parsed from the raw string the factory passes on
 * for Alexa.BrightnessController; it has no scale.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

public class SmartHomeEntityIntensityState extends SmartHomeEntityCapability
{
    private final static SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, SmartHomeEntityIntensityState.class.getSimpleName());

    private Integer mIntensityState;

    public SmartHomeEntityIntensityState() {
        // Starts at 0 until a valid value arrives.
        mIntensityState = new Integer(0);
    }

    @Override
    public void setStateValue(Object intensityValue) {

        try{
            // Only a String is accepted: "42.6" becomes 43 through Math.round. Any other type
            // throws IllegalArgumentException, which this catch does not handle, while an
            // unparseable string is only logged and the previous value is kept.
            if(intensityValue instanceof String) {
                Double brightness = Double.parseDouble((String)intensityValue);
                mIntensityState = (int)Math.round(brightness);
            } else {
                throw new IllegalArgumentException("Invalid Input Value: " + intensityValue);
            }
        } catch (NumberFormatException e) {
            logger.logwtf("setStateValue", "Invalid intensity value provided: " + e);
        } 
    }

    @Override
    public void setStateScale(Object value) {
        return;
    }

    @Override
    public Integer getStateValue() {
        return mIntensityState;
    }

    @Override
    public Object getStateScale() {
        return null;
    }

    public String toString() {
        return mIntensityState.toString();
    }
}
