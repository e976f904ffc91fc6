/*
 * Records, per markup field, which property binds to which state variable, in a two-level map
 * built by chained add calls and read back per field or per field and property.
 */
package com.amazon.multimodal.gloria.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to store Property - StateVariable binding
 */
public class PropertyBindingMap {
    // The first layer of keys are the field names; each field name maps property names to binding names.
    private Map<FieldName, Map<String, String>> data = new HashMap<>();

    /**
     * Define the binding of property in one field.
     * @param fieldName The field name in markup
     * @param propertyName The property in the markup's components
     * @param bindName The Gloria state variable to bind
     */
    public PropertyBindingMap add(FieldName fieldName, String propertyName, String bindName) {
        // Inner maps are created on first use; lookups by FieldName match only if FieldName
        // implements equals and hashCode consistently.
        Map<String, String> aMap = data.get(fieldName);
        if (aMap == null) {
            aMap = new HashMap<>();
            data.put(fieldName, aMap);
        }
        // Adding the same property again for a field replaces its earlier binding.
        aMap.put(propertyName, bindName);
        return this;
    }

    /**
     * Get the bind name of the property in the component with field name.
     */
    public String getBinding(FieldName fieldName, String propertyName) {
        Map<String, String> aMap = getBindingMap(fieldName);
        // Null when either the field or the property has no binding.
        return (aMap == null) ? null : aMap.get(propertyName);
    }

    /**
     * Get the key-value pairs of one markup component
     */
    public Map<String, String> getBindingMap(FieldName fieldName) {
        return data.get(fieldName);
    }
}
