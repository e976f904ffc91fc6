/*
 * Metric names for this module: a package and program name, one base name per operation, and
 * separator and suffix pieces that combine with the base names.
 */
package com.amazon.multimodal.smarthome.capabilities.constants;

/**
 * This class holds the constants for the Metrics Interface
 */
public class MetricsConstant {
    /**
     * Distinct from the program name, which the registration class passes when starting its
     * proactive discovery timer.
     */
    public static final String METRIC_PACKAGE_NAME = "com.amazon.gloria.smarthome";
    public static final String METRIC_PROGRAM_NAME = "MultiModalSmartHome";

    public static final String METRIC_DWCS_PERFORM_DISCOVERY = "DWCSPerformDiscovery";
    public static final String METRIC_DWCS_LIST_GROUPS = "DWCSListGroups";
    public static final String METRIC_DWCS_GET_STATE = "DWCSSmartHomeGetState";
    public static final String METRIC_DWCS_CREATE_ALIAS = "DWCSCreateAlias";
    public static final String METRIC_DWCS_SET_THERMOSTAT_TEMP = "DWCSSetThermostatTemp";
    public static final String METRIC_DWCS_SET_THERMOSTAT_MODE = "DWCSSetThermostatMode";
    public static final String METRIC_DWCS_FIND_SCANNED_ITEM = "DWCSFindScannedItem";
    public static final String METRIC_DWCS_UPDATE_ALIAS = "DWCSUpdateAlias";
    public static final String METRIC_DWCS_EXECUTE_ROUTINE = "DWCSExecuteRoutine";
    public static final String METRIC_DWCS_LIST_ROUTINES = "DWCSListRoutines";
    public static final String METRIC_DWCS_LIST_FEATURED_ROUTINES = "DWCSListFeaturedRoutines";
    public static final String METRIC_DWCS_UPDATE_ROUTINE_STATUS = "DWCSUpdateRoutineStatus";
    public static final String METRIC_DWCS_CREATE_FEATURE_ROUTINE = "DWCSCreateFeatureRoutine";
    public static final String METRIC_DWCS_SET_INTENSITY_STATE = "DWCSIntensityState";
    public static final String METRIC_DWCS_SET_CUSTOM_APPLIANCE_TYPE = "DWCSSetCustomApplianceType";
    public static final String METRIC_DWCS_BULB_POWER_STATE = "DWCSBulbPowerState";
    public static final String METRIC_DWCS_GROUP_POWER_STATE = "DWCSGroupPowerState";
    public static final String METRIC_DWCS_LIST_DEVICES = "DWCSListDevices";
    public static final String METRIC_DWCS_CREATE_GROUP = "DWCSCreateGroup";
    public static final String METRIC_DWCS_UPDATE_GROUP = "DWCSUpdateGroup";

    /**
     * The registration class uses this name for its network timer and for its count, success and
     * failure metrics.
     */
    public static final String METRIC_SONARCLOUD_PROACTIVE_DISCOVERY = "SonarCloudProactiveDiscovery";
    public static final String METRIC_SONARCLOUD_RESPONSE_EVENT = "SonarCloudResponseEvent";

    // SHFES Metrics
    public static final String METRIC_SHFES_COOK_FOOD_ITEM = "SHFESCookFoodItem";

    // Metric suffixes
    public static final String METRIC_SEPARATOR = "_";
    /**
     * A base name, the separator and a suffix joined in that order give names such as
     * SonarCloudProactiveDiscovery_Count, the form the registration class's comments refer to.
     */
    public static final String METRIC_SUFFIX_COUNT = "Count";
    public static final String METRIC_SUFFIX_SUCCESS = "Success";
    public static final String METRIC_SUFFIX_FAILED = "Failed";

}
