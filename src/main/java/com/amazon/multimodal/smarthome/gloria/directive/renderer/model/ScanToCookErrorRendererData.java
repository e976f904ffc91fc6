/*
 * Holds the texts of the scan-to-cook error screen: the message title and body, the hint and the
 * background colour. Built through its Builder; toJson writes only the values that are set.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Renderer data model for ScanToCookErrorRenderer.
 */
public class ScanToCookErrorRendererData extends BaseRendererData {
    /**
     * The JSON keys toJson writes, in the order title, body, background colour, hint.
     */
    private static final String FIELD_MESSAGE_TITLE = "errorMessageTitle";
    private static final String FIELD_MESSAGE_BODY = "errorMessageBody";
    private static final String FIELD_BACKGROUND_COLOR = "backgroundColor";
    private static final String FIELD_HINT_TEXT = "hintText";

    private String mMessageTitle;
    private String mMessageBody;
    private String mBackgroundColor;
    private String mHintText;

    /**
     * Copies the builder's values once; later with-calls on the same builder do not change this
     * object, since only the String references are taken.
     */
    public ScanToCookErrorRendererData(Builder builder) {
        super(builder.mListItemIdentifier, builder.mListToken, builder.mOrdinal);
        mMessageTitle = builder.mMessageTitle;
        mMessageBody = builder.mMessageBody;
        mBackgroundColor = builder.mBackgroundColor;
        mHintText = builder.mHintText;
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode object = new ObjectMapper().createObjectNode();
        // Each helper call returns the node it was given, so the reassignment keeps the same
        // object; a field that is null or empty simply leaves its key out.
        object = addStringFieldToObjectNode(object, FIELD_MESSAGE_TITLE, mMessageTitle);
        object = addStringFieldToObjectNode(object, FIELD_MESSAGE_BODY, mMessageBody);
        object = addStringFieldToObjectNode(object, FIELD_BACKGROUND_COLOR, mBackgroundColor);
        object = addStringFieldToObjectNode(object, FIELD_HINT_TEXT, mHintText);
        return object;
    }

    /**
     * Adds the pair only when the value is non-empty; apostrophes become typographic quotes, as in
     * the other scan-to-cook models.
     */
    private ObjectNode addStringFieldToObjectNode(ObjectNode objectNode, String fieldName, String fieldValue) {
        // isEmpty is true for both null and "", so an unset field (builder default "") and an
        // explicit null are both skipped. Example: only withMessageTitle("Can't scan") set gives
        // {"errorMessageTitle":"Can’t scan"}.
        if (StringUtils.isEmpty(fieldValue)) {
            return objectNode;
        }
        objectNode.put(fieldName, fieldValue.replace("'", "’"));
        return objectNode;
    }

    public static class Builder {
        /**
         * Defaults are empty strings, which toJson treats as absent, so data built without any
         * with-call produces an empty object {}.
         */
        private String mMessageTitle = "";
        private String mMessageBody = "";
        private String mBackgroundColor = "";
        private String mHintText = "";
        /**
         * These three have no default and are only handed to BaseRendererData; toJson does not
         * write them.
         */
        private String mListItemIdentifier;
        private String mListToken;
        private String mOrdinal;

        public Builder(String listItemIdentifier, String listToken, String ordinal) {
            this.mListItemIdentifier = listItemIdentifier;
            this.mListToken = listToken;
            this.mOrdinal = ordinal;
        }

        public Builder withMessageTitle(String messageTitle) {
            this.mMessageTitle = messageTitle;
            return this;
        }

        public Builder withMessageBody(String messageBody) {
            this.mMessageBody = messageBody;
            return this;
        }

        public Builder withBackgroundColor(String backgroundColor) {
            this.mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder withHintText(String hintText) {
            this.mHintText = hintText;
            return this;
        }

        /**
         * Each call makes a new data object from the builder's current values, so one builder can
         * produce several variants.
         */
        public ScanToCookErrorRendererData build() {
            return new ScanToCookErrorRendererData(this);
        }
    }
}
