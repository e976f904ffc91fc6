/*
 * Holds one Jackson object node that subclasses fill through the put overloads and turn into a
 * JSON string with toJson. Putting a key that already exists replaces its value.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.serializer;

import com.amazon.multimodal.gloria.serialization.SerializationUtility;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public abstract class JsonSerializer {

    static final JsonNodeFactory sFactory = JsonNodeFactory.instance;

    private ObjectNode mNode = sFactory.objectNode();

    public void put(String key, String value) {
        mNode.put(key, value);
    }

    /**
     * Ints and doubles are stored as their string forms, so put("n", 2) yields "2" and put("x",
     * 1.5) yields "1.5" rather than numbers; booleans stay JSON booleans.
     */
    public void put(String key, int value) {
        mNode.put(key, Integer.toString(value));
    }

    public void put(String key, boolean value) {
        mNode.put(key, value);
    }

    public void put(String key, double value) {
        mNode.put(key, Double.toString(value));
    }

    public void put(String key, JsonNode value) {
        // set attaches the given node itself, so later changes to that node also show in the
        // output.
        mNode.set(key, value);
    }

    public String toJson() throws IOException {
        return SerializationUtility.toJson(mNode);
    }
}
