/*
 * Stand-in for the MLS core library's logcat proxy: writes the library's messages to the Android
 * log under one tag, at the level given (debug when none is given).
 */
package com.amazon.mls.config.internal.core.logcat;

import android.util.Log;

public final class LogcatProxy {
    private static final String TAG = "MLS";

    private LogcatProxy() {
    }

    public static void log(String message) {
        log(LogLevel.DEBUG, message, null);
    }

    public static void log(String message, Throwable throwable) {
        log(LogLevel.DEBUG, message, throwable);
    }

    public static void log(LogLevel level, String message) {
        log(level, message, null);
    }

    public static void log(LogLevel level, String message, Throwable throwable) {
        switch (level) {
            case ERROR:
                Log.e(TAG, message, throwable);
                break;
            case WARN:
                Log.w(TAG, message, throwable);
                break;
            case INFO:
                Log.i(TAG, message, throwable);
                break;
            default:
                Log.d(TAG, message, throwable);
                break;
        }
    }

    /** Messages that test automation reads from the log. */
    public static void logForAutomation(String message) {
        Log.i(TAG, "Automation: " + message);
    }
}
