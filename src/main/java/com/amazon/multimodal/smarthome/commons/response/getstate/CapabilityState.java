/*
 * A mutable holder for one reported capability state: namespace, name and value as strings, sample
 * and state-change times kept as unparsed strings, an uncertainty in milliseconds and a deep-query
 * flag. Nothing is validated, so any field may stay null until it is set. The numeric field
 * defaults to 0 and the flag to false. toString prints every field for logging.
 */
package com.amazon.multimodal.smarthome.commons.response.getstate;

public class CapabilityState {
    private String mNamespace;
    private String mName;
    private String mValue;
    private String mTimeOfSample;
    /**
     * A primitive long, so it reads 0 rather than null when no uncertainty has been set.
     */
    private long mUncertaintyInMilliseconds;
    /**
     * Defaults to false when no value has been set.
     */
    private boolean mIsDeepQuery;
    private String mTimeOfStateChange;

    public String getNamespace() {
        return mNamespace;
    }
    public void setNamespace(final String namespace) {
        mNamespace = namespace;
    }
    public void setName(final String name) {
        mName = name;
    }
    public String getName(){
        return mName;
    }
    public String getValue() {
        return mValue;
    }
    public void setValue(final String value) {
        mValue = value;
    }
    /**
     * Returns the string exactly as stored, without parsing or normalizing it as a time.
     */
    public String getTimeOfSample() {
        return mTimeOfSample;
    }

    public void setTimeOfSample(final String timeOfSample) {
        mTimeOfSample = timeOfSample;
    }

    /**
     * Kept separate from the sample time, and returned as stored or null if never set.
     */
    public String getTimeOfStateChange() {
        return mTimeOfStateChange;
    }

    public void setTimeOfStateChange(String timeOfStateChange) {
        mTimeOfStateChange = timeOfStateChange;
    }

    public long getUncertaintyInMilliseconds() {
        return mUncertaintyInMilliseconds;
    }

    public void setUncertaintyInMilliseconds(final long uncertaintyInMilliseconds) {
        mUncertaintyInMilliseconds = uncertaintyInMilliseconds;
    }

    public boolean getIsDeepQuery() {
        return mIsDeepQuery;
    }

    public void setIsDeepQuery(boolean isDeepQuery) {
        mIsDeepQuery = isDeepQuery;
    }

    @Override
    public String toString() {
        return String.format("mNamespace: %s, mName: %s, mValue: %s, mTimeOfSample: %s, mUncertaintyInMilliseconds: %s, "
                + "mIsDeepQuery: %s, mTimeOfStateChange: %s",
                mNamespace, mName, mValue, mTimeOfSample, mUncertaintyInMilliseconds, mIsDeepQuery, mTimeOfStateChange);
    }
}
