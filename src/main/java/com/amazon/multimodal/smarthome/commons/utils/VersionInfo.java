/*
 * Reads the app's version code and version name from the PackageManager once, into a lazily
 * created singleton that two getters expose. Both fields start at -1 and "unknown_app_version".
 * They keep those defaults when the package manager or package info is null, or when the package
 * is not found.
 */
package com.amazon.multimodal.smarthome.commons.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;

public class VersionInfo {
    private static final SHLogger logger =
        new SHLogger(CommonsConstants.LOG_PREFIX, VersionInfo.class.getSimpleName());

    /**
     * The first getInstance call creates the instance; every later call returns the same object.
     */
    private static VersionInfo sInstance = null;

    private final int UNKNOWN_VERSION_CODE = -1;
    private final String UNKNOWN_APP_VERSION = "unknown_app_version";

    /* Default versioncode, versionName is unknown
     * Initialize to unknown in-case package manager is not available */
    private int mVersionCode = UNKNOWN_VERSION_CODE;
    private String mVersionName = UNKNOWN_APP_VERSION;

    /**
     * Any failure path leaves the field defaults in place, so the getters never see values from a
     * partial read.
     */
    private VersionInfo(Context context) {
        try {
            // Get the version information of the package.
            final PackageManager packageManager = context.getPackageManager();
            // A null PackageManager skips the lookup and keeps both defaults.
            if (packageManager != null) {
                PackageInfo pInfo =
                        packageManager.getPackageInfo(context.getPackageName(), 0);

                if (pInfo != null) {
                    mVersionCode = pInfo.versionCode;
                    mVersionName = pInfo.versionName;
                } else {
                    logger.loge("VersionInfo", "Null PackageInfo");
                }
            } else {
                logger.loge("VersionInfo", "Null PackageManager");
            }

            // Logged on both the success path and the null paths, so the log shows which values
            // were kept.
            logger.logi("VersionInfo", "VersionCode:[" + mVersionCode
                    + "] VersionName:[" + mVersionName + "]");
        } catch (PackageManager.NameNotFoundException e) {
            logger.loge("VersionInfo", "Error getting app version.", e);
        }
    }

    /**
     * Only the first context is used; later calls ignore their argument and return the cached
     * versions.
     */
    public static VersionInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VersionInfo(context);
        }

        return sInstance;
    }

    /**
     * Returns -1 when the version code could not be read.
     */
    public int getVersion() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }
}
