/*
 * Stand-in for the device sign-in/account service (outside code): the keys of the device data store.
 */
package com.amazon.identity.auth.device.api;

public final class DeviceDataKeys {
    static final String DEVICE_TYPE = "DeviceType";

    private DeviceDataKeys() {
    }

    public static String getDeviceTypeKeyForPackage(String packageName) {
        return DEVICE_TYPE + "." + packageName;
    }
}
