/*
 * Stand-in for the experiment SDK's client attributes: who asks for treatments (identifier,
 * application, its version, the OS and its version), and the platform weblabs stamped on.
 */
package com.amazon.weblab.mobile.settings;

import com.amazon.weblab.mobile.experimental.PlatformWeblabs;

public final class MobileWeblabClientAttributes {
    private final String mIdentifier;
    private final String mApplicationName;
    private final String mApplicationVersion;
    private final MobileWeblabOS mOs;
    private final String mOsVersion;
    private final PlatformWeblabs[] mPlatformWeblabs;

    public MobileWeblabClientAttributes(String identifier, String applicationName, String applicationVersion,
                                        MobileWeblabOS os, String osVersion) {
        if (identifier == null || identifier.isEmpty()) {
            throw new IllegalArgumentException("identifier can't be null nor empty");
        }
        mIdentifier = identifier;
        mApplicationName = applicationName;
        mApplicationVersion = applicationVersion;
        mOs = os;
        mOsVersion = osVersion;
        mPlatformWeblabs = new PlatformWeblabs[0];
    }

    public MobileWeblabClientAttributes(MobileWeblabClientAttributes other, PlatformWeblabs[] platformWeblabs) {
        mIdentifier = other.mIdentifier;
        mApplicationName = other.mApplicationName;
        mApplicationVersion = other.mApplicationVersion;
        mOs = other.mOs;
        mOsVersion = other.mOsVersion;
        mPlatformWeblabs = platformWeblabs.clone();
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public String toString() {
        return mApplicationName + "/" + mApplicationVersion + " " + mOs + "/" + mOsVersion;
    }
}
