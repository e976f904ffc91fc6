/*
 * Gathers a thermostat detail widget's state into one object through chained with-methods and
 * serializes it into a hand-built Jackson ObjectNode. Each with-method changes this same instance
 * and returns it, so there is no separate build step and the object stays mutable until toJson is
 * called. toJson writes a fixed list of keys, and it drops any text value that is null or empty
 * through addStringFieldToObjectNode. The accessibility strings are nested under their own object,
 * and the verifications array is attached only when one was given. The range, effective-mode and
 * confirmation fields add extra keys for dual-setpoint and confirmation flows.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Renderer data model for a thermostat detail.
 */
public class ThermostatDetailRendererData extends BaseRendererData {

    /**
     * These are the JSON key names that toJson emits. Renaming any of them changes the payload
     * that readers of this object receive.
     */
    private static final String FIELD_ENTITY_ID = "entityId";
    private static final String FIELD_WIDGET_NAME = "widgetName";
    private static final String FIELD_CURRENT_TEMPERATURE = "currentTemperature";
    private static final String FIELD_TARGET_TEMPERATURE = "targetTemperature";
    private static final String FIELD_TARGET_TEMPERATURE_DECIMAL = "targetTemperatureDecimal";
    private static final String FIELD_TARGET_TEMPERATURE_DECIMAL_FORMAT = "targetTemperatureDecimalFormat";
    private static final String FIELD_CURRENT_TEMPERATURE_DISPLAY_TEXT = "currentTemperatureDisplayString";
    private static final String FIELD_SCALE = "scale";
    private static final String FIELD_THERMOSTAT_MODE = "thermostatMode";
    private static final String FIELD_BACKGTOUND_COLOR = "backgroundColor";
    private static final String FIELD_ACCESSIBILITY_STRINGS = "accessibilityStrings";
    private static final String FIELD_ACCESSIBILITY_INCREASE_TEMPERATURE = "increaseTempButton";
    private static final String FIELD_ACCESSIBILITY_DECREASE_TEMPERATURE = "decreaseTempButton";
    private static final String FIELD_ORDINAL = "ordinal";
    private static final String FIELD_LIST_TOKEN = "listToken";
    private static final String FIELD_LIST_ITEM_IDENTIFIER = "listItemIdentifier";
    private static final String FIELD_IS_ERROR = "isError";
    private static final String FIELD_ERROR_MESSAGE = "errorMessage";

    // Range-Specific fields
    private static final String FIELD_LOWER_STATE_TEXT = "lowerStateText";
    private static final String FIELD_LOWER_TARGET_TEMPERATURE = "lowerTargetTemperature";
    private static final String FIELD_LOWER_TARGET_TEMPERATURE_DECIMAL = "lowerTargetTemperatureDecimal";
    private static final String FIELD_LOWER_TARGET_TEMPERATURE_VALUE = "lowerTargetTemperatureValue";
    private static final String FIELD_UPPER_STATE_TEXT = "upperStateText";
    private static final String FIELD_UPPER_TARGET_TEMPERATURE = "upperTargetTemperature";
    private static final String FIELD_UPPER_TARGET_TEMPERATURE_VALUE = "upperTargetTemperatureValue";
    private static final String FIELD_UPPER_TARGET_TEMPERATURE_DECIMAL = "upperTargetTemperatureDecimal";

    // Effective Mode Field
    private static final String FIELD_EFFECTIVE_MODE_TEXT = "effectiveModeText";

    // Verification fields
    private static final String FIELD_VERIFICATIONS_REQUIED = "verificationsRequired";
    private static final String FIELD_CONFIRM_YES = "confirmYes";
    private static final String FIELD_CONFIRM_NO = "confirmNo";

    /**
     * Text fields default to the empty string, which addStringFieldToObjectNode treats like null,
     * so a value that is never set leaves its key out of the output.
     */
    private String mEntityId = "";

    private boolean mIsError = false;

    private String mErrorMessage = "";

    private String mWidgetName = "";

