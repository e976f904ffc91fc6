/*
 * One device or group of the SIP dashboard as the list's updateModel script receives it. The
 * renderer fills it through chained with-methods; toJson writes every value that was set, under
 * the same keys as the list item payloads, so the script can match entities by entityId.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;

/**
 * Renderer data model for SIPNavigateRenderer.
 */
public class SIPSmartHomeEntityObjectModel extends BaseRendererData {
    /**
     * A primitive, so toJson always writes checked, false until withChecked sets it; the same
     * holds for clickable, isSupported and isError, which the null filter can never drop.
     */
    private boolean mChecked;
    private String mIconDrawable;
    private String mPrimaryText;
    /**
     * Starts as an empty string rather than null, so secondaryText is written as "" even when
     * withSecondaryText is never called; only an explicit null removes it.
     */
    private String mSecondaryText = "";
    private String mStateTextChecked;
    private String mStateTextUnchecked;
    private String mEntityId;
    private String mRedactedEntityId;
    private boolean mIsError;
    private String mErrorText;
    private String mEntityType;
    /**
     * Defaults to true, as does mIsSupported, so an entity is written as clickable and supported
     * unless the renderer says otherwise.
     */
    private boolean mClickable = true;
    private boolean mIsSupported = true;
    /**
     * Boxed so it can stay null until withTargetTemperatureValue runs; a null Float goes in as a
     * JSON null and is then removed, while a set value is written as a number under
     * temperatureValue.
     */
    private Float mTargetTemperatureValue;
    private String mTargetTemperatureText;
    private String mTargetTemperatureDecimalText;
    private String mStateText;
    private String mTemperatureScale;
    private String mThermostatMode;
    private String mLowerTemperatureText;
    private String mLowerTemperatureDecimalText;
    private String mUpperTemperatureText;
    private String mUpperTemperatureDecimalText;
    private String mThermostatLowerStateText;
    private String mThermostatUpperStateText;
    private String mBackground;

    /**
     * The three values go only to BaseRendererData; toJson below does not write them.
     */
    public SIPSmartHomeEntityObjectModel(String listItemIdentifier, String listToken, String ordinal) {
        super(listItemIdentifier, listToken, ordinal);
    }

