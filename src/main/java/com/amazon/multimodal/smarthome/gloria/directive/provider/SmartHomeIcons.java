/*
 * Holds the drawable and attribute reference strings that smart home templates name for icons,
 * backgrounds, buttons and slider parts. Every value is a '@Namespace.type.name' string from the
 * Gloria, Fluid or SmartHome namespaces, so nothing is loaded or checked here. Many device icons
 * come in 36dp, 48dp and 72dp variants plus an ON variant, and a caller picks the constant that
 * matches the size and state it draws.
 */
package com.amazon.multimodal.smarthome.gloria.directive.provider;

public class SmartHomeIcons {

    /**
     * Only this, F_IC_SMART_GROUP and the two SIP_ constants are declared final; the other fields
     * are plain static strings that any class can reassign, and a reassignment changes the value
     * every later reader sees.
     */
    public static final String F_IC_POWER = "@Gloria.drawable.f_ic_power";
    public static String F_IC_SMART_APPLIANCE = "@Gloria.drawable.f_ic_smart_appliance";
    public static String F_IC_SMART_LIGHT = "@Gloria.drawable.f_ic_smart_light";
    /**
     * Size variants repeat the base name with a 36dp, 48dp or 72dp suffix, and that suffix is part
     * of the referenced drawable name.
     */
    public static String F_IC_SMART_LIGHT_36dp = "@Gloria.drawable.f_ic_smart_light_36dp";
    public static String F_IC_SMART_LIGHT_48dp = "@Gloria.drawable.f_ic_smart_light_48dp";
    public static String F_IC_SMART_LIGHT_72dp = "@Gloria.drawable.f_ic_smart_light_72dp";
    /**
     * ON variants insert 'on' before the size, which gives a separate drawable for the on state at
     * each size.
     */
    public static String F_IC_SMART_LIGHT_ON_36dp = "@Gloria.drawable.f_ic_smart_light_on_36dp";
    public static String F_IC_SMART_LIGHT_ON_48dp = "@Gloria.drawable.f_ic_smart_light_on_48dp";
    public static String F_IC_SMART_LIGHT_ON_72dp = "@Gloria.drawable.f_ic_smart_light_on_72dp";
    public static String F_IC_SMART_PLUG = "@Gloria.drawable.f_ic_smart_plug";
    public static String F_IC_SMART_PLUG_36dp = "@Gloria.drawable.f_ic_smart_plug_36dp";
    public static String F_IC_SMART_PLUG_48dp = "@Gloria.drawable.f_ic_smart_plug_48dp";
    public static String F_IC_SMART_PLUG_72dp = "@Gloria.drawable.f_ic_smart_plug_72dp";
    public static String F_IC_SMART_PLUG_ON_36dp = "@Gloria.drawable.f_ic_smart_plug_on_36dp";
    public static String F_IC_SMART_PLUG_ON_48dp = "@Gloria.drawable.f_ic_smart_plug_on_48dp";
    public static String F_IC_SMART_PLUG_ON_72dp = "@Gloria.drawable.f_ic_smart_plug_on_72dp";
    public static final String F_IC_SMART_GROUP = "@Gloria.drawable.f_ic_smart_group";
    public static String F_IC_SMART_SWITCH = "@Gloria.drawable.f_ic_smart_switch";
    public static String F_IC_SMART_SWITCH_36dp = "@Gloria.drawable.f_ic_smart_switch_36dp";
    public static String F_IC_SMART_SWITCH_48dp = "@Gloria.drawable.f_ic_smart_switch_48dp";
    public static String F_IC_SMART_SWITCH_72dp = "@Gloria.drawable.f_ic_smart_switch_72dp";
    /**
     * Lock icons have only 48dp and 72dp sizes, each in a plain, ON and OFF form.
     */
    public static String F_IC_SMART_LOCK_48dp = "@Gloria.drawable.f_ic_smart_lock_48dp";
    public static String F_IC_SMART_LOCK_72dp = "@Gloria.drawable.f_ic_smart_lock_72dp";
    public static String F_IC_SMART_LOCK_ON_48dp = "@Gloria.drawable.f_ic_smart_lock_on_48dp";
    public static String F_IC_SMART_LOCK_ON_72dp = "@Gloria.drawable.f_ic_smart_lock_on_72dp";
    public static String F_IC_SMART_LOCK_OFF_48dp = "@Gloria.drawable.f_ic_smart_lock_off_48dp";
    public static String F_IC_SMART_LOCK_OFF_72dp = "@Gloria.drawable.f_ic_smart_lock_off_72dp";
    public static String F_IC_SMART_SWITCH_ON_36dp = "@Gloria.drawable.f_ic_smart_switch_on_36dp";
    public static String F_IC_SMART_SWITCH_ON_48dp = "@Gloria.drawable.f_ic_smart_switch_on_48dp";
    public static String F_IC_SMART_SWITCH_ON_72dp = "@Gloria.drawable.f_ic_smart_switch_on_72dp";

