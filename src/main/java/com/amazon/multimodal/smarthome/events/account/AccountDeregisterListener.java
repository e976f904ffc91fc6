/*
 * Clears the smart home caches when the signed-in account is removed. onReceive checks the
 * broadcast action and hands the work to a background Runnable, so the receiver returns without
 * waiting for storage. clearCache then empties the entity preferences cache first and the
 * directive cache second. Every other action is only logged and changes nothing.
 */
package com.amazon.multimodal.smarthome.events.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.capabilities.cache.SharedPreferencesCache;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;
import com.amazon.multimodal.smarthome.events.constants.HandlerConstants;
import com.amazon.multimodal.smarthome.gloria.directive.cache.DirectiveCacheManager;

public class AccountDeregisterListener extends BroadcastReceiver {

    /**
     * Compared with equalsIgnoreCase, so an action that differs from this string only in letter
     * case also triggers the clear.
     */
    private static final String ACTION_ACCOUNT_REMOVED = "com.amazon.dcp.sso.action.account.removed";
    private static SHLogger logger = new SHLogger(HandlerConstants.PACKAGE_PREFIX, AccountDeregisterListener.class.getSimpleName());

    @Override
    public void onReceive(final Context context, Intent intent) {
        logger.methodEntry("onReceive");

        String action = intent.getAction();
        // When an account is removed, clean the smart home caches.
        if (ACTION_ACCOUNT_REMOVED.equalsIgnoreCase(action)) {
            logger.logi("onReceive", "Account removed action");

            // onReceive runs on the main thread on Android, so both cache clears run through
            // CommonUtils.runOnBGThread. The captured context is only used from inside run().
            CommonUtils.runOnBGThread(new Runnable() {
                @Override
                public void run() {
                    clearCache(context);
                }
            });
        } else {
            logger.logi("onReceive", "Account change action received: " + intent.getAction());
        }
    }

    /**
     * Takes the application context before building either cache, so neither cache holds on to the
     * receiver's short-lived context. The entity store is opened by the name
     * "SmartHomeEntityCache", so only the store with exactly that name is emptied.
     */
    private void clearCache(Context context) {
        logger.logi("clearCache", "Clearing smart home entity cache");
        // Clear shared preference cache.
        SharedPreferencesCache cache = new SharedPreferencesCache(context.getApplicationContext(), "SmartHomeEntityCache");
        cache.clear();

        logger.logi("clearCache", "Clearing smart home directive cache");
        DirectiveCacheManager.getInstance(context.getApplicationContext()).clearCache();
    }
}
