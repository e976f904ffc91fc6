/*
 * Static JSON helpers that all share one mapper built by SerializerFactory, so output uses
 * field-based properties with converted parameter names, and unknown keys are ignored when
 * reading. toJson and fromJson are the basic pair. serializeAndResurrect chains them to check that
 * a POJO survives a round trip, and convertObjectToJsonNode goes through a JSON string to get a
 * tree. Only convertStringToJsonNode uses a fresh plain mapper.
 */
package com.amazon.multimodal.gloria.serialization;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class SerializationUtility {

    // use the default object mapper specified on the factory
    private static final ObjectMapper objectMapper = SerializerFactory.createDefaultObjectMapper();

    /**
     * Does serialization and deserialization of an object to/from JSON,
     * for sanity-checking readability (and writability) of a Class POJO.
     *
     * @param objectToConvert a given serializable object generated from a POJO
     * @param expectedClassType used for deserializing and validating
     * @param <T> a serializable POJO
     * @return an object of the given expectedClassType
     */
    public static <T> T serializeAndResurrect(T objectToConvert, Class<T> expectedClassType) throws IOException {
        // Round trip through the shared mapper: JSON keys with no matching field are skipped on
        // reading, so fields absent from the JSON keep their defaults instead of causing a
        // failure.
        String jsonOfObject = toJson(objectToConvert);
        return fromJson(jsonOfObject, expectedClassType);
    }

    /**
     * Converts an object to JSON. It explicitly throws out an IOException to
     * require apps call this within a try/catch block
     *
     * @param payloadToConvert the object to convert
     * @return the json encoded string version of the object
     */
    public static String toJson(Object payloadToConvert) throws IOException {
        return objectMapper.writeValueAsString(payloadToConvert);
    }

    /**
     * Converts a JSON encoded string to an object. It explicitly throws out an IOException
     * to make sure clients dealing with this object interacts within a try/catch block
     *
     * @param jsonEncodedObject a string of JSON encoding an object
     * @param expectedClassType the type of object to read in and return
     * @return an object that represents the json encoded object
     */
    public static <T> T fromJson(String jsonEncodedObject, Class<T> expectedClassType)
            throws IOException {
        return objectMapper.readValue(jsonEncodedObject, expectedClassType);
    }

    /**
     * Creates a default object mapper with field based serialization,
     * that will also ignore any unknown types when deserializing
     *
     * @return a new instance of Object Mapper
     * @see SerializerFactory#createDefaultObjectMapper()
     */
    @Deprecated
    public static ObjectMapper createDefaultObjectMapper() {
        // Builds a separate mapper on every call, so configuration changes made on it do not reach
        // the shared mapper used by the other methods here.
        return SerializerFactory.createDefaultObjectMapper();
    }

    public static JsonNode convertObjectToJsonNode(final Object objectToConvert) throws IOException {
        // Serializing payload to a generic JSON node
        final String objectToString = objectMapper.writeValueAsString(objectToConvert);
        // Parsing the written string back yields a tree whose keys are the converted parameter
        // names, e.g. "name" for field mName.
        return objectMapper.readTree(objectToString);
    }

    public static JsonNode convertStringToJsonNode(String jsonString) throws IOException {
        // readTree only parses text into a tree, so this plain mapper's lack of the field naming
        // setup does not change the result.
        final ObjectMapper mapper = new ObjectMapper();
        return mapper.readTree(jsonString);
    }
}
