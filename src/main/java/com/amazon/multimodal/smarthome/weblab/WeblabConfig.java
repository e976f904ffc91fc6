/*
 * Chooses the weblab service endpoint. It returns production by default, and gamma only on a
 * userdebug build whose debug.weblab.endpoint system property says gamma in any letter case. The
 * property is read through reflection on android.os.SystemProperties, with java system properties
 * as the fallback.
 */
package com.amazon.multimodal.smarthome.weblab;

import com.amazon.multimodal.smarthome.weblab.utils.SHLogger;
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The class determines the weblab endpoint.
 */
public class WeblabConfig {

    private static SHLogger logger = new SHLogger(WeblabConfig.class.getSimpleName());

    /**
     * This method checks the build type. For debug build we also check system properties
     * to determine which weblab endpoint to use
     * 1. Dev-debug and Gamma - Use Gamma weblab endpoint
     * 2. Dev-debug and Prod - Use Prod weblab endpoint
     * 3. Prod build - Use Prod weblab endpoint
     * @param buildType
     * @return Weblab endpoint
     */
    public static MobileWeblabServiceEndpoint getWeblabEndpoint(String buildType) {
        // PROD is returned for every case the condition below does not match.
        MobileWeblabServiceEndpoint weblabEndpoint = MobileWeblabServiceEndpoint.PROD;
        String weblabEndpointOverride = getSystemProperty(WeblabConstants.ENV_WEBLAB_ENDPOINT);

        // buildType must be non-null, but the override may be null because equalsIgnoreCase
        // returns false for null. For example, userdebug with GAMMA selects GAMMA, while user with
        // gamma stays PROD.
        if (buildType.equals(WeblabConstants.USER_DEBUG) && WeblabConstants.GAMMA.equalsIgnoreCase(weblabEndpointOverride)) {
            logger.logd("getWeblabEndpoint", "Using GAMMA weblab endpoint");
            weblabEndpoint = MobileWeblabServiceEndpoint.GAMMA;
        } else {
            logger.logd("getWeblabEndpoint", "Using PROD weblab endpoint");
        }
        return weblabEndpoint;
    }

    /**
     * Utility method to help get the system properties.
     * @param propertyName
     * @return
     */
    @SuppressWarnings("TryWithIdenticalCatches")
    private static String getSystemProperty(final String propertyName) {
        try {
            // android.os.SystemProperties is not part of the public SDK, so its static get(String)
            // is looked up by name. Because the method is static, the receiver passed to invoke is
            // ignored.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Class[] paramTypes = {String.class};
            Method get = systemProperties.getMethod("get", paramTypes);
            Object[] params = {propertyName};
            final String s = (String) get.invoke(systemProperties, params);
            if (s != null) {
                return s;
            }
        } catch (NoSuchMethodException exception) {
            logger.loge("getSystemProperty", "Couldn't fetch setting", exception);
        } catch (InvocationTargetException exception) {
            logger.loge("getSystemProperty", "Couldn't fetch setting", exception);
        } catch (ClassNotFoundException exception) {
            logger.loge("getSystemProperty", "Couldn't fetch setting", exception);
        } catch (IllegalAccessException exception) {
            logger.loge("getSystemProperty", "Couldn't fetch setting", exception);
        }
        // Reached when reflection fails or returns null; System.getProperty itself returns null
        // when the property is unset.
        return System.getProperty(propertyName);
    }

}
