package com.amazon.multimodal.smarthome.commons.utils;

import amazon.speech.nexusclient.event.BaseNexusEvent;

import android.content.Context;
import android.util.Log;

import com.amazon.multimodal.smarthome.commons.metrics.MetricsManager;
import com.amazon.multimodal.smarthome.commons.metrics.NexusMetricRecorder;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for publishing metrics
 */
public class MetricsUtils {
    private static final String TAG = MetricsUtils.class.getSimpleName();

    /**
     * Following formatter is used to get metrics properties
     */
    private static final String FRAMEWORK_SERVICE_METRICS_COUNT_FORMATTER = "%s_%s_%s";

    /**
     * Formats the metrics name
     */
    public static String getMetricsName(String domain,
                                        String applianceType,
                                        String action) {
        // Returns null, not an empty name, on any null argument; callers must check for it.
        if (domain == null || applianceType == null || action == null) {
            Log.e(TAG, "Invalid Arguments passed to get metrics name");
            return null;
        }

        // e.g. ("Light", "Bulb", "On") gives "Light_Bulb_On".
        return String.format(FRAMEWORK_SERVICE_METRICS_COUNT_FORMATTER,
                domain,
                applianceType,
                action);
    }

    /**
     * Publishes Metrics.
     */
    public static void publishViewCountMetrics(Context context,
                                               String metricsPackageName,
                                               String metricsProgramName,
                                               String metricsClass) {
        if (context == null
            || StringUtils.isBlank(metricsPackageName)
            || StringUtils.isBlank(metricsProgramName)
            || StringUtils.isEmpty(metricsClass)) {
            Log.e(TAG, "Invalid Arguments passed to publish metrics");
            return;
        }

        MetricsManager.recordViewCountMetric(context,
                metricsPackageName,
                metricsProgramName,
                metricsClass);
    }

    /**
     * Publishes Count Metrics.
     */
    public static void publishCountMetric(Context context,
                                           String metricsPackageName,
                                           String metricsProgramName,
                                           String metricsClass,
                                           String metricsMethod) {
        if (context == null
                || StringUtils.isBlank(metricsPackageName)
                || StringUtils.isBlank(metricsProgramName)
                || StringUtils.isBlank(metricsClass)
                || StringUtils.isBlank(metricsMethod)) {
            Log.e(TAG, "publishCountMetric: Invalid arguments");
            return;
        }

        MetricsManager.recordCountMetric(context,
                metricsPackageName,
                metricsProgramName,
                metricsClass,
                metricsMethod);
    }

    /**
     * Timer metrics is used in network flows
     */
    public static TimerMetric startNetworkTimerMetric(Context context,
                                 String metricsPackageName,
                                 String metricsMethod) {
        // Network timers always use this fixed source name, unlike startTimerMetric, which takes
        // it from the caller.
        final String NETWORK_CALL_DURATION_SOURCE_NAME = "NetworkCallDuration";
        TimerMetric timerMetric = null;
        if (context == null
                || StringUtils.isBlank(metricsPackageName)
                || StringUtils.isBlank(metricsMethod)) {
            Log.e(TAG, "startNetworkTimerMetric: Invalid arguments");
            // Returns null on invalid input; stopTimerMetric and addTime ignore a null timer and
            // only log it.
            return timerMetric;
        }

        timerMetric = MetricsManager.startTimer(context,
                metricsPackageName,
                NETWORK_CALL_DURATION_SOURCE_NAME,
                metricsMethod);

        return timerMetric;
    }

    /**
     * Stops the timer metric.
     */
    public static void stopTimerMetric(Context context, TimerMetric timerMetric) {
        if (context == null || timerMetric == null) {
            Log.e(TAG, "stopTimerMetric: Invalid arguments");
            return;
        }

        MetricsManager.stopTimer(context, timerMetric);
    }

    /**
     * Add time to previous timer metric
     */
    public static void addTime(TimerMetric timerMetric, double duration) {
        if (timerMetric == null) {
            Log.e(TAG, "addTime: null timer metric");
            return;
        }
        MetricsManager.addTime(timerMetric, duration);
    }

    /**
     * Publish count metric with input subcategories joined by "_"
     */
    public static void publishCountMetric(Context context,
                                          String metricsPackageName,
                                          String metricsProgramName,
                                          String parentCategory,
                                          String... subCategories) {
            // This overload checks none of its arguments and passes them straight through.
            MetricsManager.recordCountMetric(context,
                    metricsPackageName,
                    metricsProgramName,
                    parentCategory,
                    getCategoryName(subCategories));
    }

    /**
     * Starts the timer metric
     */
    public static TimerMetric startTimerMetric(Context context,
                                               String sourcePackageName,
                                               String sourceName,
                                               String metricsCategoryName) {
        TimerMetric timerMetric = null;
        // sourceName is not checked, unlike the package and category.
        if (context == null
                || StringUtils.isBlank(sourcePackageName)
                || StringUtils.isBlank(metricsCategoryName)) {
            Log.e(TAG, "startNetworkTimerMetric: Invalid arguments");
            return timerMetric;
        }

        timerMetric = MetricsManager.startTimer(context,
                sourcePackageName,
                sourceName,
                metricsCategoryName);

        return timerMetric;
    }

    /**
     * Starts the timer metric with metrics category name being divided into
     * several metrics subcategories, joined by "_".
     */
    public static TimerMetric startTimerMetric(Context context,
                                               String sourcePackageName,
                                               String sourceName,
                                               String... categories) {
        // Build the category
        String metricsCategoryName = getCategoryName(categories);
        return startTimerMetric(context, sourcePackageName, sourceName, metricsCategoryName);
    }

    private static String getCategoryName(String... subCategories) {
        String metricsCategoryName = StringUtils.EMPTY;
        // A null or empty array gives the empty string.
        if (subCategories == null || subCategories.length == 0) {
            return metricsCategoryName;
        }

        // Build the category
        metricsCategoryName = subCategories[0];
        for (int i = 1; i < subCategories.length; ++i) {
            // e.g. {"a", "b", "c"} gives "a_b_c"; a single element is returned unchanged.
            metricsCategoryName += "_" + subCategories[i];
        }
        return metricsCategoryName;
    }

    /**
     * Sends out a Nexus metric using the context and nexus event
     *
     * @param context     The context to be used for sending the metric
     * @param nexusEvent  The nexus event object to be used for sending the metric,
     *                    Note - Nexus Event is passed using generic argument as this can  be any Nexus
     *                    event from the Framework or Client and we don't want to couple Commons with
     *                    any of the specific nexus events sent from the caller
     *
     */
    public static void recordNexusMetric(Context context, BaseNexusEvent nexusEvent) {
        // A new recorder is built on every call.
        final NexusMetricRecorder nexusMetricRecorder = new NexusMetricRecorder(context);
        nexusMetricRecorder.recordEvent(nexusEvent);
    }
}
