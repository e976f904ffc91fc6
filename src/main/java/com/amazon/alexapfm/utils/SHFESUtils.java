/*
 * Resolves the SHFES endpoint URL and domain for a PFM value, with the same flow as the DWCS
 * lookups. A debug system property is read first and used when the build is userdebug and the
 * value is non-empty. Otherwise the matching pfm_to_shfes string array is parsed into a map by
 * TextUtils.createMapFromUsingDelimiter and indexed by the PFM. getPFM gives the user's PFM from
 * PFMHelper.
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
 * Utilities class for getting PFM specific SHFES endpoint url and/or domain
 * information.
 *
 */
public class SHFESUtils {
    private static Logger logger = new Logger(SHFESUtils.class.getSimpleName());

    /**
     * @return
     *       The string PFM value
     */
    public static String getPFM(Context context) {
        return PFMHelper.getInstance(context).getSupportedPFMForUser();
    }

    /**
     * Function returns SHFES url based on the PFM passed in.
     * @return
     *      The string SHFES endpoint url
     */
    public static String getSHFESEndpointURL(String pfm, Context context) {
        // shfesEndpointURL holds the debug.shfes.host value and is overwritten by the resource
        // lookup unless the override below applies.
        String shfesEndpointURL = getSystemProperty("debug.shfes.host");
        // Both conditions are needed: any other build type ignores the property, and an unset or
        // empty property is ignored on any build.
        if (Build.TYPE.equals("userdebug") && !StringUtils.isEmpty(shfesEndpointURL)) {
            logger.logd("getSHFESEndpoint",
                    "Using the host specified in system properties");
        } else {
            logger.methodEntry("getSHFESEndpointURL", pfm);
            String[] mapFromResourceForPFMToShfesUrl = context.getResources()
                    .getStringArray(R.array.pfm_to_shfes_url);
            Map<String, String> pfmToSHFESMap =
                    TextUtils.createMapFromUsingDelimiter(mapFromResourceForPFMToShfesUrl);
            // Null when pfm is null or absent from the array; for the entry "A|B", pfm "A" yields
            // "B".
            shfesEndpointURL = pfmToSHFESMap.get(pfm);
            logger.methodExit("getSHFESEndpointURL", shfesEndpointURL);
        }
        return shfesEndpointURL;
    }

    /**
     * Function returns SHFES domain based on the PFM passed in.
     *
     * @return The string SHFES domain
     */
    public static String getSHFESDomain(String pfm, Context context) {
        // Same override rule as the endpoint, keyed by debug.shfes.domain.
        String shfesDomain = getSystemProperty("debug.shfes.domain");
        if (Build.TYPE.equals("userdebug") && !StringUtils.isEmpty(shfesDomain)) {
            logger.logd("getSHFESDomain",
                    "Using the domain specified in system properties");
        } else {
            logger.methodEntry("getSHFESDomain", pfm);
            String[] mapFromResourceForPFMToSHFESDomain = context.getResources()
                    .getStringArray(R.array.pfm_to_shfes_domain);
            Map<String, String> pfmToSHFESDomainMap =
                    TextUtils.createMapFromUsingDelimiter(mapFromResourceForPFMToSHFESDomain);
            shfesDomain = pfmToSHFESDomainMap.get(pfm);
            logger.methodExit("getSHFESDomain", shfesDomain);
        }
        return shfesDomain;
    }

    /**
     * Reads a system property value
     *
     * @param propertyKey Property key from where the property value needs to be read.
     * @return If property is not set, returns System.getProperty() else property value
     */
    private static String getSystemProperty(final String propertyKey) {
        String propertyValue;
        try {
            Class<?> androidOsSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = androidOsSystemPropertiesClass.getMethod("get", new Class<?>[]{String.class});
            // The static get is invoked through reflection with the class as receiver, which
            // invoke ignores for static methods.
            Object resultObject = getMethod.invoke(androidOsSystemPropertiesClass, propertyKey);
            // Any non-null value, including an empty string, is returned directly; only a null
            // result or a caught exception reaches the Java property fallback.
            if (null != resultObject) {
                propertyValue = (String) resultObject;
                return propertyValue;
            }
        } catch (final NoSuchMethodException
                | InvocationTargetException
                | ClassNotFoundException
                | IllegalAccessException e) {
            logger.loge("getSystemProperty", "Couldn't fetch setting", e);
        }
        // May itself be null, which the callers' StringUtils.isEmpty check treats as unset.
        propertyValue = System.getProperty(propertyKey);
        return propertyValue;
    }
}
