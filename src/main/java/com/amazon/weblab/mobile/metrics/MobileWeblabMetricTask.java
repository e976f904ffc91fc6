/*
 * Static helpers that log a single metric for a weblab client. Each log method submits a task to
 * the shared MobileWeblabMetricExecutor pool; the task builds a fresh metric through
 * MobileWeblabMetricsUtil, adds one value and records it. The periodic increment is the exception:
 * it runs on the caller's thread and adds to a cached metric that a periodic reporter sends.
 */
package com.amazon.weblab.mobile.metrics;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class MobileWeblabMetricTask {

    /**
     * Runs synchronously, and the metric is reused per client and metric name, so repeated calls
     * add up. Invalid names throw IllegalArgumentException straight to the caller.
     */
    public static void incrementPeriodicMetric(final String metricName, final String clientIdentifier, final double value) {
        final IMobileWeblabMetric metric = MobileWeblabMetricsUtil
                .getPeriodicMobileWeblabMetric(clientIdentifier, metricName);
        metric.increment(metricName, value);
    }

    public static Future<Void> logMetric(final String metricName, final String clientIdentifier) {
        // Logs a count of 1.
        return logMetric(metricName, clientIdentifier, 1);
    }

    public static Future<Void> logMetric(final String metricName, final String clientIdentifier, final int value) {
        // The returned Future yields null once the metric is recorded. A failure inside the task,
        // such as an empty clientIdentifier, shows up only through Future.get.
        return MobileWeblabMetricExecutor.getInstance().getExecutorService().submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                IMobileWeblabMetric metric = MobileWeblabMetricsUtil.createMobileWeblabMetric(clientIdentifier);
                metric.log(metricName, value);
                MobileWeblabMetricsUtil.recordMobileWeblabMetric(metric);
                return null;
            }
        });
    }

    /**
     * Same as logMetric, but the event is recorded with Priority.HIGH on Channel.NON_ANONYMOUS.
     */
    public static Future<Void> logHighPriorityMetric(final String metricName, final String clientIdentifier, final int value) {
        return MobileWeblabMetricExecutor.getInstance().getExecutorService().submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                IMobileWeblabMetric metric = MobileWeblabMetricsUtil.createMobileWeblabMetric(clientIdentifier);
                metric.log(metricName, value);
                MobileWeblabMetricsUtil.recordHighPriorityMobileWeblabMetric(metric);
                return null;
            }
        });
    }

    public static Future<Void> logErrorMetric(final String metricName, final String errorMessage, final String clientIdentifier) {
        // Logs the error counter with a value of 1.
        return logErrorMetric(metricName, errorMessage, clientIdentifier, 1);
    }

    public static Future<Void> logErrorMetric(final String metricName, final String errorMessage, final String clientIdentifier, final int value) {
        return MobileWeblabMetricExecutor.getInstance().getExecutorService().submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                IMobileWeblabMetric metric = MobileWeblabMetricsUtil.createMobileWeblabMetric(clientIdentifier);
                metric.logError(metricName, errorMessage, value);
                MobileWeblabMetricsUtil.recordMobileWeblabMetric(metric);
                return null;
            }
        });
    }

    /**
     * Unlike the other methods, the value comes before clientIdentifier here.
     */
    public static Future<Void> logTimerMetric(final String metricName, final double value, final String clientIdentifier) {
        return MobileWeblabMetricExecutor.getInstance().getExecutorService().submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                IMobileWeblabMetric metric = MobileWeblabMetricsUtil.createMobileWeblabMetric(clientIdentifier);
                metric.logTime(metricName, value);
                MobileWeblabMetricsUtil.recordMobileWeblabMetric(metric);
                return null;
            }
        });
    }
}
