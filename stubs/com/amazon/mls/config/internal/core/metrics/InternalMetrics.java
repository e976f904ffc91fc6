/*
 * Stand-in for the MLS core library's internal metrics: counts the library's own failure counters
 * in this process and writes each count to the log.
 */
package com.amazon.mls.config.internal.core.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class InternalMetrics {
    private static final Map<String, Long> COUNTERS = new HashMap<>();

    private InternalMetrics() {
    }

    public static void logCounter(String name) {
        logCounter(name, 1L);
    }

    public static void logCounter(String name, long value) {
        final long total;
        synchronized (COUNTERS) {
            final Long counted = COUNTERS.get(name);
            total = counted == null ? value : counted + value;
            COUNTERS.put(name, total);
        }
        Log.i("MLS", "Internal counter " + name + " = " + total);
    }
}
