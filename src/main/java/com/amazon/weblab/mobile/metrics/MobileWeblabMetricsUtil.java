package com.amazon.weblab.mobile.metrics;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.thirdparty.Channel;
import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.client.metrics.thirdparty.MetricsFactory;
import com.amazon.client.metrics.thirdparty.PeriodicMetricReporter;
import com.amazon.client.metrics.thirdparty.PeriodicMetricReporterImpl;
import com.amazon.client.metrics.common.Priority;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * The class used for getting {@link IMobileWeblabMetric} and record {@link IMobileWeblabMetric}.
 * Note:
 * You should NOT store the {@link IMobileWeblabMetric} for more than few seconds.
 */
public class MobileWeblabMetricsUtil {

    /**
     * This is filled lazily from ApplicationContextHolder on first use, so it is null until a
     * factory or reporter is first requested.
     */
    private static Context mApplicationContext;

    private static PeriodicMetricReporter mPeriodicMetricReporter;

    /**
     * The keys are "clientIdentifier:metricName". Entries are never removed, so every distinct
     * pair stays cached for the life of the process.
     */
    private static ConcurrentMap<String, IMobileWeblabMetric> periodicMetricEvents = new ConcurrentHashMap<String, IMobileWeblabMetric>();

    /**
     * Get MobileWeblabMetric for recording metric.
     * Note: You should NOT store the returned MobileWeblabMetric for more than few seconds.
     * @param weblabClientIdentifier the identifier of the weblab client
     * @param metricName should be the key for a given metric
     * @return the metric for an instance of weblab client.
     */
    public static IMobileWeblabMetric getPeriodicMobileWeblabMetric(final String weblabClientIdentifier,
                                                                    final String metricName) {
        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier cannot be null or empty");
        }
        if (metricName == null || metricName.isEmpty()) {
            throw new IllegalArgumentException("metricName cannot be null or empty");
        }
        // check if we have already built the mobileWeblabMetric for the metricName.
        if (!periodicMetricEvents.containsKey(weblabClientIdentifier + ":" + metricName)) {
            // This reads mApplicationContext after getPeriodicMetricReporter has filled it, so the
            // order of these steps matters.
            IMobileWeblabMetric metric = new MobileWeblabMetric(getPeriodicMetricReporter(weblabClientIdentifier)
                    .createTrackedMetricEvent("MobileWeblabAndroidClient",
                                              mApplicationContext.getPackageName() + ":" + weblabClientIdentifier));
            periodicMetricEvents.putIfAbsent(weblabClientIdentifier + ":" + metricName, metric);
        }
        return periodicMetricEvents.get(weblabClientIdentifier + ":" + metricName);
    }

    /**
     * Create a mobile weblab metric instance.
     * Note: You should NOT store the returned MobileWeblabMetric for more than few seconds.
     * @return the mobile weblab metric instance
     */
    public static IMobileWeblabMetric createMobileWeblabMetric(final String weblabClientIdentifier) {
        if (weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier cannot be null or empty");
        }
        // getMetricsFactory runs before mApplicationContext is read further on this line, which
        // makes sure the context is set.
        MetricEvent metricEvent = getMetricsFactory()
                .createMetricEvent("MobileWeblabAndroidClient",
                                   mApplicationContext.getPackageName() + ":" + weblabClientIdentifier);
        return new MobileWeblabMetric(metricEvent);
    }

    /**
     * Record a mobile weblab metric.
     * @param mobileWeblabMetric the metric which want to be recorded
     */
    public static void recordMobileWeblabMetric(final IMobileWeblabMetric mobileWeblabMetric) {
        if (mobileWeblabMetric == null) {
            throw new IllegalArgumentException("mobileWeblabMetric cannot be null");
        }
        // The cast only works when getMetric returns a MetricEvent.
        getMetricsFactory().record((MetricEvent) mobileWeblabMetric.getMetric());
    }

    /**
     * Record a mobile weblab metric with high priority and non-anonymous channel.
     * @param mobileWeblabMetric the metric which want to be recorded
     */
    public static void recordHighPriorityMobileWeblabMetric(final IMobileWeblabMetric mobileWeblabMetric) {
        if (mobileWeblabMetric == null) {
            throw new IllegalArgumentException("mobileWeblabMetric cannot be null");
        }
        getMetricsFactory().record((MetricEvent) mobileWeblabMetric.getMetric(), Priority.HIGH, Channel.NON_ANONYMOUS);
    }

    /**
     * This is not synchronized, so two threads may both set the context. Both get the same value
     * from the holder.
     */
    private static MetricsFactory getMetricsFactory() {
        if (mApplicationContext == null) {
            mApplicationContext = ApplicationContextHolder.getApplicationContext();
        }
        return AndroidMetricsFactoryImpl.getInstance(mApplicationContext);
    }

    private static synchronized PeriodicMetricReporter getPeriodicMetricReporter(final String weblabClientIdentifier) {
        if (mApplicationContext == null) {
            mApplicationContext = ApplicationContextHolder.getApplicationContext();
        }
        // Only one reporter is ever made. Its event name uses the client identifier from the first
        // call, and later identifiers do not change it.
        if (mPeriodicMetricReporter == null) {
            mPeriodicMetricReporter = new PeriodicMetricReporterImpl(getMetricsFactory(),
                                                                     "MobileWeblabAndroidClient",
                                                                     mApplicationContext.getPackageName() + ":" +
                                                                     weblabClientIdentifier);
            // From here on, tracked events are sent every 5 seconds without any further calls.
            mPeriodicMetricReporter.startRecordingPeriodically(5L, TimeUnit.SECONDS);
        }
        return mPeriodicMetricReporter;
    }
}
