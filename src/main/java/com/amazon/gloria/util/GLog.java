/*
 * Wraps android.util.Log for warnings that name the calling method and the object involved, and
 * builds prefixed tags. Each w call formats "[method] message object", taking the method from a
 * stack trace string split on newline-tab.
 */
package com.amazon.gloria.util;

import android.util.Log;

import java.util.Locale;

public class GLog {
    private static final String PREFIX = "GDB_";

    /**
     * Warning level message
     *
     * @param tag     TAG to use.
     * @param obj     The object that generated this message. The object name will be included in the message.
     * @param message The message to output.
     */
    public static void w(String tag, Object obj, String message) {
        String name = (obj == null ? "<null>" : obj.toString());
        // In a fresh exception's trace, entry 0 is the exception header, 1 is getMethod, 2 is this
        // w, and 3 is the caller of w, so offset 3 picks the caller's frame line.
        String methodName = getMethod(3);
        Log.w(tag, String.format(Locale.getDefault(), "[%s] %s %s", methodName, message, name));
    }

    /**
     * Warning level message
     *
     * @param tag       TAG to use.
     * @param obj       The object that generated this message. The object name will be included in the message.
     * @param throwable The throwable that caused this message.
     */
    public static void w(String tag, Object obj, Throwable throwable) {
        String name = (obj == null ? "<null>" : obj.toString());
        // Here the trace belongs to the passed throwable, so offset 3 is that throwable's third
        // frame and not necessarily the caller of w.
        String methodName = getMethod(throwable, 3);
        Log.w(tag, String.format(Locale.getDefault(), "[%s] %s %s", methodName, (throwable == null ? null : throwable.getMessage()), name));
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Applies a static prefix to a tag.
     *
     * @param tag The tag to apply prefix to
     * @return The tag with prefix applied.
     */
    public static String applyPrefix(String tag) {
        // For example, the tag "ResourceLoading" becomes "GDB_ResourceLoading".
        return PREFIX + tag;
    }

    private static String getMethod(Throwable throwable, int offset) {
        String[] stackTrace = Log.getStackTraceString(throwable).split("\n\t");

        if (offset < 0 || offset >= stackTrace.length) {
            return "<unknown>";
        }
        return stackTrace[offset];
    }

    private static String getMethod(int offset) {
        String[] stackTrace = Log.getStackTraceString(new Exception()).split("\n\t");
        return stackTrace[offset];
    }
}
