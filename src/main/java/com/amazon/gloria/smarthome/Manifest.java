/*
 * Holds permission name strings as constants in the nested permission class, so other code can
 * refer to them as Manifest.permission fields instead of repeating the literals; there is no
 * behavior, only these values.
 */
package com.amazon.gloria.smarthome;

public final class Manifest {
    public static final class permission {
        public static final String CAN_CALL_MAP_INFORMATION_PROVIDER = "com.amazon.identity.permission.CAN_CALL_MAP_INFORMATION_PROVIDER";
        public static final String CAN_LAUNCH_MULTIMODAL_ROUTINES = "com.amazon.gloria.smarthome.permission.CAN_LAUNCH_MULTIMODAL_ROUTINES";
        public static final String CAN_LAUNCH_SMARTHOME = "com.amazon.gloria.smarthome.permission.CAN_LAUNCH_SMARTHOME";
        public static final String changed = "com.amazon.dcp.sso.permission.account.changed";
        public static final String permission = "com.amazon.cardinal.sharedFile.permission";
    }
}
