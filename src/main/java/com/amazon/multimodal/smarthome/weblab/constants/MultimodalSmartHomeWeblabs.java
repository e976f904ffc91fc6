/*
 * Weblab name strings that WeblabUtil.init registers with WeblabManager. Callers pass the same
 * values to GET_WEBLAB_TREATMENT or IS_WEBLAB_ENABLED, where they are used verbatim as lookup
 * keys.
 */
package com.amazon.multimodal.smarthome.weblab.constants;

public class MultimodalSmartHomeWeblabs {
    // SmartHome Weblabs
    public static final String MULTIMODAL_SMARTHOME_DASHBOARD_MULTIPLE_CAMERA_HINT = "DEVICE_MULTIMODAL_SMARTHOME_DASHBOARD_MULTIPLE_CAMERAS_HINT_SUPPORT_237807";
    public static final String MULTIMODAL_SMARTHOME_SHOW_DASHBOARD_HINT = "DEVICE_MULTIMODAL_SMARTHOME_SHOW_DASHBOARD_HINT_248540";
    public static final String MULTIMODAL_SMARTHOME_OVEN_SUPPORT = "SMARTHOME_DEVICE_DASHBOARD_OVEN_SUPPORT_256686";
    public static final String MULTIMODAL_SMARTHOME_SHOW_MY_OVEN_HINT = "SMARTHOME_DEVICE_SHOW_ME_MY_OVEN_HINT_259715";
}
