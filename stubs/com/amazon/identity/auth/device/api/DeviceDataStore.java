/*
 * Stand-in for the device sign-in/account service (outside code): the device's data. The stand-in holds
 * the device type (setting "deviceType"), for the device and for each package.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class DeviceDataStore {
    private final Context mContext;

    private DeviceDataStore(Context context) {
        mContext = context;
    }

    public static DeviceDataStore getInstance(Context context) {
        return new DeviceDataStore(context);
    }

    public String getValue(String key) throws DeviceDataStoreException {
        String value = null;
        if (key.equals(DeviceDataKeys.DEVICE_TYPE) || key.startsWith(DeviceDataKeys.DEVICE_TYPE + ".")) {
            value = SignInStandIn.settings(mContext).getString(SignInStandIn.DEVICE_TYPE, null);
        }
        if (value == null) {
            throw new DeviceDataStoreException("No value for " + key);
        }
        return value;
    }
}
