/*
 * Collects the string keys that identify SmartHome operations, loosely grouped into naming,
 * discovery and listing, device and group state changes, groups, routines and appliance-specific
 * actions. Every value is distinct, so a value picks out exactly one constant.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * Class to declare all the smartHome devices operations which can be performed
 */
public class DeviceSmartHomeControllerOperations {

    public static final String OP_SET_TYPE = "set_type";
    public static final String OP_ALIAS = "alias";

    public static final String OP_DISCOVERY = "discovery";
    public static final String OP_PROACTIVE_DISCOVERY = "proactive_discovery";
    /**
     * Values don't always follow the constant names: OP_LIST_ALL_DEVICES is "list_all" and
     * OP_LIST_DISCOVERED_ALL_DEVICES is "list_all_discovered". Search by value, not by name, when
     * tracing an operation string.
     */
    public static final String OP_LIST_ALL_DEVICES = "list_all";
    public static final String OP_LIST_ALL_BULBS = "list_bulbs";
    public static final String OP_LIST_DISCOVERED_ALL_DEVICES = "list_all_discovered";
    public static final String OP_DEVICE_STATE_CHANGE = "device_state_change";
    public static final String OP_DEVICE_POWER_STATE_CHANGE = "device_power_state_change";
    public static final String OP_DEVICE_INTENSITY_STATE_CHANGE = "device_intensity_state_change";
    public static final String OP_GROUP_STATE_CHANGE = "group_state_change";
    public static final String OP_GROUP_POWER_STATE_CHANGE = "group_power_state_change";
    public static final String OP_LIST_GROUPS = "list_groups";
    public static final String OP_CREATE_GROUP = "create_group";
    public static final String OP_UPDATE_GROUP = "update_group";
    /**
     * Here the verb comes last: "device_state_get".
     */
    public static final String OP_GET_DEVICE_STATE = "device_state_get";
    /**
     * This value is plural, "create_recommended_routines", and OP_EXECUTE_ROUTINES below is
     * "executing_routines".
     */
    public static final String OP_CREATE_RECOMMENDED_ROUTINE = "create_recommended_routines";
    public static final String OP_LIST_ROUTINES = "list_routines";
    public static final String OP_EXECUTE_ROUTINES = "executing_routines";
    public static final String OP_UPDATE_USAGE = "update_usage";
    public static final String OP_FIND_SCANNED_ITEM = "find_scanned_item";
    public static final String OP_VIEW_CAMERA = "view_camera";
    public static final String OP_SET_COOK_ITEM = "set_cook_item";
    public static final String OP_SET_THERMOSTAT_MODE = "set_thermostat_mode";
    public static final String OP_SET_THERMOSTAT_TEMPERATURE = "set_thermostat_temperature";
    public static final String OP_UPDATE_ROUTINE_STATUS = "update_routine_status";
    public static final String OP_LIST_FEATURED_ROUTINES = "list_featured_routines";
}
