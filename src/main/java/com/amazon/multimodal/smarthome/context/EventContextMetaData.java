/*
 * Holds mutable metadata about an event: a source string, two labels, two timestamps and a UI
 * mode, read and written through plain getters and setters.
 */
package com.amazon.multimodal.smarthome.context;

import org.apache.commons.lang3.StringUtils;

/**
 * EventContextMetaData is used to store the attributes of the metadata of an event directives.
 */
public class EventContextMetaData {

    /**
     * The string fields start as "" and their setters ignore null or empty input. Their getters
     * therefore never return null, and once a value is set it cannot be cleared back to empty.
     */
    private String mSource = "";

    private String mInteractionLabel = "";
    private String mSipInvocationLabel = "";
    /**
     * Both timestamps stay 0 until set; their unit is whatever callers pass in.
     */
    private long mEventTime;
    private long mSipInvocationEventTime;

    /**
     * Defaults to 0 and is stored without any range check.
     */
    private int mUiMode = 0;

    public EventContextMetaData() {}

    public String getSourceInfo() {
        return mSource;
    }

    public int getUiMode() {
        return mUiMode;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public long getSipInvocationEventTime() { return  mSipInvocationEventTime; }

    public String getInteractionLabel() {
        return mInteractionLabel;
    }

    public String getSipInvocationLabel() { return mSipInvocationLabel; }

    public void setSourceInfo(final String source) {
        if (StringUtils.isNotEmpty(source)) {
            mSource = source;
        }
    }

    public void setEventTime(final long eventTime) {
        mEventTime = eventTime;
    }

    public void setSipInvocationEventTime (final long eventTime) {
        mSipInvocationEventTime = eventTime;
    }

    public void setUiMode(final int uiMode) {
        mUiMode = uiMode;
    }

    public void setInteractionLabel(final String interactionLabel) {
        if (StringUtils.isNotEmpty(interactionLabel)) {
            mInteractionLabel = interactionLabel;
        }
    }

    /**
     * Follows the same non-empty rule as setInteractionLabel, but writes the SIP invocation label
     * instead.
     */
    public void setSipInvocationLabel(final String interactionLabel) {
        if (StringUtils.isNotEmpty(interactionLabel)) {
            mSipInvocationLabel = interactionLabel;
        }
    }
}
