/*
 * Holds display state for a light navigation item and turns it into JSON for rendering. The
 * Builder gathers the three identifiers for BaseRendererData plus the on/off, intensity, icon and
 * text values, and build() hands itself to the constructor, which copies them once. The intensity
 * action name and the widget state can still be changed through setters after construction, and
 * toJson reflects whatever they hold at call time.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Renderer data model for StatefulLightGloriaNavigateRenderer.
 */
public class StatefulLightGloriaNavigateRendererData extends BaseRendererData {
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
    private String  mIntensityActionName;
    private String  mStateCheckedText;
    private String  mStateUncheckedText;
    private String  mSecondaryText;

    /**
     * Copies each builder value by plain assignment with no validation; strings never set on the
     * Builder remain null, the two flags remain false and the intensity remains 0.
     */
    public StatefulLightGloriaNavigateRendererData(Builder builder) {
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
        this.mIntensityActionName = builder.mIntensityActionName;
        this.mStateCheckedText = builder.mStateCheckedText;
        this.mStateUncheckedText = builder.mStateUncheckedText;
        this.mSecondaryText = builder.mSecondaryText;
    }

    public String getWidgetName() {
        return mWidgetName;
    }

    /**
     * Under Jackson's default bean naming this boolean getter becomes the property
     * "isIntensitySupported" in the JSON from toJson, and isIsOn becomes "isOn".
     */
    public boolean isIsIntensitySupported() {
        return mIsIntensitySupport;
    }

    public int getIntensity() {
        return mIntensity;
    }

    public boolean isIsOn() {
        return mIsOn;
    }

    public String getIntensityActionName() {
        return mIntensityActionName;
    }

    /**
     * Together with setWidgetState, this is the only way to change the object after build(); a
     * later toJson call picks up the new value.
     */
    public void setIntensityActionName(String intensityActionName) {
        this.mIntensityActionName = intensityActionName;
    }

    public String getWidgetState() {
        return mWidgetState;
    }

    public void setWidgetState(String widgetState) {
        this.mWidgetState = widgetState;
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

    @Override
    public ObjectNode toJson() {
        // Serializes this object through its public getters with Jackson's convertValue, so each
        // getter yields one property: getWidgetName gives "widgetName" and getIntensity gives a
        // number. A field added without a getter would not appear. Null strings appear as JSON
        // null under the mapper's default settings, and a new mapper is created on every call.
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.convertValue(this, ObjectNode.class);
    }

    /**
     * Mutable builder with no defaults; each with-method overwrites the previous value and returns
     * this for chaining.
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
        private String  mIntensityActionName;
        private String  mStateCheckedText;
        private String  mStateUncheckedText;
        private String  mSecondaryText;
        private String  mListItemIdentifier;
        private String  mListToken;
        private String  mOrdinal;

        public Builder(String listItemIdentifier, String listToken, String ordinal) {
            this.mListItemIdentifier = listItemIdentifier;
            this.mListToken = listToken;
            this.mOrdinal = ordinal;
        }

        public Builder withIntensityActionName(String intensityActionName) {
            this.mIntensityActionName = intensityActionName;
            return this;
        }

        public Builder withWidgetName(String widgetName) {
            this.mWidgetName = widgetName;
            return this;
        }

        public Builder withWidgetState(String widgetState) {
            this.mWidgetState = widgetState;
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

        public Builder withIntensityState(String intensityState) {
            this.mIntensityState = intensityState;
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

        /**
         * The parameter shadows the builder field of the same name, so the explicit this is what
         * stores the value; without it, the assignment would only write the parameter back to
         * itself.
         */
        public Builder withSecondaryText(String mSecondaryText) {
            this.mSecondaryText = mSecondaryText;
            return this;
        }

        /**
         * Each call creates a separate data object, so a setter applied to one built instance does
         * not affect the builder or other instances.
         */
        public StatefulLightGloriaNavigateRendererData build() {
            return new StatefulLightGloriaNavigateRendererData(this);
        }
    }
}
