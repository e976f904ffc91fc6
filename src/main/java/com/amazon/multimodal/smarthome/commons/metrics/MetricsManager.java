/*
 * Static helpers that send counters and timers to the metrics library. Each call fetches a
 * MetricsFactory from the Context, creates an event, attaches a counter or a timer and optional
 * UsageInfo, then records the event through the same factory. Every method catches all exceptions
 * and logs them, so metric failures never reach callers. Any null factory or null event aborts the
 * call silently. Timers are used in order: startTimer returns a TimerMetric, addTime can add
 * durations to it, and stopTimer stops it and records it.
 */
package com.amazon.multimodal.smarthome.commons.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.common.ClickStreamMetricsEvent;
import com.amazon.client.metrics.common.MetricEvent;
import com.amazon.client.metrics.common.MetricsFactory;
import com.amazon.client.metrics.common.clickstream.UsageInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to help record metrics using clickstream library
 */
public class MetricsManager {

    private static final String TAG = MetricsManager.class.getSimpleName();

    /**
     * The factory is looked up again on every call rather than cached. A null factory is logged
     * here and then again by each caller, which returns without recording.
     */
    private static MetricsFactory getMetricsFactory(Context context) {

        MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        if (metricsFactory == null) {
            Log.e(TAG, "getMetricsFactory: Could not initialize metrics");
        }

        return metricsFactory;

    }

    /**
     * Records a view count metric.
     * A view happens when the smart home cards come on screen
     * @param context
     * @param metricsPackageName: Name of the package where the view occurred
     * @param metricsProgramName: Name of the program in which the view occurred
     * @param sourceName
     */
    public static void recordViewCountMetric(Context context, String metricsPackageName,
                                             String metricsProgramName, String sourceName) {

        // Every recording step is wrapped, so an exception thrown by the metrics library is only
        // logged with its message and the method returns normally.
        try {
            MetricsFactory metricsFactory = getMetricsFactory(context);
            // The view counter name is passed to UsageInfo as well as used for the counter below,
            // so the usage record and the counter carry the same metric name.
            UsageInfo usageInfo = new UsageInfo(sourceName, MetricsConstant.VIEWCOUNT_COUNTER_NAME, metricsPackageName, metricsProgramName);


            if (metricsFactory == null) {
                Log.e(TAG, "recordViewCountMetric: Couldn't get metrics service, metrics will not be recorded");
                return;
            }

            ClickStreamMetricsEvent metricEvent = metricsFactory.createClickStreamMetricEvent(metricsProgramName, sourceName);

            if (metricEvent == null) {
                Log.e(TAG, "recordViewCountMetric: Couldn't create metrics event, metrics will not be recorded");
                return;
            }

            metricEvent.setUsageInfo(usageInfo);
            // Each call creates and records its own event with a count of 1, so three views
            // produce three recorded events, each counting 1.
            metricEvent.addCounter(MetricsConstant.VIEWCOUNT_COUNTER_NAME, 1d);

            //Record Metric for ViewCount
            metricsFactory.record(metricEvent);


        } catch (Exception ex) {
            Log.e(TAG, "recordViewCountMetric: Exception occured while recording metrics." + ex.getMessage());
        }

    }

    /**
     Will record a count metric given the metric name and
     * usageinfo subPage type
     * @param context
     * @param metricsPackageName: Name of the package metric is associated with
     * @param metricsProgramName: Name of program metric is associated with
     * @param counterName
     * @param subpageType
     */
    public static void recordCountMetric(Context context, String metricsPackageName, String metricsProgramName,
                                         String counterName, String subpageType)
    {
        try
        {
            MetricsFactory metricsFactory = getMetricsFactory(context);
            // The layout matches recordViewCountMetric, but the counter name comes from the
            // caller, and subpageType serves both as UsageInfo's first argument and as the event
            // name.
            UsageInfo usageInfo = new UsageInfo(subpageType, counterName, metricsPackageName, metricsProgramName);
            if (metricsFactory == null) {
                Log.e(TAG, "recordCountMetric: Couldn't get metrics service, metrics will not be recorded");
                return;
            }

            ClickStreamMetricsEvent metricEvent = metricsFactory.createClickStreamMetricEvent(metricsProgramName, subpageType);

            if (metricEvent == null) {
                Log.e(TAG, "recordCountMetric: Couldn't create metrics event, metrics will not be recorded");
                return;
            }

            metricEvent.setUsageInfo(usageInfo);
            metricEvent.addCounter(counterName, 1d);

            //Record Metric for counter specified and Subpage
            metricsFactory.record(metricEvent);


        } catch (Exception ex) {
            Log.e(TAG, "recordCountMetric: Exception occured while recording metrics." + ex.getMessage());
        }
    }

    /**
     * Unlike the other counter methods, this one takes a ready-made UsageInfo and never takes a
     * package name. When usageInfo is null, the event is recorded with only the counter.
     */
    public static void recordCounter(Context context, String programName, String eventName, String counterName,
                                     UsageInfo usageInfo) {
        try {
            MetricsFactory metricsFactory = getMetricsFactory(context);

            if (metricsFactory == null) {
                Log.e(TAG, "recordCounter: Couldn't get metrics service, metrics will not be recorded");
                return;
            }

            ClickStreamMetricsEvent clickStreamMetricsEvent = metricsFactory.createClickStreamMetricEvent(programName, eventName);

            if (clickStreamMetricsEvent == null) {
                Log.e(TAG, "recordCounter: Couldn't create metrics event, metrics will not be recorded");
                return;
            }

            clickStreamMetricsEvent.addCounter(counterName, 1d);
            if (usageInfo != null) {
                clickStreamMetricsEvent.setUsageInfo(usageInfo);
            }

            // Generate the Report
            metricsFactory.record(clickStreamMetricsEvent);
        } catch (Exception ex) {
            Log.e(TAG, "recordCounter: Exception occured while recording metrics." + ex.getMessage());
        }

    }

