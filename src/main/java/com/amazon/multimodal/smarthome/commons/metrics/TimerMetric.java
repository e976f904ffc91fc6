/*
 * Pairs a timer name with the MetricEvent that runs it, because MetricEvent timers are addressed
 * by name. MetricsManager.startTimer creates these, and addTime and stopTimer read both fields
 * back to act on the same timer.
 */
package com.amazon.multimodal.smarthome.commons.metrics;

import com.amazon.client.metrics.common.MetricEvent;

/**
 * Basically a wrapper around metric event object to hold the timerName we need
 * after we stop the timer. It's just a convenience object to track the
 * timer object as well as the timer name.
 */
public class TimerMetric {
    //Timer name
    private String mName;
    //Object which is recording
    private MetricEvent mMetricEvent;

    public TimerMetric(String timerName, MetricEvent metricEvent) {
        this.mName = timerName;
        this.mMetricEvent = metricEvent;
    }

    public String getName() {
        return mName;
    }

    public MetricEvent getMetricEvent() {
        return mMetricEvent;
    }
}
