/*
 * Maps each device icon constant to the drawable resource reference string that
 * GloriaTemplate.setIcon writes as a node's imageResource. Icons come in 36, 48 and 72 dp sizes,
 * with an ON variant for the light, plug and switch icons.
 */
package com.amazon.multimodal.gloria.provider;

/**
 * Icon Assets Fields
 */
public enum Icon {
    // ------------------- Smart Light -------------------
    F_IC_SMART_LIGHT_36dp("@Gloria.drawable.f_ic_smart_light_36dp"),
    F_IC_SMART_LIGHT_48dp("@Gloria.drawable.f_ic_smart_light_48dp"),
    F_IC_SMART_LIGHT_72dp("@Gloria.drawable.f_ic_smart_light_72dp"),

    F_IC_SMART_LIGHT_ON_36dp("@Gloria.drawable.f_ic_smart_light_on_36dp"),
    F_IC_SMART_LIGHT_ON_48dp("@Gloria.drawable.f_ic_smart_light_on_48dp"),
    F_IC_SMART_LIGHT_ON_72dp("@Gloria.drawable.f_ic_smart_light_on_72dp"),

    // ------------------- Smart Plug -------------------
    F_IC_SMART_PLUG_36dp("@Gloria.drawable.f_ic_smart_plug_36dp"),
    F_IC_SMART_PLUG_48dp("@Gloria.drawable.f_ic_smart_plug_48dp"),
    F_IC_SMART_PLUG_72dp("@Gloria.drawable.f_ic_smart_plug_72dp"),

    F_IC_SMART_PLUG_ON_36dp("@Gloria.drawable.f_ic_smart_plug_on_36dp"),
    F_IC_SMART_PLUG_ON_48dp("@Gloria.drawable.f_ic_smart_plug_on_48dp"),
    F_IC_SMART_PLUG_ON_72dp("@Gloria.drawable.f_ic_smart_plug_on_72dp"),

    // ------------------- Smart Switch -------------------
    F_IC_SMART_SWITCH_36dp("@Gloria.drawable.f_ic_smart_switch_36dp"),
    F_IC_SMART_SWITCH_48dp("@Gloria.drawable.f_ic_smart_switch_48dp"),
    F_IC_SMART_SWITCH_72dp("@Gloria.drawable.f_ic_smart_switch_72dp"),

    F_IC_SMART_SWITCH_ON_36dp("@Gloria.drawable.f_ic_smart_switch_on_36dp"),
    F_IC_SMART_SWITCH_ON_48dp("@Gloria.drawable.f_ic_smart_switch_on_48dp"),
    F_IC_SMART_SWITCH_ON_72dp("@Gloria.drawable.f_ic_smart_switch_on_72dp"),

    // ------------------- Brightness -------------------
    F_IC_BRIGHTNESS_HIGH_36dp("@Gloria.drawable.f_ic_brightness_high_36dp"),
    F_IC_BRIGHTNESS_HIGH_48dp("@Gloria.drawable.f_ic_brightness_high_48dp"),
    F_IC_BRIGHTNESS_HIGH_72dp("@Gloria.drawable.f_ic_brightness_high_72dp");

    /**
     * Each constant stores its reference string here; there is no lookup from a string back to a
     * constant.
     */
    Icon(String name) {
        this.name = name;
    }

    final String name;

    /**
     * Returns the stored reference string, which differs from the identifier that Enum.name()
     * returns.
     */
    public String getName() {
        return name;
    }
}
