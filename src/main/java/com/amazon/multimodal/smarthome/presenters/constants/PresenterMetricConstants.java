/*
 * String identifiers used for metrics: the program and package that own them, and the categories
 * that group dashboard, presenter-package and latency measurements.
 */
package com.amazon.multimodal.smarthome.presenters.constants;

public class PresenterMetricConstants {
    public static final String METRIC_CATEGORY_DASHBOARD = "SmartHomeDashboard";

    public static final String METRIC_PACKAGE_NAME = "com.amazon.multimodal.smarthome";

    public static final String METRIC_PROGRAM_NAME = "MultimodalSmartHome";

    public static final String METRIC_CATEGORY_PRESENTERS_PACKAGE_NAME = "MultimodalSmartHomePresenters";

    public static final String METRIC_CATEGORY_LATENCY = "Latency";
}
