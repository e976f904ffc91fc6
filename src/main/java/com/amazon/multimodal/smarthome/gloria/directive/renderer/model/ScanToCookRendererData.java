/*
 * Collects the texts, recipe list and cooking directive for a scan-to-cook screen through a
 * Builder, then flattens them two ways: into a Jackson ObjectNode in toJson and into a compact
 * "name:value" string in toString. The Builder's constructor takes the three identifiers that are
 * passed on to BaseRendererData, and chained with-methods set every other value. build() hands the
 * builder to the constructor, which copies each field once. Both outputs skip any entry whose
 * value is null or empty, so builder fields that were never set do not appear.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renderer data model for ScanToCookRenderer.
 */
public class ScanToCookRendererData extends BaseRendererData {
    // Field name constants
    private final String FIELD_COOKING_MODE_TEXT = "cookingModeText";
    private final String FIELD_FOOD_NAME = "foodName";
    private final String FIELD_STEP_ONE = "confirmationStep1";
    private final String FIELD_STEP_TWO = "confirmationStep2";
    private final String FIELD_STEP_ONE_INSTRUCTION = "confirmationStep1Instruction";
    private final String FIELD_STEP_TWO_INSTRUCTION = "confirmationStep2Instruction";
    private final String FIELD_OPTIONS = "optionsButtonText";
    private final String FIELD_CONTINUE = "continueButtonText";
    private final String FIELD_BACKGROUND_COLOR = "backgroundColor";
    /**
     * The cookingDirective and recipes keys carry serialized JSON text rather than nested objects,
     * because toJson and formToString pass both values through toString before adding them.
     */
    private final String FIELD_COOKING_DIRECTIVE = "cookingDirective";
    private final String FIELD_RECIPES = "recipes";
    private final String FIELD_OPTIONS_TEMPLATE = "optionsTemplate";
    private final String FIELD_CONFIRMATION_TEMPLATE = "confirmationTemplate";
    private final String FIELD_ENTITY_ID = "entityId";
    private final String FIELD_ERROR_BODY = "errorMessageBody";
    private final String FIELD_ERROR_TITLE = "errorMessageTitle";

    /**
     * Instance state copied from the Builder; the String fields start as "" in the Builder, so a
     * value that was never set stays empty and is left out of both outputs.
     */
    private String mCookingModeText;
    private String mFoodName;
    private String mStep1;
    private String mStep2;
    private String mStep1Instruction;
    private String mStep2Instruction;
    private String mOptionsText;
    private String mContinueText;
    /**
     * These hold the same JSONArray and JSONObject instances the Builder received, not copies, so
     * changes made to those instances after build() show up in later toJson and toString calls.
     */
    private JSONArray mRecipes;
    private JSONObject mCookingDirective;
    private String mBackgroundColor;
    private String mOptionsTemplate;
    private String mConfirmationTemplate;
    private String mEntityId;
    private String mErrorMessageBody;
    private String mErrorMessageTitle;

    /**
     * Copies every builder value by plain assignment; the three identifiers go to BaseRendererData
     * first, because Java requires the super call to come before any other statement.
     */
    public ScanToCookRendererData(Builder builder) {
        super(builder.mListItemIdentifier, builder.mListToken, builder.mOrdinal);

        this.mCookingModeText = builder.mCookingModeText;
        this.mFoodName = builder.mFoodName;
        this.mStep1 = builder.mStep1;
        this.mStep2 = builder.mStep2;
        this.mStep1Instruction = builder.mStep1Instruction;
        this.mStep2Instruction = builder.mStep2Instruction;
        this.mOptionsText = builder.mOptionsText;
        this.mContinueText = builder.mContinueText;
        this.mRecipes = builder.mRecipes;
        this.mCookingDirective = builder.mCookingDirective;
        this.mBackgroundColor = builder.mBackgroundColor;
        this.mOptionsTemplate = builder.mOptionsTemplate;
        this.mConfirmationTemplate = builder.mConfirmationTemplate;
        this.mEntityId = builder.mEntityId;
        this.mErrorMessageBody = builder.mErrorMessageBody;
        this.mErrorMessageTitle = builder.mErrorMessageTitle;
    }

