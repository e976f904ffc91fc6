/*
 * Operation names that event contexts carry, used as keys for the providers' capability tables; a
 * string with no table entry is rejected as unsupported.
 */
package com.amazon.multimodal.smarthome.presenters.provider;

/**
 * List of Presentation operations
 */
public class SmartHomePresenterOps {
    public static final String FETCH_DEVICE_LIST = "fetch_device_list";
    public static final String FETCH_ENTITY_STATE = "fetch_entity_state";
    public static final String CHANGE_ENTITY_STATE_POWER = "change_entity_state_power";
    public static final String CHANGE_ENTITY_STATE_TEMPERATURE="change_entity_state_temperature";
    public static final String VIEW_CAMERA = "view_camera";
    public static final String FIND_FOOD_ITEM = "find_food_item";
    public static final String COOK_FOOD_ITEM = "cook_food_item";
    public static final String UPDATE_USAGE = "update_usage";
    // Dashboard Request
    public static final String SH_DASHBOARD_INTERACTIVITY = "sh_dashboard_interactivity";
    /**
     * Neither provider's table has an entry for this name or for the dashboard name above.
     */
    public static final String CHANGE_ENTITY_STATE_INTENSITY = "change_entity_state_intensity";
}
