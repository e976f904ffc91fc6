/*
 * Writes Android log lines under one tag made from a project prefix and a class name, each line
 * starting with the method name. Debug lines are dropped unless the build type is one of two named
 * debug variants. Entry, exit, info, warning, error and wtf lines are always written.
 */
package com.amazon.multimodal.gloria.utils;

import android.os.Build;
import android.util.Log;

public class Logger {

    private static final String USER_DEV_SIGNED = "userdevsigned";
    private static final String USER_DEBUG = "userdebug";
    private String LOG_CLASS_TAG = "";

    public Logger(String projectTag, String classname) {
        // No separator is added between the two parts, so a prefix of "SMART: " and a class name
        // of "Foo" give the tag "SMART: Foo".
        LOG_CLASS_TAG = projectTag + classname;
    }

    private boolean isRedacted() {
        // True, meaning debug output is suppressed, when Build.TYPE is null or anything other than
        // userdebug or userdevsigned, such as a plain user build.
        return Build.TYPE == null || (!Build.TYPE.equals(USER_DEBUG) && !Build.TYPE.equals(USER_DEV_SIGNED));
    }

    public void methodEntry(String methodName) {
            Log.i(LOG_CLASS_TAG, methodName + "() called");
    }

    public void methodEntry(String methodName, String params) {
            Log.i(LOG_CLASS_TAG,
                    methodName + "() called with params: [" + params + " ]");
    }

    public void methodExit(String methodName) {
            Log.i(LOG_CLASS_TAG, methodName + "() exiting");
    }

    public void methodExit(String methodName, String result) {
            Log.i(LOG_CLASS_TAG,
                    methodName + "() exiting with result: [" + result + " ]");
    }

    public void logd(String methodName, String msg) {
        if (!isRedacted()) {
            Log.d(LOG_CLASS_TAG,
                    methodName + ":" + msg);
        }
    }

    public void logi(String methodName, String msg) {
        Log.i(LOG_CLASS_TAG, methodName + ":" + msg);
    }

    public void logw(String methodName, String msg) {
        Log.w(LOG_CLASS_TAG, methodName + ":" + msg);
    }

    public void loge(String methodName, String msg, Throwable e) {
            Log.e(LOG_CLASS_TAG, methodName + ":" + msg, e);
    }

    public void loge(String methodName, String msg) {
        Log.e(LOG_CLASS_TAG, methodName + ":" + msg);
    }

    public void logwtf(String methodName, String msg) {
        Log.wtf(LOG_CLASS_TAG, methodName + ":" + msg);
    }
}
