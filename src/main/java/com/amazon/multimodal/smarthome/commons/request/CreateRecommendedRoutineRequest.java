/*
 * Carries the id of a recommended routine to create, next to the common request fields.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;

public class CreateRecommendedRoutineRequest extends BaseSmartHomeRequest {
    /**
     * Final and set only in the constructor.
     */
    private final String mRecommendedRoutineId;

    public CreateRecommendedRoutineRequest(String operation, Context context, SmartHomeOperationCallback callback, String recommendedRoutineId) {
        super(operation, context, callback);
        this.mRecommendedRoutineId = recommendedRoutineId;
    }

    public String getRecommendedRoutineId() {
        // Returns the id exactly as passed, null included.
        return mRecommendedRoutineId;
    }
}
