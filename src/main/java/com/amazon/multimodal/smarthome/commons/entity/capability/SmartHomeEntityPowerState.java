/*
 * Holds a device power state as ON, OFF or UNKNOWN; the factory converts the incoming text with
 * PowerState.valueOf before calling setStateValue.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

public class SmartHomeEntityPowerState extends SmartHomeEntityCapability {

    private final static SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, SmartHomeEntityPowerState.class.getSimpleName());

    public enum PowerState {
        ON, OFF, UNKNOWN
    };

    private PowerState mPowerState;

    public SmartHomeEntityPowerState() {
        mPowerState = PowerState.UNKNOWN;
    }

    @Override
    public void setStateValue(Object powerState) {
        // Anything other than a PowerState, including a plain string such as ON, is logged and
        // ignored, so the state stays UNKNOWN until a valid enum arrives.
        if(powerState instanceof PowerState) {
            mPowerState = (PowerState)powerState;
        } else {
            logger.loge("setStateValue", "Invalid State Value provided");
        }
    }

    @Override
    public void setStateScale(Object value) {
        return;
    }

    @Override
    public PowerState getStateValue() {
        return mPowerState;
    }

    @Override
    public Object getStateScale() {
        return null;
    }

}
