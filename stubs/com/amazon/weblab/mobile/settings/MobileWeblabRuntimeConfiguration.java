/*
 * Stand-in for the experiment SDK's runtime settings: where the client keeps its treatments,
 * whether it refreshes them when created, and which service stage it asks.
 */
package com.amazon.weblab.mobile.settings;

public final class MobileWeblabRuntimeConfiguration {
    private final String mDirectory;
    private boolean mUpdateAtInitEnabled;
    private MobileWeblabServiceEndpoint mEndpoint = MobileWeblabServiceEndpoint.PROD;

    public MobileWeblabRuntimeConfiguration(String directory) {
        mDirectory = directory;
    }

    public MobileWeblabRuntimeConfiguration(MobileWeblabRuntimeConfiguration other) {
        mDirectory = other.mDirectory;
        mUpdateAtInitEnabled = other.mUpdateAtInitEnabled;
        mEndpoint = other.mEndpoint;
    }

    public String getDirectory() {
        return mDirectory;
    }

    public boolean isUpdateAtInitEnabled() {
        return mUpdateAtInitEnabled;
    }

    public void setUpdateAtInitEnabled(boolean updateAtInitEnabled) {
        mUpdateAtInitEnabled = updateAtInitEnabled;
    }

    public MobileWeblabServiceEndpoint getEndpoint() {
        return mEndpoint;
    }

    public void setEndpoint(MobileWeblabServiceEndpoint endpoint) {
        mEndpoint = endpoint;
    }
}
