/*
 * Holds shared constants. LOG_PREFIX is not final, and loggers copy it into their tag when they
 * are built, so changing it later leaves existing tags unchanged.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * Class to declare all the global constants which is used across SmartHomeCommon utilities
 */
public class CommonsConstants {

    public static final String DOMAIN = "HomeAutomation";
    public static final String MM_SMARTHOME_PRODUCER_ID = "mm-smarthome";

    //Log Prefix constant
    public static String LOG_PREFIX = "MULTIMODALSMARTHOMECOMMONS: ";
}