    private String mCurrentTemperature = "";

    private String mTargetTemperature = "";

    private String mTargetTemperatureDecimal = "";

    private String mTargetTemperatureDecimalFormat = "";

    private String mCurrentTemperatureDisplayString = "";

    private String mScale = "";

    private String mThermostatModeText = "";

    private String mBackgroundColor = "";

    private String mAccessibilityStrings = "";

    private String mIncreaseTempButtonAccessibilityString = "";

    private String mDecreaseTempButtonAccessibilityString = "";

    private String mEffectiveModeText = "";

    // Range-Specific Fields
    private String mLowerStateText;
    /**
     * The range text fields have no default, so they stay null and their keys are left out unless
     * a value is set.
     */
    private String mLowerTargetTemperature;
    private String mLowerTargetTemperatureDecimal;
    /**
     * The numeric range values default to 0.0f and are never left out. An unset bound is written
     * as the string "0.0".
     */
    private float mLowerTargetTemperatureValue;
    private String mUpperStateText;
    private String mUpperTargetTemperature;
    private String mUpperTargetTemperatureDecimal;
    private float mUpperTargetTemperatureValue;

    // Verification Fields
    private ArrayNode mVerifications = null;
    /**
     * The confirmation strings follow the same rule as the other text fields: an empty value means
     * no key.
     */
    private String mConfirmYes = "";
    private String mConfirmNo = "";


    /**
     * Sets only the list position in the base class. Everything else comes from the chained
     * with-methods that follow.
     */
    public ThermostatDetailRendererData(String listItemIdentifier, String listToken, String ordinal) {
        super(listItemIdentifier, listToken, ordinal);
    }

    /**
     * Each with-method overwrites one field on this instance and returns this for chaining. A
     * later call for the same field replaces the earlier value.
     */
    public ThermostatDetailRendererData withEntityId(String entityId) {
        mEntityId = entityId;
        return this;
    }

    public ThermostatDetailRendererData withIsError(boolean isError) {
        mIsError = isError;
        return this;
    }

