/*
 * Holds display state for a single light detail view: name, on/off and intensity values, icons,
 * status texts and identifiers. Values enter only through the Builder. Its constructor takes the
 * three identifiers handed to BaseRendererData, and its with-methods set everything else. build()
 * passes the builder to the constructor, which copies each value once. After that the class
 * exposes only getters, so the fields declared here never change.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Renderer data model for StatefulLightGloriaDetailRenderer.
 */
public class StatefulLightGloriaDetailRendererData extends BaseRendererData {
    /**
     * These fields mirror the Builder one for one. The Builder declares no defaults, so strings
     * never set on it stay null, the booleans stay false and the intensity stays 0.
     */
    private String  mWidgetName;
    private boolean mIsIntensitySupport;
    private int     mIntensity;
    private boolean mIsOn;
    private String  mPowerOnButtonIcon;
    private String  mPowerOffButtonIcon;
    private String  mTargetType;
    private String  mErrorMessage;
    private String  mWidgetState;
    private String  mIntensityState;
    private String  mEntityId;
    private String  mStateCheckedText;
    private String  mStateUncheckedText;
    private String  mSecondaryText;
    private String  mIconDrawable;
    private String  mDeviceTypeLocalized;

    /**
     * Copies each builder value by plain assignment with no null or range checks, so an intensity
     * of 150 or -1 is kept exactly as given.
     */
    public StatefulLightGloriaDetailRendererData(Builder builder) {
        super(builder.mListItemIdentifier, builder.mListToken, builder.mOrdinal);

        this.mWidgetName = builder.mWidgetName;
        this.mIsIntensitySupport = builder.mIsIntensitySupport;
        this.mIntensity = builder.mIntensity;
        this.mIsOn = builder.mIsOn;
        this.mPowerOnButtonIcon = builder.mPowerOnButtonIcon;
        this.mPowerOffButtonIcon = builder.mPowerOffButtonIcon;
        this.mTargetType = builder.mTargetType;
        this.mErrorMessage = builder.mErrorMessage;
        this.mWidgetState = builder.mWidgetState;
        this.mIntensityState = builder.mIntensityState;
        this.mEntityId = builder.mEntityId;
        this.mStateCheckedText = builder.mStateCheckedText;
        this.mStateUncheckedText = builder.mStateUncheckedText;
        this.mSecondaryText = builder.mSecondaryText;
        this.mIconDrawable = builder.mIconDrawable;
        this.mDeviceTypeLocalized = builder.mDeviceTypeLocalized;
    }

    public String getWidgetName() {
        return mWidgetName;
    }

    /**
     * Reports the flag set with withIsIntensitySupported; it is false when that builder method was
     * never called.
     */
    public boolean isIsIntensitySupport() {
        return mIsIntensitySupport;
    }

    /**
     * Returns the raw intensity value. It is 0 both when the builder set 0 and when withIntensity
     * was never called, so this getter alone cannot tell those cases apart.
     */
    public int getIntensity() {
        return mIntensity;
    }

    public boolean isIsOn() {
        return mIsOn;
    }

    public String getPowerOnButtonIcon() {
        return mPowerOnButtonIcon;
    }

    public String getPowerOffButtonIcon() {
        return mPowerOffButtonIcon;
    }

    public String getTargetType() {
        return mTargetType;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getWidgetState() {
        return mWidgetState;
    }

    public String getIntensityState() {
        return mIntensityState;
    }

    public String getEntityId() {
        return mEntityId;
    }

    public String getStateCheckedText() {
        return mStateCheckedText;
    }

    public String getStateUncheckedText() { return mStateUncheckedText; }

    public String getSecondaryText() { return mSecondaryText; }

    public String getIconDrawable() {
        return mIconDrawable;
    }

    public String getDeviceTypeLocalized() {
        return mDeviceTypeLocalized;
    }

    @Override
    public ObjectNode toJson() {
        return null;
    }

    /**
     * Mutable builder; each with-method overwrites the previous value and returns this, so calls
     * can be chained in any order and repeated, and the last call wins.
     */
    public static class Builder {
        private String  mWidgetName;
        private boolean mIsIntensitySupport;
        private int     mIntensity;
        private boolean mIsOn;
        private String  mPowerOnButtonIcon;
        private String  mPowerOffButtonIcon;
        private String  mTargetType;
        private String  mErrorMessage;
        private String  mWidgetState;
        private String  mIntensityState;
        private String  mEntityId;
        private String  mStateCheckedText;
        private String  mStateUncheckedText;
        private String  mSecondaryText;
        private String  mIconDrawable;
        private String  mDeviceTypeLocalized;
        private String  mListItemIdentifier;
        private String  mListToken;
        private String  mOrdinal;

        /**
         * The three identifiers are required; the data constructor only forwards them to
         * BaseRendererData.
         */
        public Builder(String listItemIdentifier, String listToken, String ordinal) {
            this.mListItemIdentifier = listItemIdentifier;
            this.mListToken = listToken;
            this.mOrdinal = ordinal;
        }
        
        public Builder withWidgetName(String widgetName) {
            this.mWidgetName = widgetName;
            return this;
        }

        public Builder withIsIntensitySupported(boolean isIntensitySupported) {
            this.mIsIntensitySupport = isIntensitySupported;
            return this;
        }

        public Builder withIntensity(int intensity) {
            this.mIntensity = intensity;
            return this;
        }

        public Builder withIsOn(boolean isOn) {
            this.mIsOn = isOn;
            return this;
        }

        public Builder withPowerOnButtonicon(String powerOnButtonicon) {
            this.mPowerOnButtonIcon = powerOnButtonicon;
            return this;
        }

        public Builder withPowerOffButtonIcon(String powerOffButtonIcon) {
            this.mPowerOffButtonIcon = powerOffButtonIcon;
            return this;
        }

        public Builder withTargetType(String targetType) {
            this.mTargetType = targetType;
            return this;
        }

        public Builder withErrorMessage(String errorMessage) {
            this.mErrorMessage = errorMessage;
            return this;
        }

        /**
         * withIntensityState and withWidgetState take free text; the shown code neither parses it
         * nor checks it against the on flag or the intensity.
         */
        public Builder withIntensityState(String intensityState) {
            this.mIntensityState = intensityState;
            return this;
        }

        public Builder withWidgetState(String widgetState) {
            this.mWidgetState = widgetState;
            return this;
        }

        public Builder withEntityId(String entityId) {
            this.mEntityId = entityId;
            return this;
        }

        public Builder withStateCheckedText(String stateCheckedText) {
            this.mStateCheckedText = stateCheckedText;
            return this;
        }

        public Builder withStateUncheckedText(String stateUncheckedText) {
            this.mStateUncheckedText = stateUncheckedText;
            return this;
        }

        public Builder withSecondaryText(String secondaryText) {
            this.mSecondaryText = secondaryText;
            return this;
        }

        public Builder withIconDrawable(String iconDrawable) {
            this.mIconDrawable = iconDrawable;
            return this;
        }

        public Builder withDeviceTypeLocalized(String deviceTypeLocalized) {
            this.mDeviceTypeLocalized = deviceTypeLocalized;
            return this;
        }

        /**
         * Creates a new data object from the current builder values on every call, so one builder
         * can produce several identical instances, and later with-calls affect only instances
         * built afterwards.
         */
        public StatefulLightGloriaDetailRendererData build() {
            return new StatefulLightGloriaDetailRendererData(this);
        }
    }
}
