/*
 * Shared keys and values for the event handlers: the log prefix, intent extra keys, template file
 * names, JSON tag names read from event payloads, event type strings and a loading timeout. Tag
 * values must match the JSON field names exactly, including case, because they are used as lookup
 * keys. The intent keys and the metadata tags repeat the same strings, so keep each pair the same
 * when editing.
 */
package com.amazon.multimodal.smarthome.events.constants;

public class HandlerConstants {
    /**
     * Passed as the first SHLogger argument by every handler above, next to the class's simple
     * name.
     */
    public static final String PACKAGE_PREFIX = "MultimodalSmartHomeEventHandler: ";

    /**
     * These three intent keys have the same values as the TAG_EVENT_PAYLOAD_META_DATA_* tags
     * further down; if one side changes, the two sets no longer match.
     */
    public static final String INTENT_KEY_EVENT_TIME = "eventTime";
    public static final String INTENT_KEY_SIP_INVOCATION_TIME = "sipInvocationTimestamp";
    public static final String INTENT_KEY_SOURCE = "source";

    public static final String INTENT_METADATA_VOICE_SOURCE = "voice";

    /**
     * These are template file names with a .json extension; each constant holds only the file
     * name, with no directory part.
     */
    public static final String TEMPLATE_SIP_DASH = "sip_list_template.json";
    public static final String TEMPLATE_STATELESS_DETAIL = "smarthome_v2_template.json";
    public static final String TEMPLATE_STATEFULL_DETAIL = "smarthome_v3_template.json";
    public static final String TEMPLATE_THERMOSTAT = "smarthome_single_setpoint_thermostat_template.json";
    public static final String TEMPLATE_DUAL_THERMOSTAT = "dual_thermostat_template.json";

    // List template related gloria events
    public static final String TAG_TARGET_TYPE = "targetType";
    public static final String TAG_LIST_ITEM_PAYLOAD = "listItemPayload";
    public static final String TAG_DEVICE_ENTITY_ID = "entityId";
    public static final String TAG_DEVICE_FRIENDLY_NAME = "widgetName";
    public static final String TAG_DEVICE_CATEGORY = "deviceCategory";
    // Single item payload related gloria events.
    public static final String TAG_PAYLOAD = "payload";
    public static final String TAG_EVENT_PAYLOAD = "eventPayload";
    public static final String TAG_EVENT_TYPE = "eventType";
    public static final String TAG_EVENT_PAYLOAD_OPERATION = "operation";
    public static final String EVENT_TYPE_UPDATE_USAGE = "UpdateUsage";
    public static final String TAG_ENTITY_TYPE = "entityType";
    /**
     * The intensity value travels in a payload field named "progress", in line with the
     * ProgressChanged event type below.
     */
    public static final String TAG_EVENT_PAYLOAD_INTENSITY = "progress";
    public static final String TAG_EVENT_PAYLOAD_ID = "id";
    public static final String TAG_LIST_ITEM = "listItem";
    public static final String TAG_EVENT_PAYLOAD_META_DATA = "metaData";
    /**
     * This value is the same as INTENT_KEY_SIP_INVOCATION_TIME, just as the source and event-time
     * tags match their intent keys.
     */
    public static final String TAG_EVENT_PAYLOAD_META_DATA_SIP_INVOCATION_TIME =
            "sipInvocationTimestamp";
    public static final String TAG_EVENT_PAYLOAD_META_DATA_SOURCE =
            "source";
    public static final String TAG_EVENT_PAYLOAD_META_DATA_EVENT_TIME =
            "eventTime";
    // Gloria event types
    public static final String GLORIA_EVENT_TYPE_LIST_ITEM_SELECTED = "Selected";
    public static final String GLORIA_EVENT_TYPE_PROGRESS_CHANGED = "ProgressChanged";
    public static final String GLORIA_EVENT_TYPE_ELEMENT_SELECTED = "ElementSelected";
    public static final String GLORIA_EVENT_TYPE_ELEMENT_CHECKED = "Checked";
    public static final String GLORIA_EVENT_TYPE_FETCH_STATE = "FetchState";
    public static final String GLORIA_EVENT_TYPE_REQUEST = "Request";
    // Timeout in seconds for the loading screen.
    public static final int LOADING_SCREEN_TIMEOUT_SEC = 30;

    // Constant used to parse and construct gloria middleware events properly.
    public static final String TAG_GLORIA_LIST_TOKEN = "listToken";
    public static final String TAG_GLORIA_ORDINAL = "ordinal";
    public static final String TAG_GLORIA_LIST_ITEM_IDENTIFIER = "listItemIdentifier";
}
