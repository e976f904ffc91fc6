package com.amazon.multimodal.smarthome.commons.response;

/**
 * Adds nothing beyond the base success and error fields.
 */
public class IntensityStateChangeSmartHomeResponse extends BaseSmartHomeResponse {

    /**
     * Response for SetPercentage | IncrementPercentage | DecrementPercentage directives
     */
    public IntensityStateChangeSmartHomeResponse(){

    }
}
