/*
 * Wraps android.util.Log with a fixed tag built from a project prefix and a class name, and
 * formats messages as the method name, a colon and the text. Only debug messages are held back, on
 * builds whose type is neither userdebug nor userdevsigned. Info, warning, error, wtf and the
 * method entry and exit traces always reach the log.
 */
package com.amazon.multimodal.smarthome.commons.common;

import android.os.Build;
import android.util.Log;

/**
 * Expose logging and method entry/exit interface here so that this can be used by all files in SDK to print logs
 */
public class SHLogger {
    private static final String USER_DEBUG = "userdebug";
    private static final String USER_DEV_SIGNED = "userdevsigned";

    private String LOG_CLASS_TAG = "";

    public SHLogger(final String projectTag, final String classname) {
        // Example: prefix "MULTIMODALSMARTHOMECOMMONS: " and class "FileCache" give the tag
        // "MULTIMODALSMARTHOMECOMMONS: FileCache".
        LOG_CLASS_TAG = projectTag + classname;
    }

    public boolean isRedacted() {
        // A null Build.TYPE counts as redacted, and so does any type other than the two listed,
        // such as "user".
        return (Build.TYPE == null ||
                (!Build.TYPE.equals(USER_DEBUG)
                        && !Build.TYPE.equals(USER_DEV_SIGNED))) ? true : false;
    }

    /**
     * Logged at info level and not checked against isRedacted, so method names and params reach
     * the log on every build type.
     */
    public void methodEntry(final String methodName) {
        Log.i(LOG_CLASS_TAG, methodName + "() called");
    }

    public void methodEntry(final String methodName, final String params) {
        Log.i(LOG_CLASS_TAG, methodName + "() called with params: [" + params + " ]");
    }

    public void methodExit(final String methodName) {
        Log.i(LOG_CLASS_TAG, methodName + "() exiting");
    }

    public void methodExit(final String methodName, final String result) {
        Log.i(LOG_CLASS_TAG, methodName + "() exiting with result: [" + result + " ]");
    }

    public void logd(final String methodName, final String msg) {

        if(isRedacted()){
            return;
        }

        Log.d(LOG_CLASS_TAG, methodName + ":" + msg);
    }

    public void logi(final String methodName, final String msg) {
        Log.i(LOG_CLASS_TAG, methodName + ":" + msg);
    }

    public void logw(final String methodName, final String msg) {
        Log.w(LOG_CLASS_TAG, methodName + ":" + msg);
    }

    public void loge(final String methodName, final String msg, Throwable exc) {
        Log.e(LOG_CLASS_TAG, methodName + ":" + msg, exc);
    }

    public void loge(final String methodName, final String msg) {
        Log.e(LOG_CLASS_TAG, methodName + ":" + msg);
    }

    public void logwtf(final String methodName, final String msg) {
        Log.wtf(LOG_CLASS_TAG, methodName + ":" + msg);
    }
}
