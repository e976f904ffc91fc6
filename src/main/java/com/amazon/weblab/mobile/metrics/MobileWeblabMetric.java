/*
 * Adapts one MetricEvent to the IMobileWeblabMetric calls: each timer, counter or error is added
 * to that same event, and a Locale.US-formatted description is passed to TestUtils.logIfUnderTest.
 * getMetric returns the wrapped event itself, so the caller can record it afterwards.
 */
package com.amazon.weblab.mobile.metrics;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.weblab.mobile.utils.TestUtils;

import java.util.Locale;

/**
 * The wrapper for amazon MetricEvent.
 */
public class MobileWeblabMetric implements IMobileWeblabMetric {

    private MetricEvent mMetricEvent;

    public MobileWeblabMetric(final MetricEvent metricEvent) {
        // Rejecting null here is what lets every other method use mMetricEvent without a check.
        if (metricEvent == null) {
            throw new IllegalArgumentException("metricEvent cannot be null");
        }
        mMetricEvent = metricEvent;
    }

    @Override
    public void logTime(final String name, final double value) {
        mMetricEvent.addTimer(name, value);
        TestUtils.logIfUnderTest(String.format(Locale.US, "logTime: name=%s, value=%f", name, value));
    }

    @Override
    public void log(final String name, final int value) {
        mMetricEvent.addCounter(name, value);
        TestUtils.logIfUnderTest(String.format(Locale.US, "log: name=%s, value=%d", name, value));
    }

    @Override
    public void increment(final String counterName, final double value) {
        mMetricEvent.incrementCounter(counterName, value);
        TestUtils.logIfUnderTest(String.format(Locale.US, "increment: name=%s, value=%f", counterName, value));
    }
    private static final int MAX_STR_LENGTH = 400;

    @Override
    public void logError(final String error , final String errorMessage , final int value) {
        // The error name becomes a counter name carrying the given value, while the message goes
        // into one fixed "ErrorMessage" string field.
        mMetricEvent.addCounter(error, value);

        String safeErrorMessage;
        if (errorMessage != null) {
            safeErrorMessage = errorMessage;
        } else {
            safeErrorMessage = "null";
        }
        // A null message is stored as the text "null", and a longer message is cut to its first
        // 400 characters; a 1000-character message keeps characters 0 to 399.
        if (safeErrorMessage.length() > MAX_STR_LENGTH) {
            safeErrorMessage = safeErrorMessage.substring(0, MAX_STR_LENGTH);
        }
        mMetricEvent.addString("ErrorMessage", safeErrorMessage);
        TestUtils.logIfUnderTest(String.format(Locale.US, "logError: name=%s, value=%d ", error, value));
    }

    @Override
    public MetricEvent getMetric() {
        return mMetricEvent;
    }

}