    /**
     * Convert the renderer data object to json object.
     *
     * @return json object
     */
    @Override
    public ObjectNode toJson() {
        // A fresh mapper and empty node are created on each call, so repeated calls return
        // independent nodes.
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode object = mapper.createObjectNode();
        // Each helper call mutates the node and returns that same node, so the reassignment only
        // keeps the chain uniform; the order of these calls sets the key order of the resulting
        // JSON, because ObjectNode keeps keys in insertion order.
        object = addStringFieldToObjectNode(object, FIELD_COOKING_MODE_TEXT, mCookingModeText);
        object = addStringFieldToObjectNode(object, FIELD_FOOD_NAME, mFoodName);
        object = addStringFieldToObjectNode(object, FIELD_STEP_ONE, mStep1);
        object = addStringFieldToObjectNode(object, FIELD_STEP_TWO, mStep2);
        object =
                addStringFieldToObjectNode(object, FIELD_STEP_ONE_INSTRUCTION, mStep1Instruction);
        object =
                addStringFieldToObjectNode(object, FIELD_STEP_TWO_INSTRUCTION, mStep2Instruction);
        object = addStringFieldToObjectNode(object, FIELD_OPTIONS_TEMPLATE, mOptionsTemplate);
        object =
                addStringFieldToObjectNode(
                        object, FIELD_CONFIRMATION_TEMPLATE, mConfirmationTemplate);
        object = addStringFieldToObjectNode(object, FIELD_CONTINUE, mContinueText);
        object = addStringFieldToObjectNode(object, FIELD_OPTIONS, mOptionsText);
        // The Builder defaults are an empty array and an empty object, whose text is "[]" and
        // "{}". Those are not empty strings, so the recipes and cookingDirective keys are present
        // in every output even when the Builder never set them.
        object = addStringFieldToObjectNode(object, FIELD_RECIPES, mRecipes.toString());
        object = addStringFieldToObjectNode(object, FIELD_COOKING_DIRECTIVE, mCookingDirective.toString());
        object = addStringFieldToObjectNode(object, FIELD_BACKGROUND_COLOR, mBackgroundColor);
        object = addStringFieldToObjectNode(object, FIELD_ENTITY_ID, mEntityId);
        object = addStringFieldToObjectNode(object, FIELD_ERROR_BODY, mErrorMessageBody);
        object = addStringFieldToObjectNode(object, FIELD_ERROR_TITLE, mErrorMessageTitle);

        return object;
    }

    /**
     * Adds fieldName with fieldValue to objectNode and returns the same node. A null or empty name
     * or value leaves the node untouched, so an mFoodName of "" adds nothing. Every ASCII
     * apostrophe becomes a typographic right single quote, so "Chef's pick" is stored as "Chef’s
     * pick".
     */
    private ObjectNode addStringFieldToObjectNode(
            ObjectNode objectNode, String fieldName, String fieldValue) {
        if (StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(fieldValue)) {
            return objectNode;
        }

        objectNode.put(fieldName, fieldValue.replace("'", "’"));
        return objectNode;
    }

    @Override
    public String toString() {
        // Holds the same values as toJson, but as a flat comma-separated list and without the
        // apostrophe replacement that toJson applies.
        return formToString();
    }

    /**
     * Builds "name:value" pairs joined by commas in the order below, which differs from the JSON
     * key order. With only foodName "Pizza" set, the result is
     * "foodName:Pizza,recipes:[],cookingDirective:{}": the empty cooking mode text is skipped and
     * the two JSON defaults always print.
     */
    private String formToString() {
        String toStringValue = "";
        toStringValue = appendToString(toStringValue, FIELD_COOKING_MODE_TEXT, mCookingModeText);
        toStringValue = appendToString(toStringValue, FIELD_FOOD_NAME, mFoodName);
        toStringValue = appendToString(toStringValue, FIELD_RECIPES, mRecipes.toString());
        toStringValue = appendToString(toStringValue, FIELD_COOKING_DIRECTIVE, mCookingDirective.toString());
        toStringValue = appendToString(toStringValue, FIELD_STEP_ONE, mStep1);
        toStringValue = appendToString(toStringValue, FIELD_STEP_TWO, mStep2);
        toStringValue =
                appendToString(toStringValue, FIELD_STEP_ONE_INSTRUCTION, mStep1Instruction);
        toStringValue =
                appendToString(toStringValue, FIELD_STEP_TWO_INSTRUCTION, mStep2Instruction);
        toStringValue = appendToString(toStringValue, FIELD_OPTIONS_TEMPLATE, mOptionsTemplate);
        toStringValue = appendToString(toStringValue, FIELD_CONFIRMATION_TEMPLATE, mConfirmationTemplate);
        toStringValue = appendToString(toStringValue, FIELD_CONTINUE, mContinueText);
        toStringValue = appendToString(toStringValue, FIELD_OPTIONS, mOptionsText);
        toStringValue = appendToString(toStringValue, FIELD_BACKGROUND_COLOR, mBackgroundColor);
        toStringValue = appendToString(toStringValue, FIELD_ENTITY_ID, mEntityId);
        toStringValue = appendToString(toStringValue, FIELD_ERROR_TITLE, mErrorMessageTitle);
        toStringValue = appendToString(toStringValue, FIELD_ERROR_BODY, mErrorMessageBody);
        return toStringValue;
    }

