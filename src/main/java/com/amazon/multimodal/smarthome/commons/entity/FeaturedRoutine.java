/*
 * A featured routine entity with an id, summary, name, user-routine flag and enabled state. Status
 * is parsed from a string into RoutineStatus when set and returned as the constant name when read,
 * and toString joins every field into one debug line.
 */
package com.amazon.multimodal.smarthome.commons.entity;

import com.amazon.multimodal.smarthome.commons.constants.RoutineStatus;

/**
 * Representation of a Featured Routine
 */

public class FeaturedRoutine extends BaseSmartHomeEntity {

    String mRoutineId;
    String mSummary;
    /**
     * This field has the same name as the base class's private name field, so the overrides below
     * store and read the name here instead of in the base class.
     */
    String mName;
    RoutineStatus mStatus;
    boolean mUserRoutine;

    /**
     * FeaturedRoutineId is the ID of the featured routine.
     */
    public String getRoutineId() {
        return mRoutineId;
    }

    public void setRoutineId(String RoutineId) {
        this.mRoutineId = RoutineId;
    }

    /**
     * Returns true if it is a user routine.
     */
    public boolean isUserRoutine() {
        return mUserRoutine;
    }

    public void setUserRoutine(boolean isUserRoutine) {
        this.mUserRoutine = isUserRoutine;
    }

    /**
     * Name of the Featured Routine
     */
    @Override
    public void setName(String featuredRoutineName) {
        this.mName = featuredRoutineName;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Get the Routine Status ("DISABLED", "ENABLED")
     */
    public String getStatus() {
        // Returns the constant's name, which here equals its string value, so ENABLED gives
        // "ENABLED".
        return mStatus == null ? null : mStatus.name();
    }

    /**
     * Sets the `status` value ("DISABLED" or "ENABLED") for the given featured routine.
     */
    public void setStatus(String status) {
        try {
            // Exact, case-sensitive match; any other string such as "enabled" or "ACTIVE" is
            // stored as DISABLED, so unrecognized input leaves the routine disabled.
            this.mStatus = status == null ? RoutineStatus.DISABLED : RoutineStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            mStatus = RoutineStatus.DISABLED;
        }
    }

    /**
     * Get the Routine Summary
     */
    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String mSummary) {

        this.mSummary = mSummary;
    }

    @Override
    public String toString() {
        StringBuilder devicesAsStringBuilder = new StringBuilder();
        devicesAsStringBuilder.append("Name:").append(getName()).
                append(" Summary :").
                append(getSummary()).
                append(" RoutineID:").
                append(getRoutineId()).
                append("Is User Routine ? :").
                append(isUserRoutine()).
                append(" Status:").
                append(getStatus());

        return devicesAsStringBuilder.toString();
    }
}
