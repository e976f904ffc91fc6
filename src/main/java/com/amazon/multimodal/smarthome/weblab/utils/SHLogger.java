/*
 * Wraps android.util.Log so that every message from the library carries one tag and starts with
 * the method name. The tag is a shared prefix plus the class name given to the constructor. Each
 * class holds one instance, built from its simple class name, and calls the level-specific
 * methods. An instance keeps no state beyond its tag.
 */
package com.amazon.multimodal.smarthome.weblab.utils;

import android.util.Log;

public class SHLogger {

    /**
     * Every tag starts with this prefix, so filtering logcat on it shows all of the library's
     * output.
     */
    private final String TAG_PREFIX = "MULTIMODALSMARTHOMEWEBLABLIB-";

    /**
     * Starts empty but is always replaced in the constructor, so no message is ever logged under
     * an empty tag.
     */
    private String CLASS_TAG = "";

    /**
     * Get a new logger that logs under className
     *
     * @param className the class tag to log under
     */
    public SHLogger(String className) {
        // A null className still produces a tag, the prefix followed by the text null, through
        // string concatenation.
        CLASS_TAG = TAG_PREFIX + className;
    }

    /**
     * Log the entry into method
     *
     * @param methodName the method name
     */
    public void methodEntry(String methodName) {
        Log.i(CLASS_TAG, methodName + "() called");
    }

    /**
     * Log the entry into method with params
     *
     * @param methodName the method entered
     * @param params     the params into the method
     */
    public void methodEntry(String methodName, String params) {
        // The value is wrapped as [value ], with a space before the closing bracket; a null value
        // prints as null. methodExit with a result uses the same format.
        Log.i(CLASS_TAG, methodName + "() called with params: [" + params + " ]");
    }

    /**
     * Log the exit from the method
     *
     * @param methodName the method exited
     */
    public void methodExit(String methodName) {
        Log.i(CLASS_TAG, methodName + "() exiting");
    }

    /**
     * Log the exit from the method with result
     *
     * @param methodName the method exited
     * @param result     the result returned
     */
    public void methodExit(String methodName, String result) {
        Log.i(CLASS_TAG, methodName + "() exiting with result: [" + result + " ]");
    }

    /**
     * Debug level log using the method name and message
     *
     * @param methodName the method that is logging
     * @param msg        the message to log
     */
    public void logd(String methodName, String msg) {
        // All log methods build the body as methodName:msg with no space after the colon. They
        // differ only in the android.util.Log level they call.
        Log.d(CLASS_TAG, methodName + ":" + msg);
    }

    /**
     * Info level log using the method name and message
     *
     * @param methodName the method that is logging
     * @param msg        the message to log
     */
    public void logi(String methodName, String msg) {
        Log.i(CLASS_TAG, methodName + ":" + msg);
    }

    /**
     * Warning level log using the method name and message
     *
     * @param methodName the method that is logging
     * @param msg        the message to log
     */
    public void logw(String methodName, String msg) {
        Log.w(CLASS_TAG, methodName + ":" + msg);
    }

    /**
     * Error level log with a throwable using the method name and message
     *
     * @param methodName the method that is logging
     * @param msg        the message to log
     * @param throwable  the exception or error
     */
    public void loge(String methodName, String msg, Throwable throwable) {
        // Passing the throwable to Log.e lets Android append its stack trace to the entry.
        Log.e(CLASS_TAG, methodName + ":" + msg, throwable);
    }

    /**
     * Error level log using the method name and message
     *
     * @param methodName the method that is logging
     * @param msg        the message to log
     */
    public void loge(String methodName, String msg) {
        Log.e(CLASS_TAG, methodName + ":" + msg);
    }

    /**
     * Assert level log using the method name and message
     *
     * @param methodName the method that is logging
     * @param msg        the message to log
     */
    public void logwtf(String methodName, String msg) {
        Log.wtf(CLASS_TAG, methodName + ":" + msg);
    }
}
