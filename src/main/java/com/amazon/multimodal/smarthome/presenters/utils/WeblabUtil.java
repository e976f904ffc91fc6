/*
 * Wraps the weblab module. Initialization runs only on registered devices, through the weblab
 * module's own WeblabUtil, and treatments are read from the WeblabManager singleton. The other
 * class shares this one's simple name, which is why it is referenced by its full package.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import android.content.Context;

import com.amazon.alexapfm.utils.DeviceUtils;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.weblab.WeblabManager;
import com.amazon.multimodal.smarthome.weblab.WeblabTreatment;

/**
 * Utility class for Weblab initiation and treatment fetch.
 */
public class WeblabUtil {

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", WeblabUtil.class.getName());

    /**
     * Initiates the weblab treatments cache if the device is registered.
     */
    public static void initWeblab(final Context context, Runnable callback, boolean deepInit) {
        // When the device is not registered, init is skipped and the callback is never run by this
        // method, so callers waiting on it will not be notified.
        if (DeviceUtils.isDeviceRegistered(context)) {
            com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil.init(context, callback,
                    deepInit);
        } else {
            logger.loge("initWeblab", "Device not registered. Skipping weblab init");
        }
    }

    /**
     * Returns the {@link WeblabTreatment} for the associated experimentName
     */
    public static WeblabTreatment getWeblabTreatment(String weblabExperimentName, Context context) {
        // Each call fetches the singleton and reads the treatment for the given experiment name
        // straight from it.
        WeblabManager weblabManager = WeblabManager.getInstance(context);
        return weblabManager.getWeblabTreatment(weblabExperimentName);
    }

}
