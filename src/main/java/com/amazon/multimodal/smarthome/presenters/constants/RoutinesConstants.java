/*
 * Status strings for enabling or disabling a routine. The class cannot be instantiated.
 */
package com.amazon.multimodal.smarthome.presenters.constants;

public class RoutinesConstants {
    private RoutinesConstants() { }

    public static final String ROUTINE_ENABLED = "ENABLED";
    public static final String ROUTINE_DISABLED = "DISABLED";
}
