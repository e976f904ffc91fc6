package com.amazon.client.metrics.thirdparty;

/**
 * A metric event of the metrics library: the common counters and timers, plus counters that are
 * incremented and string values.
 */
public interface MetricEvent extends com.amazon.client.metrics.common.MetricEvent {

    /**
     * Adds the value to the named counter, starting from 0 when the counter is new.
     */
    void incrementCounter(String counterName, double value);

    /**
     * Attaches a string value to the event under the given name.
     */
    void addString(String name, String value);
}
