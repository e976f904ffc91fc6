/*
 * Result of a routine-execution request, with no state beyond the inherited success flag and
 * error.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class ExecuteRoutineResponse extends BaseSmartHomeResponse {
    /**
     * Response for ExecuteRoutine
     */
    public ExecuteRoutineResponse(){

    }
}
