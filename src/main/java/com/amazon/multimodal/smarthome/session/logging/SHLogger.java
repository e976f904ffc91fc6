/*
 * Wraps android.util.Log with one fixed tag built from a project prefix and a class name, and
 * formats each message as method name, colon, then text. Debug messages are written only on
 * userdebug or userdevsigned builds. The entry, exit, info, warning, error and wtf calls are
 * written on every build type.
 */
package com.amazon.multimodal.smarthome.session.logging;

import android.os.Build;
import android.util.Log;

public class SHLogger {
    private String mLogClassTag = "";
    private static final String USER_DEBUG = "userdebug";
    private static final String USER_DEV_SIGNED = "userdevsigned";

    public SHLogger(String projectTag, String classname) {
        // For example, the session prefix plus "SharedPreferenceSession" gives
        // "MultimodalSmartHomeSessionInfo: SharedPreferenceSession" as the tag.
        mLogClassTag = projectTag + classname;
    }

    private boolean isRedacted() {
        // A null Build.TYPE counts as redacted, so debug output stays off unless the type equals
        // one of the two names exactly.
        return null == Build.TYPE || (!Build.TYPE.equals(USER_DEBUG) && !Build.TYPE.equals(USER_DEV_SIGNED));
    }


    public void methodEntry(final String methodName) {
        Log.i(mLogClassTag, methodName + "() called");
    }

    public void methodEntry(final String methodName, final String params) {
        // Unlike logd, this writes the parameters at info level on every build type.
        Log.i(mLogClassTag, methodName + "() called with params: [" + params + " ]");
    }


    public void methodExit(final String methodName) {
        Log.i(mLogClassTag, methodName + "() exiting");
    }

    public void methodExit(final String methodName, final String result) {
        Log.i(mLogClassTag, methodName + "() exiting with result: [" + result + " ]");
    }

    public void logd(final String methodName, final String msg) {
        if (!isRedacted()) {
            Log.d(mLogClassTag, methodName + ":" + msg);
        }
    }

    public void logi(final String methodName, final String msg) {
        Log.i(mLogClassTag, methodName + ":" + msg);
    }

    public void logw(final String methodName, final String msg) {
        Log.w(mLogClassTag, methodName + ":" + msg);
    }

    public void loge(final String methodName, final String msg, Throwable e) {
        Log.e(mLogClassTag, methodName + ":" + msg, e);
    }

    public void loge(final String methodName, final String msg) {
        Log.e(mLogClassTag, methodName + ":" + msg);
    }

    /**
     * Log.wtf reports a condition that should never happen and, depending on system settings, may
     * end the process.
     */
    public void logwtf(final String methodName, final String msg) {
        Log.wtf(mLogClassTag, methodName + ":" + msg);
    }
}
