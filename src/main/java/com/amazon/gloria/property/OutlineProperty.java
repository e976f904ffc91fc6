/*
 * A property whose value is evaluated into an Outline, with the display metrics stored so that
 * evaluation can convert sizes.
 */
package com.amazon.gloria.property;

import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class OutlineProperty extends TypedProperty<Outline> {
    private final DisplayMetrics mMetrics;

    /**
     * @param root    The JSON object to fetch the property from
     * @param name    The name of the property
     * @param metrics The current display metrics
     * @throws JSONException Thrown if there is an issue parsing out the binding
     */
    public static OutlineProperty create(JSONObject root, String name, DisplayMetrics metrics) throws JSONException {
        // Returns null rather than a property when the key is absent, so callers must null-check.
        return root.has(name) ? new OutlineProperty(name, root.get(name), metrics) : null;
    }

    protected OutlineProperty(String key, Object value, DisplayMetrics metrics) throws JSONException {
        super(key, value);
        mMetrics = metrics;
    }

    @Override
    protected Outline getInternal(Object object, IAttributes attributes) {
        // Runs on each bound read, or once when the value is constant, through TypedProperty.get.
        return Evaluate.asOutline(object, attributes, mMetrics);
    }
}
