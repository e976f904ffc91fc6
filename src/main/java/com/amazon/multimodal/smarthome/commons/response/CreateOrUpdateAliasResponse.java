/*
 * Result of a create-or-update-alias request that records, beside the base outcome, a start time
 * passed in as a long.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class CreateOrUpdateAliasResponse extends BaseSmartHomeResponse {
    private long requestStartTime;
    public CreateOrUpdateAliasResponse() {
    }

    public void setRequestStartTime(long requestStartTime) {
        this.requestStartTime = requestStartTime;
    }
}
