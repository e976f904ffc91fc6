/*
 * Reads a drawable property from JSON, turning its value into a DrawableBuilder through
 * Evaluate.asDrawable so the Drawable itself is built later for a given Context.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawableProperty extends TypedProperty<DrawableBuilder> {
    public static DrawableProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new DrawableProperty(name, obj.get(name));
        }

        return null;
    }

    protected DrawableProperty(String name, Object data) throws JSONException {
        super(name, data);
    }

    @Override
    DrawableBuilder getInternal(Object value, IAttributes attrs) throws JSONException {
        // The builder returned here needs a Context before it yields a Drawable.
        return Evaluate.asDrawable(value, attrs);
    }
}
