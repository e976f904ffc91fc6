/*
 * Result of a create-recommended-routine request, carrying the identifier of the created routine
 * beside the base outcome.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class CreateRecommendedRoutineResponse extends BaseSmartHomeResponse {
    private String mRoutineId;

    public CreateRecommendedRoutineResponse() {
    }


    public void setRoutineId(String routineId) {
        mRoutineId = routineId;
    }

    /**
     * Returns null until setRoutineId has been called.
     */
    public String getRoutineId() {
        return mRoutineId;
    }
}
