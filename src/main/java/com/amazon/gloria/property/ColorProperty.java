/*
 * Integer property whose values are converted as colors through Evaluate.asColor, reusing
 * IntegerProperty's binding and caching logic.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorProperty extends IntegerProperty {
    public static ColorProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new ColorProperty(name, obj.get(name));
        }

        return null;
    }

    private ColorProperty(String propertyName, Object data) throws JSONException {
        super(propertyName, data);
    }

    @Override
    protected int getInternal(Object value, IAttributes attrs) {
        // Replaces the plain integer conversion; the constant 0xff000000 is the last argument
        // passed to asColor.
        return Evaluate.asColor(value, attrs, 0xff000000);
    }
}
