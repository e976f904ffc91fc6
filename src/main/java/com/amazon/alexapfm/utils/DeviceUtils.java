/*
 * Reads device facts: the device type from the MAP DeviceDataStore, whether MAP holds an account
 * for this device, and an Android system property read by running getprop in a child process. The
 * first two are static, while getSystemProperty is an instance method, so it needs a DeviceUtils
 * object.
 */
package com.amazon.alexapfm.utils;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Utilities class for getting device information
 *
 */
public class DeviceUtils {
    private static Logger logger = new Logger(DeviceUtils.class.getSimpleName());

    public static String getDeviceType(Context context) {
        // Stays null if the data store throws, so callers must handle a null device type.
        String deviceType = null;
        try {
            deviceType = DeviceDataStore.getInstance(
                    context).getValue("DeviceType");
        } catch (DeviceDataStoreException e) {
            logger.loge("getDeviceType",  "Getting Device Type Exception" + e.getMessage());
        }
        return deviceType;
    }

    /**
     * Returns true if device is already registered with MAP.
     */
    public static boolean isDeviceRegistered(Context context) {
        // A registered device has an account known to the MAPAccountManager.
        final MAPAccountManager mapAccountManager = new MAPAccountManager(context);
        return (mapAccountManager.getAccount() != null);
    }

    public String getSystemProperty(String propName, String fallback) {
        String result;
        Process proc = null;
        try {
            // Runs /system/bin/getprop with the property name as its only argument and waits for
            // it to exit before reading its output.
            proc = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", propName});
            proc.waitFor();

            // Only the first output line is used; android.text.TextUtils is written in full
            // because this package has its own TextUtils class.
            result = (new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8))).readLine();
            if(!android.text.TextUtils.isEmpty(result)) {
                return result;
            }
            logger.logi("getSystemProperty", "System property not set");
        } catch(InterruptedException | SecurityException | NullPointerException |
                IndexOutOfBoundsException | IOException e) {
            logger.loge("getSystemProperty", "Unable to retrieve property");
        } finally {
            // The child process is destroyed on every path, including after a successful return.
            if (proc != null) {
                proc.destroy();
            }
        }

        logger.logi("getSystemProperty", "returning default value");
        return fallback;
    }
}
