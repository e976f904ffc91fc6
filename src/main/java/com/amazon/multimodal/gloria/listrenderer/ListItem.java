/*
 * Holds one list entry: an identifier, an ordinal, the payload kept as JSON text, and an optional
 * navigation type. The payload is stored only as a string and is parsed again on every call to
 * getListItemPayload. getListItemAsObjectNode uses that parse to build a JSON object for the item.
 * The builder gathers values and passes them to the constructor. One static mapper, set up once in
 * the static block, is shared for parsing and for the deprecated builder setter.
 */
package com.amazon.multimodal.gloria.listrenderer;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * Data class that represents a single list item, which includes payload data.
 */
public class ListItem {
    /**
     * Shared by all instances and by the builder; the static block below configures it when the
     * class loads, before any method can use it.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        // When this mapper binds JSON to a type, properties with no matching member are skipped
        // instead of raising an error.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // ANY visibility lets the mapper detect members whatever their access modifier, so the
        // private fields here are visible to it.
        mapper.setVisibilityChecker(mapper.getVisibilityChecker().with(JsonAutoDetect.Visibility.ANY));
    }

    private String listItemIdentifier;
    private Integer ordinalNumber;
    /**
     * Raw JSON text; no parsed form is kept, so every read of the payload as a node parses this
     * string afresh.
     */
    private String listItemPayloadAsString;

    /**
     * When serialized, the field is left out entirely if it is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private NavigationType navigationType;

    public ListItem(String listItemIdentifier,
                    Integer ordinalNumber,
                    String listItemPayloadAsString,
                    NavigationType navigationType) {
        this.listItemIdentifier = listItemIdentifier;
        this.ordinalNumber = ordinalNumber;
        this.listItemPayloadAsString = listItemPayloadAsString;
        this.navigationType = navigationType;
    }

    public String getListItemIdentifier() {
        return listItemIdentifier;
    }

    public Integer getOrdinalNumber() {
        return ordinalNumber;
    }

    /**
     * Returns null when the payload string is null, otherwise a newly parsed node, so edits to the
     * result never change this item. Text that cannot be read as a JSON object ends in an
     * IllegalArgumentException that wraps the mapper's IOException. JsonIgnore keeps this derived
     * view out of serialization, so only the string form is written.
     */
    @JsonIgnore
    public ObjectNode getListItemPayload() {
        final ObjectNode listItemNode;
        if (listItemPayloadAsString == null) {
            listItemNode = null;
        } else {
            try {
                listItemNode = mapper.readValue(listItemPayloadAsString, ObjectNode.class);
            } catch (IOException ex) {
                throw new IllegalArgumentException("Error occurred while serializing listItemPayload to string", ex);
            }
        }
        return listItemNode;
    }

    public String getListItemPayloadAsString() {
        return listItemPayloadAsString;
    }

    public NavigationType getNavigationType() {
        return navigationType;
    }

    public static ListItemBuilder builder() {
        return new ListItemBuilder();
    }

    /**
     * Identifier and navigation type appear only when non-null, while ordinalNumber and
     * listItemPayload are always written, as JSON null when absent. Example: identifier "a",
     * ordinal 3, payload {"x":1}, GO_BACK gives
     * {"listItemIdentifier":"a","navigationType":"GO_BACK","ordinalNumber":3,"listItemPayload":{"x":1}}.
     */
    @JsonIgnore
    public ObjectNode getListItemAsObjectNode() {
        // The exact-BigDecimal factory keeps the scale of decimal values created through this
        // node, so 1.10 is not reduced to 1.1.
        final ObjectNode listItemNode = new ObjectNode(JsonNodeFactory.withExactBigDecimals(true));
        if(getListItemIdentifier() != null) {
            listItemNode.put("listItemIdentifier", this.getListItemIdentifier());
        }
        if(getNavigationType() != null) {
            // name() writes the constant's declared name, such as "NONE".
            listItemNode.put("navigationType", this.getNavigationType().name());
        }
        listItemNode.put("ordinalNumber", this.getOrdinalNumber());
        // This parses the payload, so a malformed payload string makes the whole conversion throw.
        listItemNode.set("listItemPayload", this.getListItemPayload());
        return listItemNode;
    }

    /**
     * Every field starts as null. Each setter returns the same builder for chaining, and build
     * reads the current values, so one builder can produce several items.
     */
    public static class ListItemBuilder {
        private String listItemIdentifier;
        private Integer ordinalNumber;
        private String listItemPayloadAsString;
        private NavigationType navigationType;

        public ListItemBuilder listItemIdentifier(String listItemIdentifier) {
            this.listItemIdentifier = listItemIdentifier;
            return this;
        }

        public ListItemBuilder ordinalNumber(Integer ordinalNumber) {
            this.ordinalNumber = ordinalNumber;
            return this;
        }

        /**
         * Serializes the node with the shared mapper and stores only the resulting text. Later
         * changes to the passed node therefore do not reach the item. A write failure becomes an
         * IllegalArgumentException.
         */
        @Deprecated
        public ListItemBuilder listItemPayload(ObjectNode listItemPayload) {
            try {
                return listItemPayloadAsString(mapper.writeValueAsString(listItemPayload));
            } catch (IOException ex) {
                throw new IllegalArgumentException("Error occurred while serializing listItemPayload to string", ex);
            }
        }

        public ListItemBuilder listItemPayloadAsString(String listItemPayloadAsString) {
            this.listItemPayloadAsString = listItemPayloadAsString;
            return this;
        }

        public ListItemBuilder navigationType(NavigationType navigationType) {
            this.navigationType = navigationType;
            return this;
        }

        public ListItem build() {
            return new ListItem(listItemIdentifier, ordinalNumber, listItemPayloadAsString, navigationType);
        }

        /**
         * The payload string is left out; only identifier, ordinal and navigation type are shown.
         */
        @Override
        public String toString() {
            return "ListItemBuilder [listItemIdentifier=" + listItemIdentifier
                    + ", ordinalNumber=" + ordinalNumber + ", navigationType=" + navigationType + "]";
        }

    }

}
