/*
 * Temperature scales whose string values equal their constant names; convertToEnum turns an
 * incoming scale string into a constant, logging and returning UNKNOWN for any name that is not an
 * exact, case-sensitive match.
 */
package com.amazon.multimodal.smarthome.commons.constants;

import android.util.Log;

public enum TemperatureScale {

    FAHRENHEIT("FAHRENHEIT"),
    CELSIUS("CELSIUS"),
    UNKNOWN("UNKNOWN");

    private static final String TAG = ThermostatMode.class.getSimpleName();

    private String mTemperatureScale;

    private TemperatureScale(String temperatureScale) {
        this.mTemperatureScale = temperatureScale;
    }

    public String getTemperatureScale() {
        return mTemperatureScale;
    }

    @Override
    public String toString() {
        return mTemperatureScale;
    }

    public static TemperatureScale convertToEnum(String string) {
        TemperatureScale targetScale;
        try {
            // For example "celsius" in lower case is not matched and gives UNKNOWN.
            targetScale = TemperatureScale.valueOf(string);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown thermostat mode: " + string);
            targetScale = UNKNOWN;
        }
        return targetScale;
    }
}
