/*
 * Wraps android.util.Log so every message carries a per-class tag and a "method:message" body; the
 * entry and exit helpers log at info level with parameters and results in brackets.
 */
package com.amazon.alexapfm.utils;

import android.util.Log;

/**
 * Class with logging helper methods
 *
 */
public class Logger {
    private final String TAG_PREFIX = "AlexaPFMUtils";
    private String CLASS_TAG = "";

    public Logger (String classname) {
        // The prefix is joined with no separator, so Logger("DWCSUtils") gives the tag
        // "AlexaPFMUtilsDWCSUtils".
        this.CLASS_TAG = TAG_PREFIX + classname;
    }

    public void methodEntry (String methodName) {
         Log.i(CLASS_TAG, methodName + "() called");
    }

    public void methodEntry (String methodName, String params) {
        // params is concatenated as is, so a null prints as "getX() called with params: [null ]".
        Log.i(CLASS_TAG, methodName + "() called with params: [" + params + " ]");
    }

    public void methodExit (String methodName, String result) {
        Log.i(CLASS_TAG, methodName + "() exiting with result: [" + result + " ]");
    }

    public void logd (String methodName, String msg) {
        Log.d(CLASS_TAG, methodName + ":" + msg);
    }

    public void logi (String methodName, String msg) {
        Log.i(CLASS_TAG, methodName + ":" + msg);
    }

    public void loge (String methodName, String msg, Throwable e) {
        Log.e(CLASS_TAG, methodName + ":" + msg, e);
    }

    public void loge (String methodName, String msg) {
        Log.e(CLASS_TAG, methodName + ":" + msg);
    }

    public void logwtf (String methodName, String msg) {
        Log.wtf(CLASS_TAG, methodName + ":" + msg);
    }
}
