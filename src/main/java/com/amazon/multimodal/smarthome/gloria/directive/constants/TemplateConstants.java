/*
 * Holds the file names of the JSON templates bundled for smart home screens. These cover the SIP
 * list, dual and single-setpoint thermostats, and the stateful (v3) and stateless (v2) detail
 * views.
 */
package com.amazon.multimodal.smarthome.gloria.directive.constants;

/**
 * This constants class holds templates which are hardcoded for SmartHome.
 * */

public class TemplateConstants {
    public static final String TEMPLATE_SIP_DASH = "sip_list_template.json";
    public static final String TEMPLATE_DUAL_THERMOSTAT = "dual_thermostat_template.json";
    public static final String TEMPLATE_STATEFULL_DETAIL = "smarthome_v3_template.json";
    public static final String TEMPLATE_STATELESS_DETAIL = "smarthome_v2_template.json";
    public static final String TEMPLATE_THERMOSTAT = "smarthome_single_setpoint_thermostat_template.json";
}
