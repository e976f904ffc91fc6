package com.amazon.multimodal.gloria.provider;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * TemplateFeatureProvider is responsible for get content of GloriaTemplate features.
 */
public interface TemplateFeatureProvider {
    /**
     * Get the JsonNode configuration to put into template.
     */
    JsonNode getConfig();

    /**
     * Get feature name.
     */
    String getFeatureName();
}
