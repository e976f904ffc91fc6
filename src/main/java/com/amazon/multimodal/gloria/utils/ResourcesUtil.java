/*
 * Static helpers that open a named file from the app's assets and read this package's device type
 * from the identity device-data store. Failures are logged under the class's simple name and come
 * back to the caller as null instead of being thrown.
 */
package com.amazon.multimodal.gloria.utils;

import android.content.Context;
import android.util.Log;

import com.amazon.identity.auth.device.api.DeviceDataKeys;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;

import java.io.IOException;
import java.io.InputStream;

public class ResourcesUtil {

    private  static String TAG = ResourcesUtil.class.getSimpleName();

    /**
     * Used to read file from assets.
     * @param context
     * @param fileName
     */
    public static InputStream readFromAssets(Context context,
                                             String fileName) {
        // Stays null for a null context, an empty name or an IOException, so callers must
        // null-check the result and close any stream they get.
        InputStream inputStream = null;

        if (null == context) {
            Log.e(TAG, "readFromAssets: null context");
        } else if (fileName.isEmpty()) {
            Log.e(TAG, "readFromAssets: FileName is empty");
        } else {

            try {
                inputStream = context.getAssets().open(fileName);

            } catch (IOException e) {
                Log.e(TAG, "readFromAssets: Failed to read file:" + fileName);
            }
        }
        return inputStream;
    }

    /**
     * Used to read device type.
     * @param context
     */
    public static String getDeviceType(Context context) {

        String deviceType = null;

        try {

            DeviceDataStore deviceDataStore = DeviceDataStore.getInstance(context);
            // The key is chosen by the calling app's package name, so the value is the device type
            // registered for this package; it stays null if the store throws.
            deviceType = deviceDataStore.getValue(DeviceDataKeys
                    .getDeviceTypeKeyForPackage(context.getPackageName()));

        } catch (DeviceDataStoreException ddse) {

            Log.e(TAG,"Getting Device Type Exception" + ddse.getMessage());
        }
        return deviceType;
    }
}
