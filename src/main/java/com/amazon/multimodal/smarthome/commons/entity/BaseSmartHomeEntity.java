/*
 * Common base for smart home entities, holding a name, a last-used time and an ordered list of
 * required verifications. The list is created empty in the constructor, so
 * getVerificationsRequired never returns null, and addVerification appends to it.
 */
package com.amazon.multimodal.smarthome.commons.entity;

import com.amazon.multimodal.smarthome.commons.entity.verification.Verification;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSmartHomeEntity {

    // A friendly name for an appliance.
    private String mName;
    /**
     * Stored exactly as given and zero until set; no unit is applied here.
     */
    private long mLastUsedTime;
    private List<Verification> verificationsRequired;


    public BaseSmartHomeEntity() {
        verificationsRequired = new ArrayList<>();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setLastUsedTime(long lastUseTime) {

        mLastUsedTime = lastUseTime;
    }

    public long getLastUsedTime() {

        return mLastUsedTime;
    }

    /**
     * Adds the verification to the list of required verification for the given device, keeping
     * the order in which verifications are added. Null is ignored.
     */
    public void addVerification(Verification verification) {
        if (verification != null) {
            verificationsRequired.add(verification);
        }
    }

    /**
     * Returns the list of verification associated with this device.
     */
    public List<Verification> getVerificationsRequired() {
        // Returns the live list, not a copy, so changes made through it affect this entity.
        return verificationsRequired;
    }
}
