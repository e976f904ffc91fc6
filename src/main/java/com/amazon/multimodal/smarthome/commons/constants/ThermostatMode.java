/*
 * Thermostat operating modes parsed from strings by convertToEnum, with UNKNOWN as the fallback.
 * Each constant also carries a mutable ThermostatCustomMode that starts as UNKNOWN and is changed
 * through setThermostatCustomMode.
 */
package com.amazon.multimodal.smarthome.commons.constants;

import android.util.Log;

public enum ThermostatMode {

    AUTO("AUTO"),
    HEAT("HEAT"),
    COOL("COOL"),
    ECO("ECO"),
    OFF("OFF"),
    CUSTOM("CUSTOM"),
    UNKNOWN("UNKNOWN");

    private static final String TAG = ThermostatMode.class.getSimpleName();
    private String mThermostatMode;
    /**
     * Enum constants are single shared instances, so a value set here on, say, CUSTOM is seen by
     * every holder of CUSTOM until it is set again.
     */
    private ThermostatCustomMode mThermostatCustomMode = ThermostatCustomMode.UNKNOWN;

    private ThermostatMode(String thermostatMode) {
        this.mThermostatMode = thermostatMode;
    }

    public String getThermostatModee() {
        return mThermostatMode;
    }

    @Override
    public String toString() {
        return mThermostatMode;
    }

    public void setThermostatCustomMode(ThermostatCustomMode mThermostatCustomMode) {
        this.mThermostatCustomMode = mThermostatCustomMode;
    }

    public ThermostatCustomMode getThermostatCustomMode() {
        return mThermostatCustomMode;
    }
    public static ThermostatMode convertToEnum(String string) {
        ThermostatMode targetMode;
        try {
            // Exact, case-sensitive name match; "heat" logs an error and returns UNKNOWN.
            targetMode = ThermostatMode.valueOf(string);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown thermostat mode: " + string);
            targetMode = UNKNOWN;
        }
        return targetMode;
    }
}
