/*
 * Carries the display values for an oven detail card and emits them as a flat JSON object or as a
 * readable string. Values are gathered in the nested Builder, where unset strings default to empty
 * and the flags default to false. build passes the Builder to the constructor, which copies every
 * value once. toJson and toString then walk the fields in a fixed order and skip any string that
 * is null or empty. toJson also swaps apostrophes for a typographic quote, while toString keeps
 * the text as it is.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;

public class OvenDetailRendererData extends BaseRendererData {

    /**
     * These names serve as the JSON keys in toJson and as the labels in toString, so renaming one
     * changes both outputs.
     */
    private final String FIELD_ENTITY_ID = "entityId";
    private final String FIELD_IS_ERROR = "isError";
    private final String FIELD_IS_PAUSE = "isPause";
    private final String FIELD_ERROR_MESSAGE = "errorMessage";
    private final String FIELD_COOKING_MODE = "cookingMode";
    private final String FIELD_COOKING_END_TIME = "cookingEndTime";
    private final String FIELD_BACKGROUND_COLOR = "backgroundColor";
    private final String FIELD_TRY_SAYING_TEXT = "trySaying";
    private final String FIELD_LIST_TOKEN = "listToken";
    private final String FIELD_FOOD_DONE_TEXT = "foodDoneText";
    private final String FIELD_NOT_COOKING_MESSAGE_BODY = "notCookingMessageBody";
    private final String FIELD_NOT_COOKING_MESSAGE_TITLE = "notCookingMessageTitle";
    private final String FIELD_MODE_STATUS_TEXT = "modeStatusText";
    private final String FIELD_PROBE_STATUS_TEXT = "probeStatusText";

    private String mEntityId;

    /**
     * This is a separate copy of the token, because the base class keeps its own copy private.
     * Both are set from the same Builder value, and toJson writes this one.
     */
    private String mListToken;

    /**
     * Unlike the string fields, both flags are always written by toJson and toString, even when
     * false.
     */
    private boolean mIsError;

    private boolean mIsPause;
    // The error message
    private String mErrorMessage;
    // The oven cooking mode
    private String mCookingMode;
    // The oven cooking end time
    private String mCookingEndTime;
    // The background color for the oven detail card
    private String mBackgroundColor;

    private String mTrySayingText;

    private String mFoodDoneText;

    // Not cooking title message text
    private String mNotCookingMessageTitleText;

    // Not cooking body message text
    private String mNotCookingMessageBodyText;

    // mode status text
    private String mModeStatusText;

    // probe status text
    private String mProbeStatusText;

    /**
     * Copies every Builder value into this object. The identifier, token and ordinal also go to
     * the base class, so changes made to the Builder after build do not reach this object.
     */
    public OvenDetailRendererData(Builder builder) {
        super(builder.mListItemIdentifier, builder.mListToken, builder.mOrdinal);
        mEntityId = builder.mEntityId;
        mListToken = builder.mListToken;
        mIsError = builder.mIsError;
        mIsPause = builder.mIsPause;
        mErrorMessage = builder.mErrorMessage;
        mCookingMode = builder.mCookingMode;
        mCookingEndTime = builder.mCookingEndTime;
        mBackgroundColor = builder.mBackgroundColor;
        mTrySayingText = builder.mTrySayingText;
        mFoodDoneText = builder.mFoodDoneText;
        mNotCookingMessageBodyText = builder.mNotCookingMessageBodyText;
        mNotCookingMessageTitleText = builder.mNotCookingMessageTitleText;
        mModeStatusText = builder.mModeStatusText;
        mProbeStatusText = builder.mProbeStatusText;
    }

    /**
     * Builds the node by hand instead of using the base class's getter-based conversion, so only
     * the keys listed here appear. listItemIdentifier and ordinal are not written. A null or empty
     * string leaves its key out entirely rather than writing an empty value.
     */
    @Override
    public ObjectNode toJson () {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode object = mapper.createObjectNode();
        object = addStringFieldToObjectNode(object,FIELD_ENTITY_ID, mEntityId);
        object = addStringFieldToObjectNode(object,FIELD_BACKGROUND_COLOR, mBackgroundColor);
        object = addStringFieldToObjectNode(object, FIELD_COOKING_MODE, mCookingMode);
        object = addStringFieldToObjectNode(object, FIELD_COOKING_END_TIME, mCookingEndTime);
        // The flags skip the empty check and are put directly, so isError and isPause are present
        // in every result.
        object.put(FIELD_IS_ERROR, mIsError);
        object.put(FIELD_IS_PAUSE, mIsPause);
        object = addStringFieldToObjectNode(object, FIELD_ERROR_MESSAGE, mErrorMessage);
        object = addStringFieldToObjectNode(object, FIELD_TRY_SAYING_TEXT, mTrySayingText);
        object = addStringFieldToObjectNode(object, FIELD_LIST_TOKEN, mListToken);
        object = addStringFieldToObjectNode(object, FIELD_FOOD_DONE_TEXT, mFoodDoneText);
        object = addStringFieldToObjectNode(object, FIELD_NOT_COOKING_MESSAGE_BODY, mNotCookingMessageBodyText);
        object = addStringFieldToObjectNode(object, FIELD_NOT_COOKING_MESSAGE_TITLE, mNotCookingMessageTitleText);
        object = addStringFieldToObjectNode(object, FIELD_MODE_STATUS_TEXT, mModeStatusText);
        object = addStringFieldToObjectNode(object, FIELD_PROBE_STATUS_TEXT, mProbeStatusText);
        return object;
    }

    /**
     * Adds the pair only when both the name and the value are non-null and non-empty, and returns
     * the same node so that calls can be chained. Example: the value "Chef's bake" is stored as
     * "Chef’s bake", and the value "" adds no key.
     */
    private ObjectNode addStringFieldToObjectNode(ObjectNode objectNode, String fieldName, String fieldValue) {
        if (!StringUtils.isEmpty(fieldName) && !StringUtils.isEmpty(fieldValue)) {
            // replace single quotes with the Unicode right single quotation mark u2019 ( i.e. ’ )
            objectNode.put(fieldName, fieldValue.replace("\'", "\u2019"));
        }
        return objectNode;
    }

    @Override
    public String toString() {
        return formToString();
    }

    /**
     * Lists the fields in an order that differs slightly from toJson: trySaying comes before
     * errorMessage, and the title comes before the body. The flags are converted with
     * String.valueOf, so they always add text and the result is never empty.
     */
    private String formToString() {
        String toStringValue = "";

        toStringValue = appendToString(toStringValue, FIELD_ENTITY_ID, mEntityId);
        toStringValue = appendToString(toStringValue, FIELD_BACKGROUND_COLOR, mBackgroundColor);
        toStringValue = appendToString(toStringValue, FIELD_COOKING_MODE, mCookingMode);
        toStringValue = appendToString(toStringValue, FIELD_COOKING_END_TIME, mCookingEndTime);
        toStringValue = appendToString(toStringValue, FIELD_IS_ERROR, String.valueOf(mIsError));
        toStringValue = appendToString(toStringValue, FIELD_IS_PAUSE, String.valueOf(mIsPause));
        toStringValue = appendToString(toStringValue, FIELD_TRY_SAYING_TEXT, mTrySayingText);
        toStringValue = appendToString(toStringValue, FIELD_ERROR_MESSAGE, mErrorMessage);
        toStringValue = appendToString(toStringValue, FIELD_LIST_TOKEN, mListToken);
        toStringValue = appendToString(toStringValue, FIELD_FOOD_DONE_TEXT, mFoodDoneText);
        toStringValue = appendToString(toStringValue, FIELD_NOT_COOKING_MESSAGE_TITLE, mNotCookingMessageTitleText);
        toStringValue = appendToString(toStringValue, FIELD_NOT_COOKING_MESSAGE_BODY, mNotCookingMessageBodyText);
        toStringValue = appendToString(toStringValue, FIELD_MODE_STATUS_TEXT, mModeStatusText);
        toStringValue = appendToString(toStringValue, FIELD_PROBE_STATUS_TEXT, mProbeStatusText);

        return toStringValue;
    }

    /**
     * The first accepted field starts the string without a leading comma, and every later field is
     * prefixed with one. Example: entityId "e1", then backgroundColor "", then cookingMode "BAKE"
     * gives "entityId:e1,cookingMode:BAKE". Values are appended raw, with no quoting, and
     * apostrophes are kept as they are.
     */
    private String appendToString(String toStringValue, String fieldName, String fieldValue) {
        if (!StringUtils.isEmpty(fieldName) && !StringUtils.isEmpty(fieldValue)) {
            if (StringUtils.isEmpty(toStringValue)){
                toStringValue = fieldName+ ":"+fieldValue;
            } else {
                toStringValue = toStringValue + "," + fieldName+ ":"+fieldValue;
            }
        }

        return toStringValue;
    }

    /**
     * The three constructor arguments have no defaults. Every other string starts empty and both
     * flags start false, so a field that is never set is simply left out of toJson and toString.
     */
    public static class Builder {
        private String mListItemIdentifier;
        private String mListToken;
        private String mOrdinal;
        private String mEntityId = "";
        private boolean mIsError = false;
        private boolean mIsPause = false;

        private String mErrorMessage = "";

        private String mCookingMode = "";

        private String mCookingEndTime = "";

        private String mBackgroundColor = "";

        private String mTrySayingText = "";

        private String mFoodDoneText = "";

        private String mNotCookingMessageBodyText = "";

        private String mNotCookingMessageTitleText = "";

        private String mModeStatusText = "";

        private String mProbeStatusText = "";

        public Builder(String listItemIdentifier, String listToken, String ordinal) {
            mListItemIdentifier = listItemIdentifier;
            mListToken = listToken;
            mOrdinal = ordinal;
        }

        /**
         * Null is accepted by this and the other string setters. The output methods treat null
         * like an empty string and skip the field.
         */
        public Builder withEntityId(String entityId) {
            mEntityId = entityId;
            return this;
        }

        /**
         * Replaces the token given to the Builder constructor. Whatever value is held at build
         * time goes to both the base class and this class's copy.
         */
        public Builder withListToken(String token) {
            mListToken = token;
            return this;
        }

        public Builder withFoodDoneText(String foodDoneText) {
            mFoodDoneText = foodDoneText;
            return this;
        }

        public Builder withIsError(boolean isError) {
            mIsError = isError;
            return this;
        }

        public Builder withIsPause(boolean isPause) {
            mIsPause = isPause;
            return this;
        }

        public Builder withErrorMessage(String errorMsg) {
            mErrorMessage = errorMsg;
            return this;
        }

        public Builder withBackgroundColor(String backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder withCookingMode(String cookingMode) {
            mCookingMode = cookingMode;
            return this;
        }

        public Builder withTrySayingText(String trySayingText) {
            mTrySayingText = trySayingText;
            return this;
        }

        /**
         * The end time is stored as given, with no parsing or format check, and is written under
         * the cookingEndTime key.
         */
        public Builder withOvenCookingEndTime(String cookingEndTime) {
            mCookingEndTime = cookingEndTime;
            return this;
        }

        public Builder withNotCookingMessageBody(String notCookingMessageBody) {
            mNotCookingMessageBodyText = notCookingMessageBody;
            return this;
        }

        public Builder withNotCookingMessageTitle(String notCookingMessageTitle) {
            mNotCookingMessageTitleText = notCookingMessageTitle;
            return this;
        }

        public Builder withModeStatusText(String modeStatus) {
            mModeStatusText = modeStatus;
            return this;
        }

        public Builder withProbeStatusText(String probeStatus) {
            mProbeStatusText = probeStatus;
            return this;
        }

        /**
         * Each call creates a new, independent object from the current Builder state, so one
         * Builder can be adjusted and built again to produce variants.
         */
        public OvenDetailRendererData build() {
            return new OvenDetailRendererData(this);
        }
    }

}
