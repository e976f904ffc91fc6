/*
 * Thin wrappers over MetricsUtils that fill in this module's fixed metric identifiers.
 */
package com.amazon.multimodal.smarthome.gloria.directive.utils;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

public class DirectiveHandlerMetricUtils {

    /**
     * Count metrics pass both the package string and the program name. startTimerMetric below
     * passes only the program name before the caller's sub-categories.
     */
    public static void publishCountMetric(Context context, String metricName, String... subCategories) {
        MetricsUtils.publishCountMetric(
                context,
                "com.amazon.multimodal.smarthome",
                "MultimodalSmartHome",
                metricName, subCategories);
    }

    public static TimerMetric startTimerMetric(Context context, String subCateogry, String... subCategories) {
        return MetricsUtils.startTimerMetric(
                context,
                "MultimodalSmartHome",
                subCateogry, subCategories);
    }

}
