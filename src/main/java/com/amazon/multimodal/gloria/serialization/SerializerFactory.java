/*
 * Builds a new ObjectMapper on each call, configured to map objects by their fields alone and to
 * name those fields with the Alexa convention; SerializationUtility keeps one such mapper for its
 * helpers.
 */
package com.amazon.multimodal.gloria.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class SerializerFactory {
    public static ObjectMapper createDefaultObjectMapper() {
        final ObjectMapper objMapper = new ObjectMapper();

        //setting visibility and ignoring failures on unknown properties
        objMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Objects with no serializable fields are written as {} instead of failing, and JSON keys
        // without a matching field are skipped when reading.
        objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Fields of any visibility, private included, become properties, while getters and
        // is-getters are ignored, so computed values are never written.
        objMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        objMapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        objMapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);

        // Using Alexa naming convention for field names.
        objMapper.setPropertyNamingStrategy(new AlexaPropertyNamingStrategy());

        return objMapper;
    }
}
