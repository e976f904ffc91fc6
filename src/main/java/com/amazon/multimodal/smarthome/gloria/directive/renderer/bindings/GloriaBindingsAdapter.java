/*
 * Collects an ordered list of binding entries, each holding a part, a name, a bound value and an
 * attribute kind, and serializes them into a Jackson JSON array. Subclasses fill the list, usually
 * from their constructors, through addField or through setHeader, setHeaderVisibility and
 * setFooter, which tag entries with the header or footer part. TextField marks an entry as text,
 * and VisibilityField marks it as visibility with the lower-cased enum name. toArrayNode reflects
 * only the fields added so far, in insertion order.
 */
package com.amazon.multimodal.smarthome.gloria.directive.renderer.bindings;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class GloriaBindingsAdapter {
    // DOM Part strings
    private static final String PART_HEADER = "header";
    private static final String PART_FOOTER = "footer";

    // Binding JSON field strings
    private static final String FIELD_PART = "part";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_BINDING = "binding";
    private static final String FIELD_ATTRIBUTE = "attribute";

    /**
     * Shared node factory, used by the adapter for the array and by every Field for its object.
     */
    private static final JsonNodeFactory factory = JsonNodeFactory.instance;

    /**
     * Kept in insertion order with no deduplication, so adding the same part and name twice yields
     * two JSON entries.
     */
    private List<Field> mFields;

    public GloriaBindingsAdapter() {
        mFields = new ArrayList<Field>();
    }

    /**
     * The field must be non-null, because toArrayNode calls toObjectNode on every element.
     */
    public void addField(Field field) {
        mFields.add(field);
    }

    void setHeader(String name, String value) {
        addField(new TextField(PART_HEADER, name, value));
    }

    void setHeaderVisibility(String name, VisibilityField.Visibility value) {
        addField(new VisibilityField(PART_HEADER, name, value));
    }

    void setFooter(String name, String value) {
        addField(new TextField(PART_FOOTER, name, value));
    }

    public ArrayNode toArrayNode() {
        final ArrayNode arrayNode = factory.arrayNode();

        for (Field field : mFields) {
            arrayNode.add(field.toObjectNode());
        }

        return arrayNode;
    }

    public abstract static class Field {
        private String mPart;
        private String mName;
        private String mValue;
        private String mAttribute;

        public Field(String part, String name, String value, String attribute) {
            mPart = part;
            mName = name;
            mValue = value;
            mAttribute = attribute;
        }

        /**
         * Each entry becomes an object with the keys part, name, binding and attribute, where
         * binding carries the value.
         */
        ObjectNode toObjectNode() {
            return factory.objectNode()
                    .put(FIELD_PART, mPart)
                    .put(FIELD_NAME, mName)
                    .put(FIELD_BINDING, mValue)
                    .put(FIELD_ATTRIBUTE, mAttribute);
        }
    }

    /**
     * String value-type field.
     */
    public static class TextField extends Field {
        private static final String ATTRIBUTE = "text";

        public TextField(String part, String name, String value) {
            super(part, name, value, ATTRIBUTE);
        }
    }

    /**
     * Visibility value-type field, bound as the lower-case visibility name.
     */
    public static class VisibilityField extends Field {
        private static final String ATTRIBUTE = "visibility";
        public enum Visibility {
            VISIBLE, GONE, INVISIBLE
        };

        public VisibilityField(String part, String name, Visibility value) {
            // For example, GONE is bound as "gone"; a null value throws before the field is
            // created.
            super(part, name, value.toString().toLowerCase(Locale.ROOT), ATTRIBUTE);
        }
    }
}