    /**
     Will record a change action metric given the metric name , subpage type
     * @param context
     * @param packageName: Name of the package metric is associated with
     * @param programName: Name of the program metric is associated with
     * @param eventName
     * @param counterName
     * @param fromCloud
     */
    public static void recordChangeMetric(Context context, String packageName, String programName, String eventName, String counterName, boolean fromCloud)
    {
        try {

            MetricsFactory metricsFactory = getMetricsFactory(context);

            if (metricsFactory == null) {
                Log.e(TAG, "recordChangeMetric: Couldn't get metrics service, metrics will not be recorded");
                return;
            }

            // The metric name in UsageInfo is always ChangeAction, whatever counterName is. The
            // caller's counterName goes into the page action and the counter instead.
            UsageInfo usageInfo = new UsageInfo(eventName, MetricsConstant.CHANGE_ACTION_NAME, packageName, programName);
            // For example, with counterName "TurnOn" and fromCloud false, the sub-page type is
            // DeviceChange, the page action is TurnOn, and the counter TurnOn is 1.
            usageInfo.setSubPageType(fromCloud ? MetricsConstant.CHANGE_FROM_CLOUD : MetricsConstant.CHANGE_FROM_DEVICE);
            usageInfo.setPageAction(counterName);


            ClickStreamMetricsEvent metricEvent = metricsFactory.createClickStreamMetricEvent(programName, eventName);
            if (metricEvent == null) {
                Log.e(TAG, "recordChangeMetric: Couldn't create metrics event, metrics will not be recorded");
                return;
            }


            metricEvent.setUsageInfo(usageInfo);
            metricEvent.addCounter(counterName, 1d);

            // Generate the Report
            metricsFactory.record(metricEvent);

        } catch (Exception ex) {
            Log.e(TAG, "recordChangeMetric: Exception occured while recoding metrics." + ex.getMessage());
        }

    }

    /**
     * Will simply create a metric event and start the metrics timer
     * @param context
     * @param programName: Name of the program metric is associated with
     * @param eventName: Name of the source metric is associated with
     * @param timerName
     * @return the started timer, or null if it couldn't be started
     */
    public static TimerMetric startTimer(Context context, String programName, String eventName, String timerName) {

        // Every failure path returns null, so callers must expect a null TimerMetric. addTime
        // accepts null and only logs it.
        TimerMetric timerMetric = null;
        try {
            MetricsFactory metricsFactory = getMetricsFactory(context);

            if (metricsFactory == null) {
                Log.e(TAG, "startTimer: Couldn't get metrics service, metrics will not be recorded");
                return timerMetric;
            }

            // A plain MetricEvent is used here, not a click-stream event. Nothing is recorded at
            // this point; the event is recorded only when stopTimer is called.
            MetricEvent metricEvent = metricsFactory.createMetricEvent(programName, eventName);

            if (metricEvent == null) {
                Log.e(TAG, "startTimer: Couldn't create metrics event, metrics will not be recorded");
                return timerMetric;
            }
            metricEvent.startTimer(timerName);
            // The timer name is kept with the event because addTime and stopTimer must address the
            // same named timer on this event.
            timerMetric = new TimerMetric(timerName, metricEvent);

        } catch (Exception ex) {
            Log.e(TAG, "startTimer: Exception " +ex.getMessage());
        }
        return timerMetric;
    }

    /**
     * Adds the given duration to the timer.
     * @param timerMetric
     * @param duration
     */
    public static void addTime(TimerMetric timerMetric, double duration) {
        try {
            // This method never records anything. It only adds the duration to the named timer on
            // the event, which keeps it until stopTimer records that event.
            if (timerMetric == null || timerMetric.getMetricEvent() == null) {
                Log.e(TAG, "addTime: Null metric event ");
                return;
            }

            // StringUtils.isEmpty is true for both null and "", so either one skips the update.
            if (StringUtils.isEmpty(timerMetric.getName())) {
                Log.e(TAG, "addTime: Metric name is null or empty");
                return;
            }

            MetricEvent metricEvent = timerMetric.getMetricEvent();
            metricEvent.addTimer(timerMetric.getName(), duration);

        } catch (Exception ex) {
            Log.e(TAG, "addTime: Exception " +ex.getMessage());
        }
    }

    /**
     * The named timer is stopped before the event is recorded. A null timerMetric throws inside
     * the try block and is only logged.
     */
    public static void stopTimer(Context context,TimerMetric timerMetric) {
        try {

            // The factory is fetched before the timer is touched, so if no factory is available
            // the timer is left running and nothing is recorded.
            MetricsFactory metricsFactory = getMetricsFactory(context);

            if (metricsFactory == null) {
                Log.e(TAG, "stopTimer: Couldn't get metrics service, metrics will not be recorded");
                return;
            }

            MetricEvent metricEvent = timerMetric.getMetricEvent();
            // A TimerMetric without an event returns here silently, unlike the other failure
            // paths, which log.
            if (metricEvent == null) {
                return;
            }
            metricEvent.stopTimer(timerMetric.getName());
            metricsFactory.record(metricEvent);
        } catch (Exception ex) {
            Log.e(TAG, "stopTimer: Exception " + ex.getMessage());
        }
    }
}
