/*
 * Routes event-handler metrics through the shared MetricsUtils helpers under one fixed program
 * name. Count metrics also carry a fixed package-name key, and timer metrics are handed back to
 * the caller. The versioned program name joins that name with the installed version.
 */
package com.amazon.multimodal.smarthome.events.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.commons.utils.VersionInfo;

public class EventHandlerMetricUtils {

    public static void publishCountMetric(Context context, String metricSource, String... metricMetadata) {
        MetricsUtils.publishCountMetric(context, "SH_EH_PkgName", "MultimodalSmartHome", metricSource, metricMetadata);
    }

    public static TimerMetric startTimerMetric(Context context, String metricSource, String... metricMetadata) {
        return MetricsUtils.startTimerMetric(context, "MultimodalSmartHome", metricSource, metricMetadata);
    }

    public static String getVersionedMetricProgramName(Context context) {
        final VersionInfo versionInfo = VersionInfo.getInstance(context);
        // For a version string v this yields MultimodalSmartHome_v, with v used exactly as
        // getVersion returns it.
        return String.format("%s_%s", "MultimodalSmartHome", versionInfo.getVersion());
    }
}
