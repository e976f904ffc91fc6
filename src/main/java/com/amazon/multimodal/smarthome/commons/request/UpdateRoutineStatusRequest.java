package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

/**
 * To update the status for specific routine.
 */
@SuppressWarnings({"unused"})
public class UpdateRoutineStatusRequest extends BaseSmartHomeRequest {
    private String mRoutineId;
    private String mStatus;
    /**
     * To update the status for specific routine
     */
    public UpdateRoutineStatusRequest(final Context context,
                                      final SmartHomeOperationCallback smartHomeCallback,
                                      final String routineId,
                                      final String status) {
        // The request name is fixed to "update_routine_status". The id and status are stored as
        // given, with no check.
        super("update_routine_status", context, smartHomeCallback);
        mRoutineId = routineId;
        mStatus = status;
    }

    /**
     * Get the routine id
     */
    public String getRoutineId() {
        return mRoutineId;
    }

    /**
     * Get the routine status
     */
    public String getStatus() {
        return mStatus;
    }

}
