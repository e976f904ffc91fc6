/*
 * Wraps android.util.Log with one fixed tag built from a project tag and a class name, and writes
 * each message as method:text. Only debug output is gated, and it appears only on userdebug or
 * userdevsigned builds. Info, warning, error and wtf messages, including the methodEntry and
 * methodExit lines, are always written.
 */
package com.amazon.multimodal.smarthome.sim.common;

import android.os.Build;
import android.util.Log;

@SuppressWarnings("SameParameterValue")
public class Logger {
    private static final String USER_DEBUG = "userdebug";
    private static final String USER_DEV_SIGNED = "userdevsigned";
    private String LOG_CLASS_TAG = "";

    public Logger(String projectTag, String classname) {
        // The two parts are joined without a separator, so project tag MultimodalSimClientWrapper
        // and class SimClientWrapper give MultimodalSimClientWrapperSimClientWrapper.
        LOG_CLASS_TAG = projectTag + classname;
    }

    private boolean isRedacted() {
        boolean isRedacted = true;
        // Build.TYPE is checked on every call, and a null type counts as redacted.
        if ((Build.TYPE != null) && (Build.TYPE.equals(USER_DEBUG) || Build.TYPE.equals(USER_DEV_SIGNED))) {
            isRedacted = false;
        }
        return isRedacted;
    }

    public void methodEntry(String method) {
        Log.i(LOG_CLASS_TAG, method + "() called");
    }

    public void methodEntry(String method, String inputs) {
        Log.i(LOG_CLASS_TAG, method + "() called with params: [" + inputs + " ]");
    }

    public void methodExit(String method) {
        Log.i(LOG_CLASS_TAG, method + "() exiting");
    }

    public void methodExit(String method, String outputs) {
        Log.i(LOG_CLASS_TAG, method + "() exiting with result: [" + outputs + " ]");
    }

    public void logd(String method, String text) {
        // Only log on debug builds
        if (!isRedacted()) {
            Log.d(LOG_CLASS_TAG, method + ":" + text);
        }
    }

    public void logi(String method, String text) {
        Log.i(LOG_CLASS_TAG, method + ":" + text);
    }

    public void logw(String method, String text) {
        Log.w(LOG_CLASS_TAG, method + ":" + text);
    }

    public void loge(String method, String text, Throwable throwable) {
        Log.e(LOG_CLASS_TAG, method + ":" + text, throwable);
    }

    public void loge(String method, String text) {
        Log.e(LOG_CLASS_TAG, method + ":" + text);
    }

    public void logwtf(String method, String text) {
        Log.wtf(LOG_CLASS_TAG, method + ":" + text);
    }


}
