/*
 * Builds the JSON config of the timeout feature: setTimeoutProperty creates the node on first use
 * with the version, then sets duration and type, and getConfig returns that node.
 */
package com.amazon.multimodal.gloria.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Provides functionality to set the timeout duration and type of a gloria template.
 *
 * Possible TimeoutType are SHORT, LONG or TRANSIENT.
 */
public class TimeoutFeatureProvider implements TemplateFeatureProvider{
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private int mVersion = 1;
    private ObjectNode mTimeoutConfig = null;

    @Override
    public String getFeatureName() {
        return "timeout";
    }


    public TimeoutFeatureProvider(int version){
        mVersion = version;
    }
    /**
     * Set the timeout to a number of seconds when GUI interaction timeout is triggered. Please use the pre-def timeout policies.
     *
     * @param timeoutInSecond: The interval for GUI interaction in seconds.
     * @param timeoutType: The type of the timeout.
     */

    public void setTimeoutProperty(int timeoutInSecond, TimeoutType timeoutType){
        // getConfig() returns null until this runs. The version is written once, while later calls
        // overwrite duration and type; for example, setTimeoutProperty(30, SHORT) with version 1
        // gives {version:1, duration:30, type:Short}.
        if (null == mTimeoutConfig) {
            mTimeoutConfig = OBJECT_MAPPER.createObjectNode();
            mTimeoutConfig.put("version", mVersion);
        }

        mTimeoutConfig.put("duration", timeoutInSecond).put("type", timeoutType.getType());
    }

    @Override
    public JsonNode getConfig() {
        return mTimeoutConfig;
    }
}
