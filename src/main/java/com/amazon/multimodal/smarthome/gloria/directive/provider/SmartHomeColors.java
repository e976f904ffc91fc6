/*
 * Shared color values for smart home templates: two literal hex colors plus icon tint, speech
 * background and transparent values, all plain strings that renderers pass into template data, as
 * the oven renderer does with F_COLOR_SPPECH_BACKGROUND_BLUE_600.
 */
package com.amazon.multimodal.smarthome.gloria.directive.provider;

public class SmartHomeColors {

    public static final String BACKGROUND_PLACEHOLDER_COLOR_GLOBAL = "#207FA8";

    public static final String BACKGROUND_PLACEHOLDER_COLOR_DEFAULT = "#2D526E";

    public static final String ICON_TINT_DEFAULT = "@Fluid.color.f_smart_home_icon_tint_default";
    public static final String ICON_TINT_BLUE = "@Fluid.color.f_smart_home_icon_tint_blue";
    public static final String ICON_TINT_TEAL = "@Fluid.color.f_smart_home_icon_tint_teal";
    public static final String ICON_TINT_PURPLE = "@Fluid.color.f_smart_home_icon_tint_purple";
    public static final String ICON_TINT_GREEN = "@Fluid.color.f_smart_home_icon_tint_green";

    public static String F_COLOR_SPPECH_BACKGROUND_ORANGE_300 = "@Fluid.color.f_color_speech_background_orange_300";
    public static String F_COLOR_SPPECH_BACKGROUND_BLUE_300 = "@Fluid.color.f_color_speech_background_blue_300";
    public static String F_COLOR_SPPECH_BACKGROUND_BLUE_600 = "@Fluid.color.f_color_speech_background_blue_600";

    public static String TRANSPARENT = "#00000000";
}
