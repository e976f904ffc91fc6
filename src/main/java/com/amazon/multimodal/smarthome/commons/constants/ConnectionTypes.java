/*
 * Each connection type carries a string equal to its own constant name, so valueOf(getType())
 * returns the same constant.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * It is defined as an enum and extended to have this as String associated with it.
 */
public enum ConnectionTypes {
    LOCAL("LOCAL"),
    CLOUD("CLOUD"),
    SONAR_ZIGBEE("SONAR_ZIGBEE"),
    WIFI_ADAPTER("WIFI_ADAPTER"),
    ALEXA_BRIDGE("ALEXA_BRIDGE"),
    UNKNOWN("UNKNOWN");

    /**
     * The "UNKNOWN" initializer is always replaced by the constructor argument.
     */
    private String mConnectionType = "UNKNOWN";

    ConnectionTypes(String connectionType) {
        mConnectionType = connectionType;
    }

    public String getType() {
        return mConnectionType;
    }

    @Override
    public String toString() {
        return mConnectionType;
    }
}
