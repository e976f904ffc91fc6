/*
 * Result of a discovery request, carrying a start time beside the base outcome.
 */
package com.amazon.multimodal.smarthome.commons.response;

public class DiscoverySmartHomeResponse extends BaseSmartHomeResponse {
    private long mRequestStartTime;

    public DiscoverySmartHomeResponse() {
    }

    /**
     * Returns 0 until setRequestStartTime stores a value, since the field is a primitive long.
     */
    public long getRequestStartTime() {
        return mRequestStartTime;
    }

    public void setRequestStartTime(long requestStartTime) {
        this.mRequestStartTime = requestStartTime;
    }
}
