/*
 * Lists the appliance categories a device can belong to. convertToEnum maps a type string to one
 * of them and falls back to UNDEFINED for names it doesn't know.
 */
package com.amazon.multimodal.smarthome.commons.constants;

import android.util.Log;

/**
 * The ApplianceType represents the Appliance property within the SmartHome
 * JSON protocol.
 */
public enum ApplianceType {

    //related to SmartHome smart devices
    LIGHT,
    SMARTPLUG,
    SWITCH,
    FAN,
    BLIND,
    CAMERA,
    DOOR,
    THERMOSTAT,
    SMARTLOCK,
    MICROWAVE,
    OVEN,

    //related to SmartHome control devices
    SCENE_TRIGGER,
    ACTIVITY_TRIGGER,

    //related to other devices
    AV_DEVICE,

    HUB,

    SPEAKER,

    TV,

    //sensor devices
    TEMPERATURE_SENSOR,

    CONTACT_SENSOR,

    MOTION_SENSOR,

    //any device unknown falls back into this category
    OTHER,

    //global/world level information
    GLOBAL,

    //used as a default key to signify a non-populated enum value
    UNDEFINED;


    private static final String TAG = ApplianceType.class.getSimpleName();


    public static ApplianceType convertToEnum(final String string) {
        final ApplianceType type;

        try{
            // Upper-cases the input before matching, so "light" and "Light" both give LIGHT, while
            // "lamp" is logged and gives UNDEFINED. A null string throws NullPointerException from
            // toUpperCase, which is not caught.
            type = ApplianceType.valueOf(string.toUpperCase());
        }
        catch(IllegalArgumentException e){
            Log.e(TAG, "Unknown appliance type provided: " + string);
            return UNDEFINED;
        }

        return type;
    }
}
