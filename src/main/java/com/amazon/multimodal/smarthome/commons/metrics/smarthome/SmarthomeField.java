/*
 * Holds the JSON key names used for smart home metric fields and the single method a field needs
 * in order to write itself into an event's JSON object.
 */
package com.amazon.multimodal.smarthome.commons.metrics.smarthome;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface to capture field constants and addToJson method.
 */
public interface SmarthomeField {

    /**
     * SmarthomeEvent passes these keys as field names, and each becomes the JSON property name
     * when the field is serialized.
     */
    String KEY_DSN = "dsn";
    String KEY_DEVICE_TYPE = "deviceType";
    String KEY_DIRECTED_CUSTOMER_ID = "directedCustomerId";
    String KEY_LOCALE = "locale";
    String KEY_TIMEZONE = "timezone";
    String KEY_OS_NAME = "osName";
    String KEY_OS_VERSION = "osVersion";
    String KEY_APP_VERSION = "appVersion";
    String KEY_MARKETPLACE_ID = "marketplaceId";
    String KEY_SESSION_ID = "sessionId";
    String KEY_EVENT_TYPE = "eventType";
    String KEY_SH_DEVICE_TYPE = "shDeviceType";
    /**
     * The item position is written under the short key "pos".
     */
    String KEY_ITEM_POSITION = "pos";
    String KEY_EVENT_NAME = "eventName";
    String KEY_EVENT_SOURCE = "eventSource";

    /**
     * @param jsonObject json object
     * @throws JSONException
     */
    void addToJson(JSONObject jsonObject) throws JSONException;

}
