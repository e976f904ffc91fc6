package com.amazon.weblab.mobile.metrics;

import android.content.Context;

/**
 * Holds the application context for the weblab client's metrics; the client sets it when it
 * starts.
 */
public final class ApplicationContextHolder {
    private static volatile Context sApplicationContext;

    private ApplicationContextHolder() {
    }

    public static void setApplicationContext(final Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * @throws IllegalStateException when no client has set the context yet
     */
    public static Context getApplicationContext() {
        final Context context = sApplicationContext;
        if (context == null) {
            throw new IllegalStateException("No application context set");
        }
        return context;
    }
}
