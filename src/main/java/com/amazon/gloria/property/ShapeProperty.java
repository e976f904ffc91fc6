/*
 * A property whose value is evaluated into a ShapeBuilder, using the stored display metrics.
 */
package com.amazon.gloria.property;

import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class ShapeProperty extends TypedProperty<ShapeBuilder> {
    private final DisplayMetrics mMetrics;

    /**
     * @param root    The JSON object to fetch the property from
     * @param name    The name of the property
     * @param metrics The current display metrics
     * @throws JSONException Thrown if there is an issue parsing out the binding
     */
    public static ShapeProperty create(JSONObject root, String name, DisplayMetrics metrics) throws JSONException {
        // Gives null when the key is absent, so a missing shape means no property.
        return root.has(name) ? new ShapeProperty(name, root.get(name), metrics) : null;
    }

    protected ShapeProperty(String key, Object value, DisplayMetrics metrics) throws JSONException {
        super(key, value);
        mMetrics = metrics;
    }

    @Override
    protected ShapeBuilder getInternal(Object object, IAttributes attributes) {
        // For a constant value the builder is cached by TypedProperty.get and shared across reads.
        return Evaluate.asShape(object, attributes, mMetrics);
    }
}
