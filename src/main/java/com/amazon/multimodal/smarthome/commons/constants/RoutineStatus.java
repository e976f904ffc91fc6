/*
 * Two routine states, ENABLED and DISABLED, each carrying a string equal to its constant name,
 * which both getRoutineStatus and toString return.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * Enums for Routines Status
 *
 */
public enum RoutineStatus {


    DISABLED("DISABLED"),
    ENABLED("ENABLED");

    private String mStatus;

    private RoutineStatus(String status) {
        this.mStatus = status;
    }

    public String getRoutineStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        return mStatus;
    }
}
