/*
 * Loads a JSON config from an Android asset when constructed and exposes it as the "debouncer"
 * feature. setDebounceLimit changes that same node in place, so callers of getConfig see the new
 * timeouts.
 */
package com.amazon.multimodal.gloria.provider;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DebouncerFeatureProvider implements TemplateFeatureProvider {
    private final static String FEATURE_NAME = "debouncer";
    private ObjectNode mDebouncerConfig;
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * debouncerConfig is an asset path. A read failure becomes an IllegalStateException, and a
     * top-level value that is not a JSON object fails the cast with ClassCastException.
     */
    public DebouncerFeatureProvider(String debouncerConfig, Context context) {
        try (InputStream stream = context.getAssets().open(debouncerConfig)) {
            String templateString = IOUtils.toString(stream);
            mDebouncerConfig = (ObjectNode) OBJECT_MAPPER.readTree(templateString);
        } catch (IOException e) {
            throw new IllegalStateException("Could not load " + debouncerConfig, e);
        }
    }

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    public JsonNode getConfig() {
        return mDebouncerConfig;
    }

    /**
     * Requires a "payload" entry, or get returns null and the loop throws. Iterating visits an
     * array's elements or an object's values, and each must be a JSON object for the cast to work.
     * Example: setDebounceLimit(300) sets "timeout":300 on every such entry, replacing any earlier
     * value.
     */
    public void setDebounceLimit(int debounceLimitInMilliSecond) {
        JsonNode payload = mDebouncerConfig.get("payload");
        for(JsonNode jsonNode : payload){
            ((ObjectNode)jsonNode).put("timeout", debounceLimitInMilliSecond);
        }
    }
}
