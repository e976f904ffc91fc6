package com.amazon.client.metrics.thirdparty;

import java.util.concurrent.TimeUnit;

/**
 * Keeps events that callers add to over time and records what they hold at a fixed period.
 */
public interface PeriodicMetricReporter {

    /**
     * Creates an event whose counters and timers are recorded at each period.
     */
    MetricEvent createTrackedMetricEvent(String programName, String sourceName);

    void startRecordingPeriodically(long period, TimeUnit unit);
}
