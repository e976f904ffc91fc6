/*
 * String constants for discovery directives. A directive's name is read under the "name" key and
 * its content under "payload". The three name constants tell its kinds apart, and the other keys
 * tag bundles and intent extras. The private constructor blocks instantiation.
 */
package com.amazon.multimodal.smarthome.presenters.constants;

public class DiscoveryDirectiveConstants {

    private DiscoveryDirectiveConstants() { }

    public static final String DIRECTIVE_VERSION = "1.0";

    public static final String DEVICE_SUMMARY_DIRECTIVE_NAME = "DiscoveredDevicesSummary";

    public static final String DISCOVERING_DEVICES_DIRECTIVE_NAME = "DiscoveringDevices";

    public static final String DISCOVERY_ERROR_DIRECTIVE_NAME = "DiscoveryError";

    public static final String DIRECTIVE_NAME_KEY = "name";

    public static final String DIRECTIVE_PAYLOAD_KEY = "payload";

    public static final String DEVICE_SUMMARY_KEY = "DeviceSummaryKey";

    public static final String MULTIMODAL_APPLICATION_NAME = "Multimodal";

    public static final String DISCOVERY_INTENT_EXTRA_ACTION = "action";
}