    /**
     * Each with-method stores one value and returns this, so the renderer can chain them; calling
     * one twice keeps the last value.
     */
    public SIPSmartHomeEntityObjectModel withChecked(boolean checked) {
        mChecked = checked;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withIconDrawable(String iconDrawable) {
        mIconDrawable = iconDrawable;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withPrimaryText(String primaryText) {
        mPrimaryText = primaryText;
        return this;
    }

    /**
     * Passing null here is the way to drop secondaryText from the JSON, since its default is not
     * null.
     */
    public SIPSmartHomeEntityObjectModel withSecondaryText(String secondaryText) {
        mSecondaryText = secondaryText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withStateTextChecked(String stateTextChecked) {
        mStateTextChecked = stateTextChecked;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withStateTextUnchecked(String stateTextUnchecked) {
        mStateTextUnchecked = stateTextUnchecked;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withEntityId(String entityId) {
        mEntityId = entityId;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withRedactedEntityId(String redactedEntityId) {
        mRedactedEntityId = redactedEntityId;
        return this;
    }

    /**
     * Setting isError does not require errorText; each is written on its own, and errorText only
     * when it is non-null.
     */
    public SIPSmartHomeEntityObjectModel withIsError(boolean isError) {
        mIsError = isError;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withErrorText(String errorText) {
        mErrorText = errorText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withEntityType(String entityType) {
        mEntityType = entityType;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withClickable(boolean clickable) {
        mClickable = clickable;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withIsSupported(boolean isSupported) {
        mIsSupported = isSupported;
        return this;
    }

    /**
     * Takes a primitive float, so once set the temperature cannot be reset to null through this
     * method.
     */
    public SIPSmartHomeEntityObjectModel withTargetTemperatureValue(float targetTemperatureValue) {
        mTargetTemperatureValue = targetTemperatureValue;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withTargetTemperatureText(String targetTemperatureText) {
        mTargetTemperatureText = targetTemperatureText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withTargetTemperatureDecimalText(String targetTemperatureDecimalText) {
        mTargetTemperatureDecimalText = targetTemperatureDecimalText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withStateText(String stateText) {
        mStateText = stateText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withTemperatureScale(String temperatureScale) {
        mTemperatureScale = temperatureScale;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withThermostatMode(String thermostatMode) {
        mThermostatMode = thermostatMode;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withLowerTemperatureText(String lowerTemperatureText) {
        mLowerTemperatureText = lowerTemperatureText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withLowerTemperatureDecimalText(String lowerTemperatureDecimalText) {
        mLowerTemperatureDecimalText = lowerTemperatureDecimalText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withUpperTemperatureText(String upperTemperatureText) {
        mUpperTemperatureText = upperTemperatureText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withUpperTemperatureDecimalText(String upperTemperatureDecimalText) {
        mUpperTemperatureDecimalText = upperTemperatureDecimalText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withThermostatLowerStateText(String thermostatLowerStateText) {
        mThermostatLowerStateText = thermostatLowerStateText;
        return this;
    }

    public SIPSmartHomeEntityObjectModel withThermostatUpperStateText(String thermostatUpperStateText) {
        mThermostatUpperStateText = thermostatUpperStateText;
        return this;
    }

    /**
     * Background is a plain string here; like the other strings it is written under its own name,
     * background, and left out while null.
     */
    public SIPSmartHomeEntityObjectModel withBackground(String background) {
        mBackground = background;
        return this;
    }

    /**
     * Values never set (null) are left out, so the script keeps what the list item already shows.
     */
    @Override
    public ObjectNode toJson() {
        // A fresh ObjectMapper and a new node on every call, so changing the model later does not
        // touch nodes already returned.
        ObjectNode object = new ObjectMapper().createObjectNode();
        // Worked example: with only withEntityId("e1") called, the result is
        // {"entityId":"e1","secondaryText":"","checked":false,"clickable":true,"isSupported":true,"isError":false},
        // every other key being null and dropped below.
        object.put("entityId", mEntityId);
        object.put("redactedEntityId", mRedactedEntityId);
        object.put("entityType", mEntityType);
        object.put("primaryText", mPrimaryText);
        object.put("secondaryText", mSecondaryText);
        object.put("iconDrawable", mIconDrawable);
        object.put("checked", mChecked);
        object.put("stateTextChecked", mStateTextChecked);
        object.put("stateTextUnchecked", mStateTextUnchecked);
        object.put("clickable", mClickable);
        object.put("isSupported", mIsSupported);
        object.put("isError", mIsError);
        object.put("errorText", mErrorText);
        // Keys differ from field names from here on: the target temperature fields go out as
        // temperatureValue, temperatureText and temperatureDecimalText, and a script reading them
        // must use these keys.
        object.put("temperatureValue", mTargetTemperatureValue);
        object.put("temperatureText", mTargetTemperatureText);
        object.put("temperatureDecimalText", mTargetTemperatureDecimalText);
        object.put("stateText", mStateText);
        object.put("temperatureScale", mTemperatureScale);
        object.put("thermostatMode", mThermostatMode);
        // Lower and upper texts are written under lowerTargetTemperature(Decimal) and
        // upperTargetTemperature(Decimal), and the thermostat state texts under lowerStateText and
        // upperStateText, without the Text or Thermostat parts of the field names.
        object.put("lowerTargetTemperature", mLowerTemperatureText);
        object.put("lowerTargetTemperatureDecimal", mLowerTemperatureDecimalText);
        object.put("upperTargetTemperature", mUpperTemperatureText);
        object.put("upperTargetTemperatureDecimal", mUpperTemperatureDecimalText);
        object.put("lowerStateText", mThermostatLowerStateText);
        object.put("upperStateText", mThermostatUpperStateText);
        object.put("background", mBackground);
        // drop the values that were never set
        Iterator<JsonNode> values = object.elements();
        // Removes every entry whose value is a JSON null, so a value explicitly set to null cannot
        // be told from one never set; empty strings and false are kept.
        while (values.hasNext()) {
            if (values.next().isNull()) {
                values.remove();
            }
        }
        return object;
    }

    @Override
    public String toString() {
        // Returns the same JSON text as toJson, rebuilt on every call.
        return toJson().toString();
    }
}
