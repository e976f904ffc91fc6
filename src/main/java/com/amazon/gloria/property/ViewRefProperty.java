/*
 * An integer property whose value is read as a reference to a view id, resolved through the given
 * Ids.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewRefProperty extends IntegerProperty {
    private Ids mIds;

    /**
     * @param root The JSON object to fetch the property from
     * @param name The name of the property
     * @throws JSONException Thrown if there is an issue parsing out the binding
     */
    public static ViewRefProperty create(JSONObject root, String name, Ids ids) throws JSONException {
        // Returns null when the key is absent, and otherwise keeps the Ids instance for later
        // evaluation.
        return root.has(name) ? new ViewRefProperty(name, root.get(name), ids) : null;
    }

    protected ViewRefProperty(String key, Object value, Ids ids) throws JSONException {
        super(key, value);
        mIds = ids;
    }

    @Override
    protected int getInternal(Object object, IAttributes attributes) {
        // mIds is passed on each evaluation so that the id lookup happens when the value is read.
        return Evaluate.asViewReferenceId(object, attributes, mIds);
    }
}