    public ThermostatDetailRendererData withErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
        return this;
    }

    public ThermostatDetailRendererData withWidgetName(String widgetName) {
        mWidgetName = widgetName;
        return this;
    }

    public ThermostatDetailRendererData withCurrentTemperature(String currentTemperature) {
        mCurrentTemperature = currentTemperature;
        return this;
    }

    public ThermostatDetailRendererData withTargetTemperature(String targetTemperature) {
        mTargetTemperature = targetTemperature;
        return this;
    }

    public ThermostatDetailRendererData withCurrentTemperatureDisplayString(String currentTemperatureDisplayString) {
        mCurrentTemperatureDisplayString = currentTemperatureDisplayString;
        return this;
    }

    public ThermostatDetailRendererData withScale(String scale) {
        mScale = scale;
        return this;
    }

    public ThermostatDetailRendererData withThermostatModeText(String thermostatModeText) {
        mThermostatModeText = thermostatModeText;
        return this;
    }

    public ThermostatDetailRendererData withBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public ThermostatDetailRendererData withAccessibilityStrings(String accessibilityStrings) {
        mAccessibilityStrings = accessibilityStrings;
        return this;
    }

    public ThermostatDetailRendererData withIncreaseTempButtonAccessibilityString(String increaseTempButtonAccessibilityString) {
        mIncreaseTempButtonAccessibilityString = increaseTempButtonAccessibilityString;
        return this;
    }

    public ThermostatDetailRendererData withDecreaseTempButtonAccessibilityString(String decreaseTempButtonAccessibilityString) {
        mDecreaseTempButtonAccessibilityString = decreaseTempButtonAccessibilityString;
        return this;
    }

    public ThermostatDetailRendererData withLowerStateText(String lowerStateText) {
        mLowerStateText = lowerStateText;
        return this;
    }

    public ThermostatDetailRendererData withLowerTargetTemperature(String lowerTargetTemperature) {
        mLowerTargetTemperature = lowerTargetTemperature;
        return this;
    }

    public ThermostatDetailRendererData withLowerTargetTemperatureDecimal(String lowerTargetTemperatureDecimal) {
        mLowerTargetTemperatureDecimal = lowerTargetTemperatureDecimal;
        return this;
    }

    public ThermostatDetailRendererData withUpperStateText(String upperStateText) {
        mUpperStateText = upperStateText;
        return this;
    }

    public ThermostatDetailRendererData withUpperTargetTemperature(String upperTargetTemperature) {
        mUpperTargetTemperature = upperTargetTemperature;
        return this;
    }

    public ThermostatDetailRendererData withUpperTargetTemperatureDecimal(String upperTargetTemperatureDecimal) {
        mUpperTargetTemperatureDecimal = upperTargetTemperatureDecimal;
        return this;
    }

    public ThermostatDetailRendererData withEffectiveModeText(String effectiveModeText) {
        mEffectiveModeText = effectiveModeText;
        return this;
    }

    public ThermostatDetailRendererData withTargetTemperatureDecimal(String targetTemperatureDecimal) {
        mTargetTemperatureDecimal = targetTemperatureDecimal;
        return this;
    }

    public ThermostatDetailRendererData withTargetTemperatureDecimalFormat(String targetTemperatureDecimalFormat) {
        mTargetTemperatureDecimalFormat = targetTemperatureDecimalFormat;
        return this;
    }

    /**
     * The float setters feed the "...Value" keys, which toJson formats with Float.toString. For
     * example, 21.5f becomes "21.5" and 70f becomes "70.0".
     */
    public ThermostatDetailRendererData withLowerTargetTemperatureValue(float lowerTargetTemperatureValue) {
        mLowerTargetTemperatureValue = lowerTargetTemperatureValue;
        return this;
    }

    public ThermostatDetailRendererData withUpperTargetTemperatureValue(float upperTargetTemperatureValue) {
        mUpperTargetTemperatureValue = upperTargetTemperatureValue;
        return this;
    }

    /**
     * The array node is stored by reference rather than copied, so changes made to it before
     * toJson runs show up in the output.
     */
    public ThermostatDetailRendererData withVerifications(ArrayNode verificationsArrayNode) {
        mVerifications = verificationsArrayNode;
        return this;
    }

    public ThermostatDetailRendererData withConfirmYesString(String confirmYesString) {
        mConfirmYes = confirmYesString;
        return this;
    }

    public ThermostatDetailRendererData withConfirmNoString(String confirmNoString) {
        mConfirmNo = confirmNoString;
        return this;
    }

    /**
     * Builds the node by hand instead of through reflection. Every text value passes through
     * addStringFieldToObjectNode, so empty or null strings never appear as keys, while the
     * boolean, float and nested values follow their own rules below.
     */
    @Override
    public ObjectNode toJson() {
        // A fresh mapper is created on each call and is used only to make empty object nodes.
        final ObjectMapper mapper = new ObjectMapper();
        ObjectNode object = mapper.createObjectNode();
        object = addStringFieldToObjectNode(object, FIELD_ENTITY_ID, mEntityId);
        object = addStringFieldToObjectNode(object, FIELD_WIDGET_NAME, mWidgetName);
        object = addStringFieldToObjectNode(object, FIELD_CURRENT_TEMPERATURE, mCurrentTemperature);
        object = addStringFieldToObjectNode(object, FIELD_TARGET_TEMPERATURE, mTargetTemperature);
        object = addStringFieldToObjectNode(object, FIELD_TARGET_TEMPERATURE_DECIMAL, mTargetTemperatureDecimal);
        object = addStringFieldToObjectNode(object, FIELD_TARGET_TEMPERATURE_DECIMAL_FORMAT, mTargetTemperatureDecimalFormat);
        object = addStringFieldToObjectNode(object, FIELD_CURRENT_TEMPERATURE_DISPLAY_TEXT, mCurrentTemperatureDisplayString);
        object = addStringFieldToObjectNode(object, FIELD_SCALE, mScale);
        object = addStringFieldToObjectNode(object, FIELD_THERMOSTAT_MODE, mThermostatModeText);
        object = addStringFieldToObjectNode(object, FIELD_BACKGTOUND_COLOR, mBackgroundColor);

        // Logic to deal with Range
        object = addStringFieldToObjectNode(object, FIELD_LOWER_STATE_TEXT, mLowerStateText);
        object = addStringFieldToObjectNode(object, FIELD_LOWER_TARGET_TEMPERATURE, mLowerTargetTemperature);
        // This key is always written because Float.toString never returns an empty string. An
        // unset bound appears as "0.0" rather than being left out.
        object = addStringFieldToObjectNode(object, FIELD_LOWER_TARGET_TEMPERATURE_VALUE, Float.toString(mLowerTargetTemperatureValue));
        object = addStringFieldToObjectNode(object, FIELD_LOWER_TARGET_TEMPERATURE_DECIMAL, mLowerTargetTemperatureDecimal);
        object = addStringFieldToObjectNode(object, FIELD_UPPER_STATE_TEXT, mUpperStateText);
        object = addStringFieldToObjectNode(object, FIELD_UPPER_TARGET_TEMPERATURE, mUpperTargetTemperature);
        object = addStringFieldToObjectNode(object, FIELD_UPPER_TARGET_TEMPERATURE_VALUE, Float.toString(mUpperTargetTemperatureValue));
        object = addStringFieldToObjectNode(object, FIELD_UPPER_TARGET_TEMPERATURE_DECIMAL, mUpperTargetTemperatureDecimal);

        // The nested accessibility object is written with put directly, so both button strings
        // appear even when they are empty, unlike the top-level text keys.
        ObjectNode accessibilityObj = mapper.createObjectNode();
        accessibilityObj.put(FIELD_ACCESSIBILITY_DECREASE_TEMPERATURE, mDecreaseTempButtonAccessibilityString);
        accessibilityObj.put(FIELD_ACCESSIBILITY_INCREASE_TEMPERATURE, mIncreaseTempButtonAccessibilityString);
        object.set(FIELD_ACCESSIBILITY_STRINGS, accessibilityObj);

        // The list position values come from the base class getters and follow the same rule, so a
        // null or empty value leaves the key out.
        object = addStringFieldToObjectNode(object, FIELD_LIST_ITEM_IDENTIFIER, getListItemIdentifier());
        object = addStringFieldToObjectNode(object, FIELD_LIST_TOKEN, getListToken());
        object = addStringFieldToObjectNode(object, FIELD_ORDINAL, getOrdinal());
        // The error flag is always present as a JSON boolean. The error message beside it appears
        // only when it is not empty.
        object.put(FIELD_IS_ERROR, mIsError);
        object = addStringFieldToObjectNode(object, FIELD_ERROR_MESSAGE, mErrorMessage);

        object = addStringFieldToObjectNode(object, FIELD_EFFECTIVE_MODE_TEXT, mEffectiveModeText);

        object = addStringFieldToObjectNode(object, FIELD_CONFIRM_YES, mConfirmYes);
        object = addStringFieldToObjectNode(object, FIELD_CONFIRM_NO, mConfirmNo);

        // The verifications key appears only when an array was set. An empty array is still
        // written as [].
        if (mVerifications != null) {
            object.put(FIELD_VERIFICATIONS_REQUIED, mVerifications);
        }

        return object;
    }

    /**
     * Returns the same node it was given, so the reassignments in toJson keep pointing at one
     * object throughout.
     */
    private ObjectNode addStringFieldToObjectNode(
            ObjectNode objectNode,
            String fieldName,
            String fieldValue) {
        // StringUtils.isEmpty is true for both null and "". For example, a scale of "" or null
        // adds no key, while a scale of "F" adds one.
        if (!StringUtils.isEmpty(fieldName) && !StringUtils.isEmpty(fieldValue)) {
            objectNode.put(fieldName, fieldValue);
        }

        return objectNode;
    }
}
