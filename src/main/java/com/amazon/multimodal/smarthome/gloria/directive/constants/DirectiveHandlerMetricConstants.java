/*
 * Holds the string names used when recording directive handler metrics. These are category names,
 * names for individual dashboard hints (show dashboard, discover devices, single or multiple
 * cameras), and the program and package identifiers. The class has constants only and no
 * behaviour, so renaming a value changes the names that metrics are recorded under.
 */
package com.amazon.multimodal.smarthome.gloria.directive.constants;

public class DirectiveHandlerMetricConstants {

	public static final String METRIC_CATEGORY_DASHBOARD = "SmartHomeDashboard";
	public static final String METRIC_CATEGORY_DASHBOARD_HINTS = "SmartHomeDashboardHints";
	public static final String METRIC_DASHBOARD_SHOW_DASHBOARD_HINT = "SmartHomeDashboardHint_ShowDashboard";
	public static final String METRIC_DASHBOARD_DISCOVER_DEVICES_HINT = "SmartHomeDashboardHint_DiscoverDevices";

	public static final String METRIC_DASHBOARD_MULTIPLE_CAMERA_HINT = "SmartHomeDashboardHint_MultipleCameras";
    public static final String METRIC_DASHBOARD_SINGLE_CAMERA_HINT = "SmartHomeDashboardHint_SingleCamera";

	public static final String METRIC_PROGRAM_NAME = "MultimodalSmartHome";
	public static final String METRIC_PACKAGE_NAME = "com.amazon.multimodal.smarthome";
	public static final String METRIC_CATEGORY_DIRECTIVEHANDLER_PACKAGE_NAME = "MultimodalSmartHomeDirectiveHandler";
	public static final String METRIC_CATEGORY_DIRECTIVEHANDLER_FORM_DIRECTIVE = "DirectiveHandlerFormDirective";
	public static final String METRIC_CATEGORY_LATENCY = "Latency";
}
