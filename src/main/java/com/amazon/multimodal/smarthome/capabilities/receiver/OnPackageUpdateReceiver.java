/*
 * Clears the entity cache through CacheUtils.clearCache when this app itself is replaced, or when
 * a removal broadcast names the package held in MULTIMODAL_SMARTHOME_PACKAGE_NAME. A null intent,
 * a null action or any other action does nothing.
 */
package com.amazon.multimodal.smarthome.capabilities.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.capabilities.utils.CacheUtils;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;

/**
 *  The OnPackageUpdateReceiver class clears SmartHomeCapabilities cache when package replace or remove happens.
 */
public class OnPackageUpdateReceiver extends BroadcastReceiver {
    public static final String MULTIMODAL_SMARTHOME_PACKAGE_NAME =
            "com.amazon.multimodal.smarthome.capabilities";

    private static final SHLogger logger = new SHLogger(
            "SMARTHOMECAPABILITIES: ",
            OnPackageUpdateReceiver.class.getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            logger.logd("onReceive", "Intent:" + intent.toString());
            String action = intent.getAction();
            if (action != null) {
                switch(action) {
                    // When app package replace
                    case Intent.ACTION_MY_PACKAGE_REPLACED:
                        // The boolean returned by clearCache is not checked, so a failed commit
                        // goes unnoticed here.
                        CacheUtils.clearCache(context);
                        break;
                    // When app package removed
                    case Intent.ACTION_PACKAGE_REMOVED:
                        // For a removal broadcast the data URI carries the package name as its
                        // scheme-specific part, so "package:a.b.c" yields "a.b.c", which must
                        // match the constant exactly.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        if (MULTIMODAL_SMARTHOME_PACKAGE_NAME.equals(packageName)) {
                            CacheUtils.clearCache(context);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
