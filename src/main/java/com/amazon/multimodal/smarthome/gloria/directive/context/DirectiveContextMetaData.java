/*
 * Carries smart home metadata about one directive: its source, two event times and two interaction
 * labels. String fields start as empty strings, and their setters ignore null or empty input and
 * keep the previous value, so the string getters never return null. The long times stay 0 until
 * set.
 */
package com.amazon.multimodal.smarthome.gloria.directive.context;

import org.apache.commons.lang3.StringUtils;

/**
 * The DirectiveContextMetaData class contains information specific to SmartHome.
 */
public class DirectiveContextMetaData {

    private String mSource = "";
    private long mEventTime;
    private long mSipInvocationEventTime;
    private String mInteractionLabel = "";
    private String mSipInvocationLabel = "";

    public String getSourceInfo() {
        return mSource;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public long getSipInvocationEventTime() { return  mSipInvocationEventTime; }

    public String getInteractionLabel() {
        return mInteractionLabel;
    }

    public String getSipInvocationLabel() { return mSipInvocationLabel; }

    /**
     * A null or empty argument leaves the current value in place, so once set, the source can
     * never be reset to empty through this setter.
     */
    public void setSourceInfo(final String sourceInfo) {
        if (StringUtils.isNotEmpty(sourceInfo)) {
            mSource = sourceInfo;
        }
    }

    public void setEventTime(final long eventTime) {
        mEventTime = eventTime;
    }

    public void setSipInvocationEventTime(final long eventTime) { mSipInvocationEventTime = eventTime; }

    public void setInteractionLabel(final String interactionLabel) {
        if (StringUtils.isNotEmpty(interactionLabel)) {
            mInteractionLabel = interactionLabel;
        }
    }

    public void setSipInvocationLabel(final String interactionLabel) {
        if (StringUtils.isNotEmpty(interactionLabel)) {
            mSipInvocationLabel = interactionLabel;
        }
    }
}
