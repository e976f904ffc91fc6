/*
 * Holds a thermostat mode as a ThermostatMode value behind the generic capability interface, with
 * the device's custom mode beside it. Only a ThermostatMode argument replaces the stored mode, which
 * starts as UNKNOWN. There is no scale for a mode: setting one does nothing and reading one gives
 * null.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatCustomMode;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;

/**
 * ThremostatModeState implementation.
 */
public class ThremostatModeState extends SmartHomeEntityCapability {

    private static final SHLogger logger =
            new SHLogger(CommonsConstants.LOG_PREFIX, ThremostatModeState.class.getSimpleName());

    // State value
    private ThermostatMode mThermostatMode = ThermostatMode.UNKNOWN;
    // The custom mode of this device, for a CUSTOM mode
    private ThermostatCustomMode mThermostatCustomMode = ThermostatCustomMode.UNKNOWN;

    @Override
    public void setStateValue(Object thermostatMode) {
        // A String naming a mode is not converted here; it fails this check, is logged, and the
        // old mode stays.
        if(thermostatMode instanceof ThermostatMode) {
            mThermostatMode = (ThermostatMode) thermostatMode;
        } else {
            logger.loge("setStateValue", "Invalid State Value provided");
        }

    }

    @Override
    public void setStateScale(Object scale) {
        // No-Op
    }

    @Override
    public Object getStateValue() {
        return mThermostatMode;
    }

    public void setThermostatCustomMode(ThermostatCustomMode thermostatCustomMode) {
        mThermostatCustomMode = thermostatCustomMode;
    }

    public ThermostatCustomMode getThermostatCustomMode() {
        return mThermostatCustomMode;
    }

    @Override
    public Object getStateScale() {
        // Callers must handle null here, since mode has no scale.
        return null;
    }
}
