/*
 * Builds one smart home metrics event and serializes it to JSON on top of BaseNexusEvent. The
 * constructor fills device and locale fields from DeviceInfo and the default Locale and TimeZone.
 * Callers then chain the setters for per-event values and finally call toJSON. toJSON gives the
 * event a timestamp if none is set, takes the base JSON, and appends every field listed in
 * mAllFields. Each field holds its own value, so the event object and its fields share state until
 * serialization.
 */
package com.amazon.multimodal.smarthome.commons.metrics.smarthome;

import amazon.speech.nexusclient.event.BaseNexusEvent;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.utils.DeviceInfo;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents base event for Smarthome metrics.
 */
public class SmarthomeEvent extends BaseNexusEvent {

    /**
     * Stored by the public setters when they get a null or empty string.
     */
    private final String UNDEFINED_STRING_VALUE = "UNDEF";

    /**
     * Every field starts as UNDEF through the two-argument SmarthomeStringField constructor; the
     * boolean is passed through to the base field as its nullable flag.
     */
    private final SmarthomeStringField mDSN = new SmarthomeStringField(SmarthomeField.KEY_DSN, false);
    private final SmarthomeStringField mDeviceType = new SmarthomeStringField(SmarthomeField.KEY_DEVICE_TYPE, false);
    private final SmarthomeStringField mMarketplaceId = new SmarthomeStringField(SmarthomeField.KEY_MARKETPLACE_ID, false);
    private final SmarthomeStringField mDirectedCustomerId = new SmarthomeStringField(SmarthomeField.KEY_DIRECTED_CUSTOMER_ID, false);
    private final SmarthomeStringField mLocale = new SmarthomeStringField(SmarthomeField.KEY_LOCALE, false);
    private final SmarthomeStringField mTimezone = new SmarthomeStringField(SmarthomeField.KEY_TIMEZONE, false);
    private final SmarthomeStringField mOSName = new SmarthomeStringField(SmarthomeField.KEY_OS_NAME, false);
    private final SmarthomeStringField mOSVersion = new SmarthomeStringField(SmarthomeField.KEY_OS_VERSION, false);
    private final SmarthomeStringField mAppVersion = new SmarthomeStringField(SmarthomeField.KEY_APP_VERSION, false);
    private final SmarthomeStringField mSessionId = new SmarthomeStringField(SmarthomeField.KEY_SESSION_ID, false);
    private final SmarthomeStringField mEventType = new SmarthomeStringField(SmarthomeField.KEY_EVENT_TYPE, false);
    /**
     * Only this field, item position and event source are built with nullable set to true.
     */
    private final SmarthomeStringField mSHDeviceType = new SmarthomeStringField(SmarthomeField.KEY_SH_DEVICE_TYPE, true);
    private final SmarthomeStringField mItemPos = new SmarthomeStringField(SmarthomeField.KEY_ITEM_POSITION, true);
    private final SmarthomeStringField mEventName = new SmarthomeStringField(SmarthomeField.KEY_EVENT_NAME, false);
    private final SmarthomeStringField mEventSource = new SmarthomeStringField(SmarthomeField.KEY_EVENT_SOURCE, true);

    /**
     * Sets which fields toJSON writes and in what order; a field left out of this array is never
     * serialized.
     */
    private SmarthomeField[] mAllFields;

    /**
     * @param context
     * @param producerId producer id
     * @param schemaId   schema id
     */
    public SmarthomeEvent(Context context, String producerId, String schemaId) {
        // The base constructor takes the schema id first, which is the reverse of this
        // constructor's parameter order.
        super(schemaId, producerId);

        // Field initializers have already run when this body executes, so every entry here is
        // non-null.
        mAllFields = new SmarthomeField[]{
                        mDSN, mDeviceType, mMarketplaceId, mDirectedCustomerId,
                        mLocale, mTimezone, mOSName, mOSVersion, mAppVersion,
                        mSessionId, mEventType, mSHDeviceType, mItemPos, mEventName, mEventSource};
        // Runs after mAllFields is built, but it only writes field values, so the order matters
        // only for readability.
        populateBaseValues(context);
    }

    private void populateBaseValues(Context context) {

        // Shared lookup of device details, keyed by the given context.
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);

