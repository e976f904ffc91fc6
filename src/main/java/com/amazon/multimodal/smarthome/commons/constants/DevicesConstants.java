/*
 * Holds strings for recognizing device makers and connection kinds. These are lower-case
 * manufacturer names, per-vendor delimiters for local and cloud appliance ids, a pattern for
 * Zigbee appliance ids, and appliance id prefixes by connection.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * Class to declare all the global constants which is used across Devices common utilities
 */
public class DevicesConstants {
    public static final String PHILIPS_LOCAL_MANUFACTURER_NAME = "royal philips electronics";
    public static final String PHILIPS_CLOUD_MANUFACTURER_NAME = "philips lighting";
    public static final String WEMO_LOCAL_MANUFACTURER_NAME = "belkin international inc.";
    public static final String WEMO_CLOUD_MANUFACTURER_NAME = "wemo";
    /**
     * Matches "AAA_SonarCloudService_" followed by eight two-digit hex bytes joined by colons, for
     * example "AAA_SonarCloudService_00:1a:2B:33:44:55:66:77". "\\_" matches a plain underscore.
     */
    public static final String ZIGBEE_APPLIANCE_ID_PATTERN = "^AAA\\_SonarCloudService\\_([0-9a-fA-F][0-9a-fA-F]:){7}([0-9a-fA-F][0-9a-fA-F])$";

    //Philips Delimiter
    public static final String PHILIPS_LOCAL_DELIMITER = "_";
    /**
     * Unlike the others, the Philips cloud delimiter is the whole word "lights", not a single
     * character.
     */
    public static final String PHILIPS_CLOUD_DELIMITER = "lights";

    //Wemo Delimiter
    public static final String WEMO_LOCAL_DELIMITER = "-";
    public static final String WEMO_CLOUD_DELIMITER = ":";

    /**
     * Although not static, this class holds only compile-time constants, so they are read as
     * DevicesConstants.ApplianceIdConnectionPrefixes.LOCAL without an instance. The names match
     * ConnectionTypes constants, and the WIFI_ADAPTER prefix is also how the Zigbee id pattern
     * begins.
     */
    public class ApplianceIdConnectionPrefixes {
        public static final String LOCAL = "uuid:";
        public static final String CLOUD = "SKILL_";
        public static final String WIFI_ADAPTER = "AAA_SonarCloudService";
        public static final String ALEXA_BRIDGE = "AlexaBridge";
    }


}
