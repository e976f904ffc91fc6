/*
 * Supplies the "authentication" feature, whose config is a JSON object made by
 * setURLAuthentication. getConfig returns null until that method has been called at least once.
 * Each later call writes type, pattern and version again into the same node, so the last call
 * wins.
 */
package com.amazon.multimodal.gloria.provider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An authentication feature provider. Builds the URL authentication configuration.
 */
public class AuthenticationFeatureProvider implements TemplateFeatureProvider {
    private static final Logger LOGGER = Logger.getLogger(AuthenticationFeatureProvider.class.getSimpleName());
    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static String FEATURE_NAME = "authentication";
    /**
     * Created lazily; getConfig hands out this same node, so a caller holding it sees the values
     * of later calls.
     */
    private ObjectNode mAuthenticationConfig = null;
    private int mVersion;

    public AuthenticationFeatureProvider(int version) {
        mVersion = version;
    }

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    /**
     * @param type specify the type of URL authentication
     * @param regexList URL should be matched with one of the element in the regex list
     */
    public void setURLAuthentication(AuthenticationType type, List<String> regexList) {
        if (mAuthenticationConfig == null) {
            mAuthenticationConfig = OBJECT_MAPPER.createObjectNode();
        }

        ObjectMapper mapper = new ObjectMapper();
        try {
            // toString on the enum gives its constant name, such as "MAP". The pattern is stored
            // as JSON text, not as an array; for example ["a.*","b"] becomes the string
            // "[\"a.*\",\"b\"]". The type is put before the list is serialized, so if
            // serialization fails the new type is already stored but pattern and version keep
            // their old values.
            mAuthenticationConfig.put("type", type.toString())
            .put("pattern", mapper.writeValueAsString(regexList));
            mAuthenticationConfig.put("version", mVersion);
        } catch (IOException e){
            // The failure is only logged; the method returns normally and the caller is not told.
            LOGGER.log(Level.WARNING, "Invalid list of regular expression.");
        }
    }

    @Override
    public JsonNode getConfig() {
        return mAuthenticationConfig;
    }
}
