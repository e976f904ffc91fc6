/*
 * Static entry points for the weblab library. init registers the four names from
 * MultimodalSmartHomeWeblabs with the shared WeblabManager, the only place they are added, and can
 * start an asynchronous refresh. GET_WEBLAB_TREATMENT and IS_WEBLAB_ENABLED read treatments back,
 * falling back to control C on bad input. generateSessionId turns a customer id into a
 * fixed-format 3-7-7 digit string. The other helpers read the app's version code and test a
 * manufacturer name.
 */
package com.amazon.multimodal.smarthome.weblab.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazon.multimodal.smarthome.weblab.WeblabManager;
import com.amazon.multimodal.smarthome.weblab.WeblabTreatment;
import com.amazon.multimodal.smarthome.weblab.constants.MultimodalSmartHomeWeblabs;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

public class WeblabUtil {

    private static SHLogger logger = new SHLogger(WeblabUtil.class.getSimpleName());

    /**
     * Initialize the weblab library and add customer treatments to the list, optionally
     * updating them asynchronously
     *
     * @param context the application context to use
     * @return always true
     */
    public static boolean init(Context context, final Runnable callback, boolean proactiveUpdate) {
        // The initialized flag lives in WeblabManager. When it is already set, init runs the
        // callback and returns without adding names or refreshing.
        logger.logi("init", "Adding customer treatments to list");
        WeblabManager weblabManager = WeblabManager.getInstance(context);
        if (weblabManager.isWeblabInitialized()) {
            logger.logi("init", "Weblab already initialized. Avoiding reinit");
            if (null != callback) {
                callback.run();
            }
            return true;
        } else {
            // Each name is added with WeblabTreatment.T1 as the second argument. A new weblab
            // needs a constant in MultimodalSmartHomeWeblabs and a matching line here.
            weblabManager.addWeblab(MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_DASHBOARD_MULTIPLE_CAMERA_HINT, WeblabTreatment.T1);
            weblabManager.addWeblab(MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_SHOW_DASHBOARD_HINT, WeblabTreatment.T1);
            weblabManager.addWeblab(MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_OVEN_SUPPORT, WeblabTreatment.T1);
            weblabManager.addWeblab(MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_SHOW_MY_OVEN_HINT, WeblabTreatment.T1);

            if (proactiveUpdate) {
                // Update the cached entries so we are as close as possible to the latest states
                logger.logi("init", "Performing Update weblab operation");
                // The callback runs only from this update's completion Runnable. When
                // proactiveUpdate is false, or the callback is null, it is never invoked.
                weblabManager.updateAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            logger.logi("init", "Performing callback from init");
                            callback.run();
                        } else {
                            logger.logi("init", "Callback not registered. Ignoring");
                        }
                    }
                });
            }
            // The flag is set as soon as updateAsync has been scheduled, not when it finishes. So
            // init returns true, and later calls skip setup, while the refresh may still be
            // running.
            weblabManager.setWeblabInitialized();
            return true;
        }
    }

    /**
     * Generate SessionID from CustomerID
     *
     * @param mCustomerID
     * @return sessionID
     */
    public static String generateSessionId(String mCustomerID) {
        // Any exception falls into the catch and returns the fixed fallback: NullPointerException
        // from a null id, or NumberFormatException from an empty id or a character outside base
        // 36. Example: "A1.B2" becomes "A1B2", and base 36 gives 10*46656 + 1*1296 + 11*36 + 2 =
        // 468254. That is padded to "00000000000468254", and the dashes give
        // "000-0000000-0468254".
        try {
            String sessionID;
            // Remove the `.` character from customerId
            mCustomerID = mCustomerID.replaceAll("\\.", "");
            // Convert customerId from base36 to base10 value
            String sessionIDBase10 = new BigInteger(mCustomerID, 36).toString(10);
            // SessionId should be of length 17, take 17 characters from right to left
            int trim = Math.max(0, sessionIDBase10.length() - 17);
            // Keeps only the rightmost 17 digits of a longer decimal value, so ids that share
            // those digits produce the same session id.
            sessionIDBase10 = sessionIDBase10.substring(trim);
            // Ensure the sessionId is proper lengths
            StringBuilder sb = new StringBuilder("00000000000000000");
            // start is the number of leading zeros that remain. For the 6-digit example it is 11,
            // and after the trim above it is never negative.
            int start = Math.max(0, 17 - sessionIDBase10.length());
            sb.replace(start, 17, sessionIDBase10);
            // Add separator between the id's
            sb.insert(3, '-');
            // Index 11 accounts for the dash already inserted at index 3, which gives groups of 3,
            // 7 and 7 digits. The string is then exactly 19 characters, so substring(0, 19) keeps
            // all of it.
            sb.insert(11, '-');
            sessionID = sb.substring(0, 19);
            logger.logd("generateSessionId", "Generated sessionID from customerID : " + sessionID);
            return sessionID;
        } catch (Exception ex) {
            logger.loge("generateSessionId", "Error while generating the unique sessionID, using a default one : 123-1234567-1234567. " + ex.getMessage());
            return "123-1234567-1234567";
        }
    }

    public static int getApplicationVersionCode(Context context) {
        // Stays -1 when the package manager cannot find this app's own package name.
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            String packageName = context.getPackageName();
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
            logger.loge("getVersionCode", "Package name is unknown");
        }
        return versionCode;
    }

    public static boolean isAmazonDevice(String manufacturerName) {
        // The literal is the receiver of equalsIgnoreCase, so a null manufacturer name returns
        // false instead of throwing.
        return ("Amazon".equalsIgnoreCase(manufacturerName));
    }

    /**
     * Use this method to test if the weblab treatment is not control
     *
     * @param treatment the weblab treatment to test against
     * @return true if treatment is not control, false otherwise
     */
    public static boolean IS_WEBLAB_ENABLED(WeblabTreatment treatment) {
        // Every treatment other than C counts as enabled; for example, T1 gives true and C gives
        // false.
        return !WeblabTreatment.C.equals(treatment);
    }

    /**
     * Use this method as a short hand to get the treatment and test against the treatment for
     * "not control"
     *
     * @param context the context of calling application
     * @param weblab  the weblab name we want to query the treatment of
     * @return true if treatment is not control, false otherwise
     */
    public static boolean IS_WEBLAB_ENABLED(Context context, String weblab) {
        return IS_WEBLAB_ENABLED(GET_WEBLAB_TREATMENT(context, weblab));
    }

    /**
     * Use this as the main method to get the treatment for a weblab
     *
     * @param context the context of calling application
     * @param weblab  the weblab name we want to query the treatment of
     * @return the treatment. Control if the context is null or the weblab name is empty
     */
    public static WeblabTreatment GET_WEBLAB_TREATMENT(Context context, String weblab) {
        WeblabTreatment treatment;
        // A null context, or a name that is null or "" under StringUtils.isEmpty, returns C
        // without touching WeblabManager. A whitespace-only name is not empty, so it is passed on
        // to getWeblabTreatment.
        if (null == context) {
            logger.logw("getWeblabTreatment", "Null context received. Returning default treatment");
            treatment = WeblabTreatment.C;
        } else if (StringUtils.isEmpty(weblab)) {
            logger.logw("getWeblabTreatment", "Empty Weblab Name. Returning default treatment");
            treatment = WeblabTreatment.C;
        } else {
            WeblabManager weblabManager = WeblabManager.getInstance(context);
            treatment = weblabManager.getWeblabTreatment(weblab);
        }
        return treatment;
    }
}
