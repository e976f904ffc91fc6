/*
 * Maps each target type to an ApplianceType so callers can move between the two and tell device
 * targets from non-device ones. Strings are parsed by convertToEnum, which falls back to UNKNOWN,
 * and the reverse lookup fromApplianceType scans the constants in declaration order.
 */
package com.amazon.multimodal.smarthome.commons.constants;

import android.util.Log;

/**
 * Enumerates target types.
 */
public enum TargetType {

    LIGHT("LIGHT", ApplianceType.LIGHT),
    LOCK("LOCK", ApplianceType.SMARTLOCK),
    GROUP("GROUP", ApplianceType.UNDEFINED),
    SPACES("SPACES", ApplianceType.UNDEFINED),
    SMART_PLUG("SMART_PLUG", ApplianceType.SMARTPLUG),
    SWITCH("SWITCH", ApplianceType.SWITCH),
    OVEN("OVEN", ApplianceType.OVEN),
    THERMOSTAT("THERMOSTAT", ApplianceType.THERMOSTAT),
    BLIND("BLIND", ApplianceType.BLIND),
    CAMERA("CAMERA", ApplianceType.CAMERA),
    DOOR("DOOR", ApplianceType.DOOR),
    SCENE("SCENE", ApplianceType.UNDEFINED),
    ACTIVITY("ACTIVITY", ApplianceType.UNDEFINED),
    HUB("HUB", ApplianceType.HUB),
    AV_DEVICE("AV_DEVICE", ApplianceType.AV_DEVICE),
    OTHER("OTHER", ApplianceType.OTHER),
    UNKNOWN("UNKNOWN", ApplianceType.UNDEFINED),
    DISCOVERY("DISCOVERY", ApplianceType.UNDEFINED);

    private static final String TAG = TargetType.class.getSimpleName();

    private String mTargetType;

    private ApplianceType mApplianceType;

    /**
     * Constructor
     */
    TargetType(
            String targetType,
            ApplianceType applianceType) {
        mTargetType = targetType;
        mApplianceType = applianceType;
    }

    public String getTargetType() {
        return mTargetType;
    }

    public ApplianceType getApplianceType() {
        return mApplianceType;
    }

    /**
     * Returns whether the target type represents a device.
     */
    public boolean isDevice() {
        // Constants mapped to UNDEFINED, namely GROUP, SPACES, SCENE, ACTIVITY, UNKNOWN and
        // DISCOVERY, count as non-devices; every other constant is a device.
        return mApplianceType != ApplianceType.UNDEFINED;
    }

    /**
     * Returns whether the target type represents a group.
     */
    public boolean isGroup() {
        // Compares the stored string with "GROUP", so only the GROUP constant returns true.
        return mTargetType.equals(GROUP.toString());
    }

    @Override
    public String toString() {
        return mTargetType;
    }

    /**
     * Convert String to Enums
     */
    public static TargetType convertToEnum(String string) {
        TargetType targetType;
        try {
            // valueOf needs the exact, case-sensitive constant name, so "light" logs an error and
            // yields UNKNOWN, while "LIGHT" yields LIGHT.
            targetType = TargetType.valueOf(string);
        } catch(IllegalArgumentException e) {
            Log.e(TAG, "Unknown target type provided: " + string);
            targetType = UNKNOWN;
        }
        return targetType;
    }

    /**
     * Returns the target type corresponding to the appliance type.
     * <p>
     * e.g. {@code CAMERA -> TargetType.CAMERA}.
     */
    public static TargetType fromApplianceType(ApplianceType applianceType) {
        // UNDEFINED is shared by several constants, so it is sent straight to UNKNOWN instead of
        // to whichever of them comes first.
        if (applianceType != ApplianceType.UNDEFINED) {
            for (TargetType targetType : values()) {
                // Returns the first match in declaration order; each defined appliance type
                // appears on one constant only, so for example SMARTLOCK gives LOCK.
                if (targetType.getApplianceType() == applianceType) {
                    return targetType;
                }
            }
            return TargetType.UNKNOWN;
        }
        return TargetType.UNKNOWN;
    }
}
