/*
 * Reads a ColorStateList property from JSON, converting through Evaluate.asColorStateList. It also
 * keeps a static entry point that registers named states in ColorStateListResourceMap.
 */
package com.amazon.gloria.property;

import android.content.res.ColorStateList;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.ColorStateListResourceMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorStateListProperty extends TypedProperty<ColorStateList> {
    public static ColorStateListProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new ColorStateListProperty(name, obj.get(name));
        }

        return null;
    }

    protected ColorStateListProperty(String name, Object data) throws JSONException {
        super(name, data);
    }

    /**
     * Forwards straight to ColorStateListResourceMap.addState, which is a static registry shared
     * across all properties.
     */
    @Deprecated
    public static final void addState(String name, int id) {
        ColorStateListResourceMap.addState(name, id);
    }

    @Override
    protected ColorStateList getInternal(Object value, IAttributes attrs) {
        // Uses the same 0xff000000 constant as ColorProperty as the last argument to the
        // conversion.
        return Evaluate.asColorStateList(value, attrs, 0xff000000);
    }
}
