/*
 * A property whose value is evaluated as a string.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class StringProperty extends TypedProperty<String> {

    /**
     * @param root The JSON object to fetch the property from
     * @param name The name of the property
     * @throws JSONException Thrown if there is an issue parsing out the binding
     */
    public static StringProperty create(JSONObject root, String name) throws JSONException {
        // A missing key yields null, not an empty-string property.
        return root.has(name) ? new StringProperty(name, root.get(name)) : null;
    }

    protected StringProperty(String key, Object value) throws JSONException {
        super(key, value);
    }

    @Override
    protected String getInternal(Object object, IAttributes attributes) {
        // The empty string is the fallback when the value can't be resolved as a string.
        return Evaluate.asString(object, attributes, "");
    }
}
