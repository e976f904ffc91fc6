/*
 * Holds the number pad screen of the scan-to-cook options: the template data passed on to the
 * next screen, the unit shown as header, the hint, the range error and the accepted range. Built
 * through its Builder; toJson writes the texts that are set and always the range.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Renderer data model for ScanToCookOptionsNumberPadRenderer.
 */
public class ScanToCookOptionsNumberPadRendererData extends BaseRendererData {
    /**
     * Keys of the object toJson builds: a text key is left out when its value is empty, while min
     * and max are always written.
     */
    private static final String FIELD_TEMPLATE_DATA = "templateData";
    private static final String FIELD_HEADER_TEXT = "headerText";
    private static final String FIELD_HINT_TEXT = "hintText";
    private static final String FIELD_ERROR_TEXT = "errorText";
    private static final String FIELD_MIN = "min";
    private static final String FIELD_MAX = "max";

    private String mTemplateData;
    private String mHeaderText;
    private String mHintText;
    private String mErrorText;
    /**
     * Range bounds taken as given; both are 0 when the builder never sets them.
     */
    private float mMin;
    private float mMax;

    /**
     * The list identifier, token and ordinal go to BaseRendererData; the other values are copied
     * from the builder as they stand at build time.
     */
    public ScanToCookOptionsNumberPadRendererData(Builder builder) {
        super(builder.mListItemIdentifier, builder.mListToken, builder.mOrdinal);
        mTemplateData = builder.mTemplateData;
        mHeaderText = builder.mHeaderText;
        mHintText = builder.mHintText;
        mErrorText = builder.mErrorText;
        mMin = builder.mMin;
        mMax = builder.mMax;
    }

    @Override
    public ObjectNode toJson() {
        ObjectNode object = new ObjectMapper().createObjectNode();
        // Each call returns the node it was given, so the reassignments keep one node; a header of
        // "Cup's" is written as "Cup’s".
        object = addStringFieldToObjectNode(object, FIELD_TEMPLATE_DATA, mTemplateData);
        object = addStringFieldToObjectNode(object, FIELD_HEADER_TEXT, mHeaderText);
        object = addStringFieldToObjectNode(object, FIELD_HINT_TEXT, mHintText);
        object = addStringFieldToObjectNode(object, FIELD_ERROR_TEXT, mErrorText);
        // Written as float numbers even when 0, so the screen always receives a range.
        object.put(FIELD_MIN, mMin);
        object.put(FIELD_MAX, mMax);
        return object;
    }

    /**
     * Adds the pair only when the value is non-empty; apostrophes become typographic quotes, as in
     * the other scan-to-cook models.
     */
    private ObjectNode addStringFieldToObjectNode(ObjectNode objectNode, String fieldName, String fieldValue) {
        // StringUtils.isEmpty is true for null and "", so a null text is skipped rather than
        // failing in replace; a text of spaces is not empty and is written.
        if (StringUtils.isEmpty(fieldValue)) {
            return objectNode;
        }
        objectNode.put(fieldName, fieldValue.replace("'", "’"));
        return objectNode;
    }

    public static class Builder {
        /**
         * Texts start as "" so that an unset text leaves its key out of the JSON; mMin and mMax
         * start at 0f.
         */
        private String mTemplateData = "";
        private String mHeaderText = "";
        private String mHintText = "";
        private String mErrorText = "";
        private float mMin;
        private float mMax;
        private String mListItemIdentifier;
        private String mListToken;
        private String mOrdinal;

        /**
         * The three list values are required up front; the with methods can follow in any order,
         * and a later call overwrites an earlier value.
         */
        public Builder(String listItemIdentifier, String listToken, String ordinal) {
            this.mListItemIdentifier = listItemIdentifier;
            this.mListToken = listToken;
            this.mOrdinal = ordinal;
        }

        public Builder withTemplateData(String templateData) {
            this.mTemplateData = templateData;
            return this;
        }

        public Builder withHeaderText(String headerText) {
            this.mHeaderText = headerText;
            return this;
        }

        public Builder withHintText(String hintText) {
            this.mHintText = hintText;
            return this;
        }

        public Builder withErrorText(String errorText) {
            this.mErrorText = errorText;
            return this;
        }

        public Builder withMin(float min) {
            this.mMin = min;
            return this;
        }

        public Builder withMax(float max) {
            this.mMax = max;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several.
         */
        public ScanToCookOptionsNumberPadRendererData build() {
            return new ScanToCookOptionsNumberPadRendererData(this);
        }
    }
}
