/*
 * Result of an update-usage request, with no state beyond the inherited success flag and error.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class UpdateUsageResponse extends BaseSmartHomeResponse{
    /**
     * Response for UpdateUsage
     */
    public UpdateUsageResponse(){

    }
}
