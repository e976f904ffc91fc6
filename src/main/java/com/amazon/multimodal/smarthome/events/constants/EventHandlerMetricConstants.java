/*
 * String constants naming the metric program, categories and subcategories that the event handler
 * reports. The values are the literal names that get emitted, so changing a value changes what
 * callers record, while changing a constant's name breaks only the Java references. They are
 * grouped by the kind of event, action, dashboard, voice, SIP, activity and latency metric they
 * describe.
 */
package com.amazon.multimodal.smarthome.events.constants;

public class EventHandlerMetricConstants {

    /**
     * A two-slot format joined by an underscore, for example
     * String.format(METRIC_PROGRAM_NAME_WITH_VERSION_FORMAT, METRIC_PROGRAM_NAME, "2") gives
     * "MultimodalSmartHome_2".
     */
    public static final String METRIC_PROGRAM_NAME_WITH_VERSION_FORMAT = "%s_%s";

    // PackageNameConstants
    public static final String METRIC_CATEGORY_EVENTHANDLER_PACKAGE_NAME = "MultimodalSmartHomeEventHandler";

    // Event Metric Constants
    public static final String METRIC_CATEGORY_STATEFUL_DEVICE = "Stateful";
    public static final String METRIC_CATEGORY_STATELESS_DEVICE = "Stateless";
    public static final String METRIC_CATEGORY_GLOBAL = "Global";
    public static final String METRIC_CATEGORY_GROUP = "Group";
    // Action Metric Constants
    public static final String METRIC_CATEGORY_ON_ACTION = "On";
    public static final String METRIC_CATEGORY_OFF_ACTION = "Off";
    public static final String METRIC_CATEGORY_SET_INTENSITY_ACTION = "SetIntensity";
    public static final String METRIC_CATEGORY_SET_TEMPERATURE_ACTION = "SetTemperature";
    public static final String METRIC_CATEGORY_POWER_TOGGLE = "PowerToggle";
    /**
     * The value is emitted exactly as spelled, so callers that match on this category must use the
     * same string.
     */
    public static final String METRIC_CATEGORY_DASHBOARD = "SmarthHomeDashboard";
    public static final String METRIC_CATEGORY_DASHBOARD_DETAIL = "SmartHomeDashboardDetail";
    /**
     * The cache-miss and cache-hit categories form a pair, and one or the other names each
     * dashboard launch outcome.
     */
    public static final String METRIC_CATEGORY_DASHBOARD_LAUNCH_CACHE_MISS = "DashboardLaunchCacheMiss";
    public static final String METRIC_CATEGORY_DASHBOARD_LAUNCH_CACHE_HIT = "DashboardLaunchCacheHit";


    // COR Developer Metric Constants
    public static final String METRIC_CATEGORY_VIEW_DETAIL_ACTION = "ViewDetail";

    /**
     * The error variant differs from the success category only by its "Error" suffix, so both can
     * be told apart under one prefix.
     */
    public static final String METRIC_CATEGORY_VOICE_COMMAND_ON_ACTIVE_DASHBOARD = "VoiceCommandOnActiveDashboard";
    public static final String METRIC_CATEGORY_VOICE_COMMAND_ON_ACTIVE_DASHBOARD_ERROR = "VoiceCommandOnActiveDashboardError";

    // SIP Metric Categories
    public static final String METRIC_CATEGORY_SHOW_DEVICES = "ShowDevices";
    public static final String METRIC_CATEGORY_SHOW_GROUPS = "ShowGroups";
    public static final String METRIC_CATEGORY_CAMERA = "Camera";
    public static final String METRIC_CATEGORY_THERMOSTAT = "Thermostat";

    // Activity Metric Categories
    public static final String METRIC_CATEGORY_SYSUI = "Sysui";
    public static final String METRIC_CATEGORY_USER_CLICK = "UserClick";
    /**
     * The subcategories ShowMode and TabletMode are values paired with a category, not categories
     * on their own.
     */
    public static final String METRIC_SUBCATEGORY_SHOW_MODE = "ShowMode";
    public static final String METRIC_SUBCATEGORY_TABLET_MODE = "TabletMode";

    //Event handler metric constants
    public static final String METRIC_CATEGORY_LATENCY = "Latency";
    public static final String METRIC_CATEGORY_FETCH_DEVICES_STATE_EVENT = "FetchDeviceStateEvent";
    public static final String METRIC_CATEGORY_UPDATE_USAGE_EVENT = "UsageUpdateEvent";

    // Metric Program Name Constants
    public static final String METRIC_PROGRAM_NAME = "MultimodalSmartHome";
    // Metric Annotation Constants
    public static final String METRIC_PACKAGE_NAME = "SH_EH_PkgName";
}
