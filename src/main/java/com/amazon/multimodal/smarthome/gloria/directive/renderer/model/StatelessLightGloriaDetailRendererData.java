/*
 * Holds the display values for a light's detail view, with an on/off pair, an optional intensity
 * action and error or secondary text, and turns them into a Jackson ObjectNode. Callers usually
 * fill it through the nested Builder, whose build method copies every builder field into a new
 * instance once. After that only getters read the values, so the instance does not change. toJson
 * serializes through the public getters, so every getter, including the computed button-length
 * flag, shapes the emitted JSON.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class StatelessLightGloriaDetailRendererData extends BaseRendererData {
    /**
     * These fields are set only by the Builder constructor. The three-argument constructor leaves
     * them at null, and the intensity flag at false.
     */
    private String mWidgetName;

    private boolean mIsIntensitySupported;

    private String mOnButtonValue;

    private String mOffButtonValue;

    private String mIntensityActionName;

    private String mTargetType;

    private String mEntityId;

    private String mErrorMessage;

    private String mSecondaryText;

    private String mMinButtonText;

    private String mMaxButtonText;

    /**
     * Passes only the list position values to the base class. Every widget field stays unset, so
     * toJson emits those properties with null values and the flag as false.
     */
    public StatelessLightGloriaDetailRendererData(String mListItemIdentifier, String mListToken, String mOrdinal) {
        super(mListItemIdentifier, mListToken, mOrdinal);
    }

    /**
     * Jackson finds properties through the public getters, so getIsIntensitySupported becomes
     * "isIntensitySupported" and getIsButtonTextLong adds a computed "isButtonTextLong". A default
     * mapper writes null properties rather than dropping them.
     */
    @Override
    public ObjectNode toJson() {
        final ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.convertValue(this, ObjectNode.class);
    }

    /**
     * Constructs a new stateless light gloria renderer data with the given builder.
     *
     * @param builder The builder used to construct the renderer data.
     */
    public StatelessLightGloriaDetailRendererData(final Builder builder) {
        // The list item identifier, token and ordinal come from the builder's constructor
        // arguments, so they are always supplied even if no with-method is called.
        super(builder.mListItemIdentifier, builder.mListToken, builder.mOrdinal);

        mWidgetName = builder.mWidgetName;
        mIsIntensitySupported = builder.mIsIntensitySupported;
        // The builder stores these as on/off button text, and they land in the fields that
        // getOnButtonValue and getOffButtonValue expose.
        mOnButtonValue = builder.mOnButtonText;
        mOffButtonValue = builder.mOffButtonText;
        mIntensityActionName = builder.mIntensityActionName;
        mTargetType = builder.mTargetType;
        mEntityId = builder.mEntityId;
        mErrorMessage = builder.mErrorMessage;
        mSecondaryText = builder.mSecondaryText;
        mMinButtonText = builder.mMinButtonText;
        mMaxButtonText = builder.mMaxButtonText;
    }

    public String getWidgetName() {
        return mWidgetName;
    }

    public boolean getIsIntensitySupported() {
        return mIsIntensitySupported;
    }

    public String getOnButtonValue() {
        return mOnButtonValue;
    }

    public String getOffButtonValue() {
        return mOffButtonValue;
    }

    public String getIntensityActionName() {
        return mIntensityActionName;
    }

    public String getTargetType() {
        return mTargetType;
    }

    public String getEntityId() {
        return mEntityId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    /**
     * Returns true when either button label is longer than six characters, and null labels count
     * as short. For example, "Turn On" has seven characters and gives true, while "On" and "Off"
     * give false.
     */
    public boolean getIsButtonTextLong() {
        return (mOffButtonValue != null && mOffButtonValue.length() > 6) ||
                (mOnButtonValue != null && mOnButtonValue.length() > 6);
    }

    public String getMinButtonText() {
        return mMinButtonText;
    }

    public String getMaxButtonText() { return mMaxButtonText; }

    /**
     * Builder for an {@link StatelessLightGloriaDetailRendererData}.
     */
    public static class Builder {
        /**
         * Values collected by the with-methods. Any of them left unset reaches the built object as
         * null, or as false for the intensity flag.
         */
        private String mWidgetName;

        private boolean mIsIntensitySupported;

        private String mOnButtonText;

        private String mOffButtonText;

        private String mIntensityActionName;

        private String mListItemIdentifier;

        private String mListToken;

        private String mOrdinal;

        private String mTargetType;

        private String mEntityId;

        private String mErrorMessage;

        private String mSecondaryText;

        private String mMinButtonText;

        private String mMaxButtonText;

        /**
         * Constructs a new builder with the given list item values.
         *
         * @param listItemIdentifier String
         * @param listToken String
         * @param ordinal String
         */
        public Builder(final String listItemIdentifier,
                       final String listToken, final String ordinal) {
            // The list position values are required up front, while every other value is optional
            // and set through the chained with-methods.
            mListItemIdentifier = listItemIdentifier;
            mListToken = listToken;
            mOrdinal = ordinal;
        }

        /**
         * @param widgetName widget name
         * @return builder
         */
        public Builder withWidgetName(final String widgetName) {
            mWidgetName = widgetName;
            return this;
        }

        /**
         * Specifies whether intensity is supported.
         * @param isIntensitySupported boolean toggler
         * @return builder
         */
        public Builder withIsIntensitySupported(final boolean isIntensitySupported) {
            mIsIntensitySupported = isIntensitySupported;
            return this;
        }

        /**
         * Specifies the on button text.
         * @param onButtonText on button text
         * @return builder
         */
        public Builder withOnButtonValue(final String onButtonText) {
            mOnButtonText = onButtonText;
            return this;
        }

        /**
         * Specifies the off button text.
         * @param offButtonText off button text.
         * @return builder
         */
        public Builder withOffButtonValue(final String offButtonText) {
            mOffButtonText = offButtonText;
            return this;
        }

        /**
         * Specifies the action name for slider change.
         * @param intensityActionName slider change action name
         * @return builder
         */
        public Builder withIntensityActionName(final String intensityActionName) {
            mIntensityActionName = intensityActionName;
            return this;
        }

        /**
         * Specifies the target type.
         * @param targetType target type
         * @return builder
         */
        public Builder withTargetType(final String targetType) {
            mTargetType = targetType;
            return this;
        }

        /**
         * Specifies the entity id
         * @param entityId entityId
         * @return builder
         */
        public Builder withEntityId(final String entityId) {
            mEntityId = entityId;
            return this;
        }

        /**
         * Specifies the error message
         * @param errorMessage errorMessage
         * @return builder
         */
        public Builder withErrorMessage(final String errorMessage) {
            mErrorMessage = errorMessage;
            return this;
        }

        /**
         * Specifies the secondary text under the device name
         * @param secondaryText secondary text
         * @return builder
         */
        public Builder withSecondaryText(final String secondaryText) {
            mSecondaryText = secondaryText;
            return this;
        }

        public Builder withMinButtonText(final String minButtonText) {
            mMinButtonText = minButtonText;
            return this;
        }

        public Builder withMaxButtonText(final String maxButtonText) { mMaxButtonText = maxButtonText; return this; }


        /**
         * @return an instance of a {@link StatelessLightGloriaDetailRendererData} initialized with the given
         * specifications.
         */
        public StatelessLightGloriaDetailRendererData build() {
            // Each call creates a new object from the builder's current values. The builder can be
            // changed and reused afterwards without affecting objects already built.
            return new StatelessLightGloriaDetailRendererData(this);
        }
    }
}
