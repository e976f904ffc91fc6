/*
 * Lists custom thermostat modes, each with a string equal to its constant name. ThermostatMode
 * holds one of these per constant, defaulting to UNKNOWN, and convertToEnum parses incoming
 * strings into them.
 */
package com.amazon.multimodal.smarthome.commons.constants;

import android.util.Log;

public enum ThermostatCustomMode {

    FAN("FAN"),
    DEHUMIDIFY("DEHUMIDIFY"),
    HUMIDIFY("HUMIDIFY"),
    LAUNDRY("LAUNDRY"),
    BOOST("BOOST"),
    HOME("HOME"),
    SLEEP("SLEEP"),
    UNKNOWN("UNKNOWN");

    private static final String TAG = ThermostatCustomMode.class.getSimpleName();

    private String mThermostatCustomMode;

    private ThermostatCustomMode(String thermostatCustomMode) {
        this.mThermostatCustomMode = thermostatCustomMode;
    }

    public String getThermostatCustomMode() {
        return mThermostatCustomMode;
    }

    @Override
    public String toString() {
        return mThermostatCustomMode;
    }

    public static ThermostatCustomMode convertToEnum(String string) {
        ThermostatCustomMode targetMode;
        try {
            // Any string that does not exactly match a constant name, such as "Fan", is logged and
            // mapped to UNKNOWN, so a non-null input always gives a constant.
            targetMode = ThermostatCustomMode.valueOf(string);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown thermostat custom mode: " + string);
            targetMode = UNKNOWN;
        }
        return targetMode;
    }
}
