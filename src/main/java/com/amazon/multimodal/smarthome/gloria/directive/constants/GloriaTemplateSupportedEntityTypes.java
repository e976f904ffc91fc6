/*
 * Lists the entity type strings that have templates, all lowercase with underscores. Thermostats
 * are split into dual and unsupported kinds, and power entities into stateful and stateless ones.
 */
package com.amazon.multimodal.smarthome.gloria.directive.constants;

/**
 * This constants class holds gloria entity types which are supported by
 * templates.
 */

public class GloriaTemplateSupportedEntityTypes {

    public static final String OVEN = "oven";

    public static final String THUMBNAIL_CAMERA = "thumbnail_camera";

    public static final String DUAL_THERMOSTAT = "dual_thermostat";

    public static final String UNSUPPORTED_THERMOSTAT = "unsupported_thermostat";

    public static final String STATEFUL_POWER_ENTITY = "stateful_power_entity";

    public static final String STATELESS_POWER_ENTITY = "stateless_power_entity";
}
