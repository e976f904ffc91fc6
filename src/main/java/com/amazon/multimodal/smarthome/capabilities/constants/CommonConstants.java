/*
 * Shared constants: a log prefix, tag names read from JSON error, entity and state responses, and
 * connection and screen timeouts.
 */
package com.amazon.multimodal.smarthome.capabilities.constants;

/*
 * This class contains the constants which are required commonly
 */
public class CommonConstants {

    /**
     * Passed as the first SHLogger argument, as the registration class does, to mark this module's
     * log lines.
     */
    public static final String LOG_PREFIX = "SMARTHOMECAPABILITIES: ";

    /**
     * "code" and "errors" here hold the same values as the GS error tags below, so either name
     * reads the same key.
     */
    public static final String RESPONSE_CODE_TAG = "code";
    public static final String RESPONSE_TYPE_TAG = "type";
    public static final String RESPONSE_ERROR_TAG = "errors";

    // Error Response Tags
    public static final String GS_RESPONSE_ERRORS_TAG = "errors";
    public static final String GS_RESPONSE_ERROR_CODE_TAG = "code";
    public static final String GS_RESPONSE_ERROR_MSG_TAG = "message";
    public static final String GS_RESPONSE_ERROR_DATA_TAG = "data";
    public static final String GS_RESPONSE_DETAILS_TAG = "details";

    // common connection related constants
    // Loading screen time out in secs
    public static final int LOADING_SCREEN_TIMEOUT_SEC = 60;
    // Discovery screen time out in secs
    public static final int DISCOVERY_SCREEN_TIMEOUT_SEC = 60;

    /**
     * Both HTTP timeouts are in milliseconds, 15 * 1000 = 15000, i.e. 15 seconds, while the screen
     * timeouts above are in seconds.
     */
    public static final int HTTP_CONNECTION_TIMEOUT_MS = 15 * 1000;
    public static final int HTTP_READ_TIMEOUT_MS = 15 * 1000;

    public static final String LN_RESPONSE_ACTIONS = "actions";
    public static final String LN_RESPONSE_APPLIANCE_DETAILS_TAG = "applianceDetails";
    public static final String LN_RESPONSE_APPLIANCE_ID_TAG = "applianceId";
    public static final String LN_RESPONSE_DEVICE_TYPE_TAG = "deviceType";
    public static final String LN_RESPONSE_ENTITY_ID_TAG = "entityId";
    public static final String LN_RESPONSE_MANUFACTURER_NAME_TAG = "manufacturerName";
    public static final String LN_RESPONSE_FRIENDLY_NAME_TAG = "friendlyName";
    public static final String LN_RESPONSE_FRIENDLY_DESCRIPTION_TAG = "friendlyDescription";
    public static final String LN_RESPONSE_VERSION = "version";
    public static final String LN_RESPONSE_AMAZON_BRIDGE_DETAILS_TAG = "amazonBridgeDetails";
    /**
     * Unlike the other tags this value has capitals and an underscore, so lookups must match it
     * exactly.
     */
    public static final String LN_RESPONSE_DEFAULT_LOCATION_TAG = "Default_Location";
    public static final String LN_RESPONSE_LOCATION_DETAILS_TAG = "locationDetails";

    public static final String LN_RESPONSE_NETWORK_DETAIL_TAG = "networkDetail";
    // Verification tags
    public static final String LN_RESPONSE_VERIFICATIONS_REQUIRED = "verificationsRequired";

    // Capability Related Tags
    public static final String LN_RESPONSE_CAPABILITIES = "capabilities";
    public static final String LN_RESPONSE_CAPABILITIES_INTERFACE_NAME = "interfaceName";


    /**
     * entityId also appears in the LN group with the same value, so both constants name one key.
     */
    public static final String GS_RESPONSE_ENTITY_TAG = "entity";
    public static final String GS_RESPONSE_ENTITY_ID_TAG = "entityId";
    public static final String GS_RESPONSE_ENDPOINT_ID_TAG = "endpointId";
    public static final String GS_RESPONSE_DEVICE_STATES_TAG = "deviceStates";
    public static final String GS_RESPONSE_CAPABILITY_STATES_TAG = "capabilityStates";
    public static final String GS_RESPONSE_CAPABILITY_STATE_NAME_TAG = "name";
    public static final String GS_RESPONSE_CAPABILITY_STATE_NAMESPACE_TAG = "namespace";
    public static final String GS_RESPONSE_CAPABILITY_STATE_VALUE_TAG = "value";
    public static final String GS_RESPONSE_CAPABILITY_STATE_UNCERTAINTY_MILLI_SEC_TAG = "uncertaintyInMilliseconds";
    public static final String GS_RESPONSE_CAPABILITY_STATE_TIME_OF_SAMPLE_TAG = "timeOfSample";
    public static final String GS_RESPONSE_CAPABILITY_STATE_TIME_OF_STATE_CHANGE_TAG = "timeOfStateChange";
    public static final String GS_RESPONSE_CAPABILITY_STATE_DEEP_QUERY_TAG = "deepQuery";
}
