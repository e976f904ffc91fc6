/*
 * The base of the capability state classes: the fields every capability state of a smart-home
 * entity carries (the interface namespace, the capability name, its type and version, when the
 * state was sampled and when it last changed, the uncertainty of the sample and whether it came
 * from a deep query), and the abstract state value and scale that each subclass holds in its own
 * type. SmartHomeEntityCapabilityFactory creates the subclasses and fills them.
 */
package com.amazon.multimodal.smarthome.commons.entity.capability;

public abstract class SmartHomeEntityCapability {

    private String mNamespace;
    private String mName;
    private String mType;
    private String mVersion;
    private String mTimeOfSample;
    private String mTimeOfStateChange;
    private long mUncertaintyInMilliseconds;
    private boolean mIsDeepQuery;

    public String getNameSpace() {
        return mNamespace;
    }

    public void setNamespace(String namespace) {
        mNamespace = namespace;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setTimeOfSample(String timeOfSample) {
        mTimeOfSample = timeOfSample;
    }

    public void setTimeOfStateChange(String timeOfStateChange) {
        mTimeOfStateChange = timeOfStateChange;
    }

    public void setUncertaintyInMilliseconds(long uncertaintyInMilliseconds) {
        mUncertaintyInMilliseconds = uncertaintyInMilliseconds;
    }

    public void setIsDeepQuery(boolean isDeepQuery) {
        mIsDeepQuery = isDeepQuery;
    }

    public abstract void setStateValue(Object value);

    public abstract Object getStateValue();

    public abstract void setStateScale(Object scale);

    public abstract Object getStateScale();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mNamespace + ":" + mName + "=" + getStateValue()
                + " " + getStateScale() + ", timeOfSample=" + mTimeOfSample + "}";
    }
}
