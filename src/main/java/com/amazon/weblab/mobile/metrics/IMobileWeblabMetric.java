package com.amazon.weblab.mobile.metrics;

/**
 * A metric of the weblab client: timers, counters and error messages on one metric event.
 */
public interface IMobileWeblabMetric {
    void logTime(String name, double value);

    void log(String name, int value);

    void increment(String counterName, double value);

    void logError(String error, String errorMessage, int value);

    /**
     * @return the underlying metric event
     */
    Object getMetric();
}