    /**
     * Brightness and voltage icons follow the same three-size naming.
     */
    public static String F_IC_BRIGHTNESS_HIGH_36dp = "@Gloria.drawable.f_ic_brightness_high_36dp";
    public static String F_IC_BRIGHTNESS_HIGH_48dp = "@Gloria.drawable.f_ic_brightness_high_48dp";
    public static String F_IC_BRIGHTNESS_HIGH_72dp = "@Gloria.drawable.f_ic_brightness_high_72dp";
    public static String F_IC_VOLTAGE_36dp = "@Gloria.drawable.f_ic_voltage_36dp";
    public static String F_IC_VOLTAGE_48dp = "@Gloria.drawable.f_ic_voltage_48dp";
    public static String F_IC_VOLTAGE_72dp = "@Gloria.drawable.f_ic_voltage_72dp";
    public static String F_IC_SMART_CAMERA = "@Gloria.drawable.f_ic_smart_camera";
    /**
     * Unlike its neighbours, this constant's name omits SMART, while the drawable it references is
     * f_ic_smart_camera_48dp.
     */
    public static String F_IC_CAMERA_48dp = "@Gloria.drawable.f_ic_smart_camera_48dp";

    public static String F_IC_WARNING_36dp = "@Gloria.drawable.f_ic_warning_36dp";
    public static String F_IC_WARNING_48dp = "@Gloria.drawable.f_ic_warning_48dp";
    public static String F_IC_WARNING_72dp = "@Gloria.drawable.f_ic_warning_72dp";
    /**
     * F_IC_BACKGROUND_V3 and F_IC_BACKGROUND_NO_INTENSITY_V3 hold the same Fluid drawable
     * reference, so both resolve to one background.
     */
    public static String F_IC_BACKGROUND_V3 = "@Fluid.drawable.bg_smart_home_background";

    public static String F_IC_BACKGROUND_NO_INTENSITY_V3 = "@Fluid.drawable.bg_smart_home_background";
    /**
     * From here on, the references use the SmartHome namespace instead of Gloria or Fluid.
     */
    public static String BACKGROUND_NORMAL = "@SmartHome.drawable.bg_sh_normal";
    public static String BACKGROUND_ERROR = "@SmartHome.drawable.bg_sh_error";

    public static String BACKGROUND_SLIDER01 = "@SmartHome.drawable.bg_sh_slider01";
    public static String BACKGROUND_SLIDER02 = "@SmartHome.drawable.bg_sh_slider02";
    public static String BACKGROUND_OVERLAY01 = "@SmartHome.drawable.bg_sh_overlay01";
    public static String BACKGROUND_OVERLAY02 = "@SmartHome.drawable.bg_sh_overlay02";
    /**
     * The _KNIGHT backgrounds point at bg_smart_home_default and bg_smart_home_error, which are
     * different drawables from BACKGROUND_NORMAL and BACKGROUND_ERROR.
     */
    public static String BACKGROUND_DEFAULT_KNIGHT = "@SmartHome.drawable.bg_smart_home_default";
    public static String BACKGROUND_ERROR_KNIGHT = "@SmartHome.drawable.bg_smart_home_error";
    /**
     * Button and slider-thumb constants name one drawable per visual state, such as active,
     * normal, error or selected.
     */
    public static String BUTTON_DEFAULT_ACTIVE = "@SmartHome.drawable.btn_sh_default_active";
    public static String BUTTON_DEFAULT_NORMAL = "@SmartHome.drawable.btn_sh_default_normal";
    public static String BUTTON_DIAL_ACTIVE = "@SmartHome.drawable.btn_sh_dial_active";
    public static String BUTTON_DIAL_ERROR = "@SmartHome.drawable.btn_sh_dial_error";
    public static String BUTTON_DIAL_NORMAL = "@SmartHome.drawable.btn_sh_dial_normal";
    public static String IMAGE_DIAL_NORMAL = "@SmartHome.drawable.img_sh_dial_value";
    public static String IMAGE_SLIDER_THUMB_ACTIVE = "@SmartHome.drawable.img_sh_slider_thumb_active";
    public static String IMAGE_SLIDER_THUMB_ARROW = "@SmartHome.drawable.img_sh_slider_thumb_arrow";
    public static String IMAGE_SLIDER_THUMB_NOTCH = "@SmartHome.drawable.img_sh_slider_thumb_notch";
    public static String IMAGE_SLIDER_THUMB_SELECTED = "@SmartHome.drawable.img_sh_slider_thumb_selected";
    public static String IMAGE_SLIDER_THUMB_TARGET = "@SmartHome.drawable.img_sh_slider_thumb_target";

    public static String F_IC_SMART_THERMOSTAT = "@Gloria.drawable.f_ic_smart_thermostat";

    public static final String SIP_BACKGROUND_GROUP_LIST_CARD = "@Gloria.attr.f_colorSpeechBackgroundCommsCalling";
    public static final String SIP_BACKGROUND_DEVICE_LIST_CARD = "@Gloria.attr.f_colorSpeechBackgroundCommsContacts";
}
