/*
 * Result of an update-routine-status request, which keeps the status as a RoutineStatus constant
 * and exposes it to callers as that constant's name.
 */
package com.amazon.multimodal.smarthome.commons.response;

import com.amazon.multimodal.smarthome.commons.constants.RoutineStatus;

public class UpdateRoutineStatusResponse extends BaseSmartHomeResponse {
    private RoutineStatus mStatus;

    /**
     * Response for UpdateRoutineStatus
     */
    public UpdateRoutineStatusResponse(){
    }

    /**
     * Returns null when no status has been set; otherwise it returns the constant's exact name.
     */
    public String getStatus(){
        return mStatus == null ? null: mStatus.name();
    }

    /**
     * Converts through valueOf, which needs an exact, case-sensitive constant name; any other
     * string falls back to DISABLED, while null throws NullPointerException, which the catch below
     * does not handle.
     */
    public void setStatus(String status) {

        try {
            mStatus = RoutineStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            mStatus = RoutineStatus.DISABLED;
        }

    }
}
