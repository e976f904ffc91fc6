/*
 * Result of a set-custom-appliance-type request, recording a start time passed in as a long beside
 * the base outcome.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class SetCustomApplianceTypeResponse extends BaseSmartHomeResponse{
    private long requestStartTime;

    public SetCustomApplianceTypeResponse() {
    }

    public void setRequestStartTime(long requestStartTime) {
        this.requestStartTime = requestStartTime;
    }
}
