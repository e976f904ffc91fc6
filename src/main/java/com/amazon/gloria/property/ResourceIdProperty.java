/*
 * An integer property whose value is read as a resource id.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceIdProperty extends IntegerProperty {
    /**
     * @param root The JSON object to fetch the property from
     * @param name The name of the property
     * @throws JSONException Thrown if there is an issue parsing out the binding
     */
    public static ResourceIdProperty create(JSONObject root, String name) throws JSONException {
        // Returns null when the key is missing from the JSON object.
        return root.has(name) ? new ResourceIdProperty(name, root.get(name)) : null;
    }

    protected ResourceIdProperty(String key, Object value) throws JSONException {
        super(key, value);
    }

    @Override
    protected int getInternal(Object object, IAttributes attributes) {
        // Zero is the fallback id when the value can't be resolved.
        return Evaluate.asResourceId(object, attributes, 0);
    }
}