        // Unlike the public setters, these calls skip the empty check, so whatever DeviceInfo or
        // the JDK returns replaces the UNDEF default, null included.
        putStringValue(mDSN, deviceInfo.getDeviceId());
        putStringValue(mDeviceType, deviceInfo.getDeviceType());
        putStringValue(mMarketplaceId, deviceInfo.getMarketplaceId());
        // Locale.toString gives forms such as en_US, and TimeZone.getID gives region ids such as
        // America/New_York.
        putStringValue(mLocale, Locale.getDefault().toString());
        putStringValue(mTimezone, TimeZone.getDefault().getID());
        putStringValue(mOSName, deviceInfo.getOSName());
        putStringValue(mOSVersion, deviceInfo.getOSVersion());
        putStringValue(mDirectedCustomerId, deviceInfo.getAccount());
        putStringValue(mAppVersion, deviceInfo.getAppVersion());

    }

    /**
     * Every write goes through this one helper, so a single place changes how values are stored.
     */
    private void putStringValue(SmarthomeStringField field, String value) {
        field.setValue(value);
    }

    /**
     * @param sessionId session id
     * @return this
     */
    public SmarthomeEvent setSessionId(String sessionId) {
        // A null or empty id is stored as UNDEF; for example setSessionId("") stores "UNDEF".
        // Returning this lets calls be chained.
        putStringValue(mSessionId, StringUtils.isNotEmpty(sessionId) ? sessionId : UNDEFINED_STRING_VALUE);
        return this;
    }

    /**
     * @param eventType event type
     * @return this
     */
    public SmarthomeEvent setEventType(String eventType) {
        // Same empty-to-UNDEF rule as setSessionId.
        putStringValue(mEventType, StringUtils.isNotEmpty(eventType) ? eventType : UNDEFINED_STRING_VALUE);
        return this;
    }

    /**
     * @param shDeviceType smarthome device type
     * @return this
     */
    public SmarthomeEvent setSHDeviceType(String shDeviceType) {
        // Overwrites the UNDEF default with the argument, or with UNDEF again if it is empty.
        putStringValue(mSHDeviceType, StringUtils.isNotEmpty(shDeviceType) ? shDeviceType : UNDEFINED_STRING_VALUE);
        return this;
    }

    /**
     * @param eventName event name
     * @return this
     */
    public SmarthomeEvent setEventName(String eventName) {
        putStringValue(mEventName, StringUtils.isNotEmpty(eventName) ? eventName : UNDEFINED_STRING_VALUE);
        return this;
    }

    /**
     * @param eventSource event source
     * @return this
     */
    public SmarthomeEvent setEventSource(String eventSource) {
        putStringValue(mEventSource, StringUtils.isNotEmpty(eventSource) ? eventSource : UNDEFINED_STRING_VALUE);
        return this;
    }

    /**
     * @param itemPosition item position in case the UI is of grid
     * @return this
     */
    public SmarthomeEvent setItemPosition(String itemPosition) {
        // The position is kept as a string; "" or null become UNDEF.
        putStringValue(mItemPos, StringUtils.isNotEmpty(itemPosition) ? itemPosition : UNDEFINED_STRING_VALUE);
        return this;
    }

    @Override
    public SmarthomeEvent setTimestamp(long timestamp) {
        // Zero or negative values are ignored and the earlier timestamp stays, so setTimestamp(0)
        // changes nothing and still returns this.
        if (timestamp > 0) {
            super.setTimestamp(timestamp);
        }
        return this;
    }

    /**
     * @return json object
     * @throws JSONException should not happen
     */
    public JSONObject toJSON() throws JSONException {

        // Stamps the event at serialization time only if no positive timestamp was set. Because
        // the stamp is stored, a second toJSON call reuses the first call's time.
        if (getTimestamp() <= 0) {
            setTimestamp(System.currentTimeMillis());
        }

        // Base properties come first; field keys are then added to the same object, so a field key
        // equal to a base key would overwrite it.
        JSONObject jsonObject = super.toJSON();
        for (SmarthomeField field : mAllFields) {
            // Every entry in mAllFields is a SmarthomeStringField, so each field is written.
            if (field instanceof SmarthomeStringField) {
                ((SmarthomeStringField) field).addToJson(jsonObject);
            }
        }
        return jsonObject;
    }

}