    /**
     * Appends one "name:value" pair to the accumulated string and returns the new string; the
     * input comes back unchanged when the name or value is null or empty. Every pair that is
     * appended is non-empty, so an empty accumulator means nothing has been added yet, and only
     * that case omits the leading comma.
     */
    private String appendToString(String toStringValue, String fieldName, String fieldValue) {
        String toStringValueTmp = toStringValue;

        if (StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(fieldValue)) {
            return toStringValueTmp;
        }

        if (StringUtils.isEmpty(toStringValueTmp)) {
            toStringValueTmp = fieldName + ":" + fieldValue;
        } else {
            toStringValueTmp = toStringValueTmp + "," + fieldName + ":" + fieldValue;
        }
        return toStringValueTmp;
    }

    /**
     * Mutable builder that starts with empty strings and empty JSON containers for every optional
     * value, so build() can be called after any subset of the with-methods. Each with-method
     * overwrites the previous value and returns this for chaining.
     */
    public static class Builder {
        private String mCookingModeText = "";
        private String mFoodName = "";
        private String mStep1 = "";
        private String mStep2 = "";
        private String mStep1Instruction = "";
        private String mStep2Instruction = "";
        private String mOptionsText = "";
        private String mContinueText = "";
        private JSONArray mRecipes = new JSONArray();
        private JSONObject mCookingDirective = new JSONObject();
        private String mBackgroundColor = "";
        private String mOptionsTemplate = "";
        private String mConfirmationTemplate = "";
        private String mEntityId = "";
        private String mErrorMessageBody = "";
        private String mErrorMessageTitle = "";
        private String mListItemIdentifier;
        private String mListToken;
        private String mOrdinal;

        /**
         * The three identifiers are mandatory here and are forwarded unchanged to
         * BaseRendererData, with no defaults and no checks.
         */
        public Builder(String listItemIdentifier, String listToken, String ordinal) {
            this.mListItemIdentifier = listItemIdentifier;
            this.mListToken = listToken;
            this.mOrdinal = ordinal;
        }

        public Builder withEntityId(String entityId) {
            this.mEntityId = entityId;
            return this;
        }

        public Builder withOptionsTemplate(String optionsTemplate) {
            this.mOptionsTemplate = optionsTemplate;
            return this;
        }

        public Builder withConfirmationTemplate(String confirmationTemplate) {
            this.mConfirmationTemplate = confirmationTemplate;
            return this;
        }

        public Builder withBackgroundColor(String backgroundColor) {
            this.mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder withFoodName(String foodName) {
            this.mFoodName = foodName;
            return this;
        }

        public Builder withCookingDirective(JSONObject cookingDirective) {
            this.mCookingDirective = cookingDirective;
            return this;
        }

        public Builder withCookingModeText(String cookingModeText) {
            this.mCookingModeText = cookingModeText;
            return this;
        }

        /**
         * Whatever is passed is stored as the step-one text and emitted under the
         * confirmationStep1 key; withScanToCookConfirmationStep2 does the same for
         * confirmationStep2.
         */
        public Builder withScanToCookConfirmationStep1(String numbering) {
            this.mStep1 = numbering;
            return this;
        }

        public Builder withScanToCookConfirmationStep2(String numbering) {
            this.mStep2 = numbering;
            return this;
        }

        public Builder withScanToCookConfirmationStep1Instruction(String instruction) {
            this.mStep1Instruction = instruction;
            return this;
        }

        public Builder withScanToCookConfirmationStep2Instruction(String instruction) {
            this.mStep2Instruction = instruction;
            return this;
        }

        public Builder withOptions(String optionsText) {
            this.mOptionsText = optionsText;
            return this;
        }

        public Builder withContinue(String continueText) {
            this.mContinueText = continueText;
            return this;
        }

        public Builder withRecipes(JSONArray recipes) {
            this.mRecipes = recipes;
            return this;
        }

        public Builder withErrorMessageBody(String errorBody) {
            this.mErrorMessageBody = errorBody;
            return this;
        }

        public Builder withErrorMessageTitle(String errorTitle) {
            this.mErrorMessageTitle = errorTitle;
            return this;
        }

        /**
         * Each call creates a new data object from the builder's current values, so one builder
         * can produce several instances, and those instances share any JSONArray or JSONObject set
         * on it.
         */
        public ScanToCookRendererData build() {
            return new ScanToCookRendererData(this);
        }
    }
}
