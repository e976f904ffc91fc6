/*
 * Resolves the DWCS endpoint URL and domain for a PFM value. Each lookup reads a debug system
 * property first, and on a userdebug build a non-empty value wins. Otherwise a string-array
 * resource of "key|value" entries is turned into a map by TextUtils.createMapFromUsingDelimiter,
 * and the PFM is looked up there. getPFM supplies the current user's PFM from PFMHelper for
 * callers to pass in.
 */
package com.amazon.alexapfm.utils;

import android.content.Context;
import android.os.Build;

import com.amazon.alexapfm.R;
import com.amazon.alexapfm.accounts.PFMHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Utilities class for getting PFM specific DWCS endpoint url and/or domain
 * information.
 *
 */
public class DWCSUtils {
    private static Logger logger = new Logger(DWCSUtils.class.getSimpleName());

    /**
     * @return
     *       The string PFM value
     */
    public static String getPFM(Context context) {
        return PFMHelper.getInstance(context).getSupportedPFMForUser();
    }

    /**
     * Function returns DWCS url based on the PFM passed in.
     * @return
     *      The string DWCS endpoint url
     */
    public static String getDWCSEndpointURL(String pfm, Context context) {
        // The property is read on every build type; the check below decides whether it is used, so
        // on other builds it is read and then replaced.
        String dwcsEndpointURL = getSystemProperty("debug.dwcs.host");
        // StringUtils.isEmpty treats null and empty alike, so a missing or blank property falls
        // through to the resource map even on userdebug builds.
        if (Build.TYPE.equals("userdebug") && !StringUtils.isEmpty(dwcsEndpointURL)) {
            logger.logd("getDWCSEndpoint", "Using the host specified in system properties");
        } else {
            logger.methodEntry("getDWCSEndpointURL", pfm);
                String[] mapFromResourceForPFMToDWCSURL = context.getResources()
                        .getStringArray(R.array.pfm_to_dwcs_url);
                Map<String, String> pfmToDWCSMap =
                        TextUtils.createMapFromUsingDelimiter(mapFromResourceForPFMToDWCSURL);

                // Gives null when pfm is null or has no entry in the array, and that null is
                // logged and returned to the caller unchanged.
                dwcsEndpointURL = pfmToDWCSMap.get(pfm);
                logger.methodExit("getDWCSEndpointURL", dwcsEndpointURL);
        }
        return dwcsEndpointURL;
    }

    /**
     * Function returns DWCS domain based on the PFM passed in.
     * @return
     *      The string DWCS domain
     */
    public static String getDWCSDomain(String pfm, Context context) {
        String dwcsDomain = getSystemProperty("debug.dwcs.domain");
        if (Build.TYPE.equals("userdebug") && !StringUtils.isEmpty(dwcsDomain)) {
            logger.logd("getDWCSDomain", "Using the domain specified in system properties");
        } else {
            logger.methodEntry("getDWCSDomain", pfm);
                String[] mapFromResourceForPFMToDWCSDomain = context.getResources()
                        .getStringArray(R.array.pfm_to_dwcs_domain);
                Map<String, String> pfmToDWCSDomainMap =
                        TextUtils.createMapFromUsingDelimiter(mapFromResourceForPFMToDWCSDomain);

                dwcsDomain = pfmToDWCSDomainMap.get(pfm);
                logger.methodExit("getDWCSDomain", dwcsDomain);
        }
        return dwcsDomain;
    }

    /**
     * Reads a system property value
     * @param propertyKey
     *          Property key from where the property value needs to be read.
     * @return
     *          If property is not set, returns System.getProperty() else property value
     */
    private static String getSystemProperty(final String propertyKey) {
        String propertyValue;
        try {
            // The platform SystemProperties class is reached by reflection; if it can't be found
            // or called, the exception is caught below and the Java property fallback is used.
            Class<?> androidOsSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = androidOsSystemPropertiesClass.getMethod("get", new Class<?>[] {String.class} );
            // get is static, so invoke ignores the receiver argument.
            Object resultObject = getMethod.invoke(androidOsSystemPropertiesClass, propertyKey);
            // A non-null result, even an empty string, is returned as is; System.getProperty is
            // reached only on null or on a caught exception.
            if (null != resultObject) {
                propertyValue = (String)resultObject;
                return propertyValue;
            }
        } catch (final NoSuchMethodException
                | InvocationTargetException
                | ClassNotFoundException
                | IllegalAccessException e) {
            logger.loge("getSystemProperty", "Couldn't fetch setting", e);
        }
        propertyValue = System.getProperty(propertyKey);
        return propertyValue;
    }
}
