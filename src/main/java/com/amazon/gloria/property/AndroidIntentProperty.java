/*
 * Reads an AndroidIntent-valued property from a JSON object, turning its raw or bound value into
 * an AndroidIntent through Evaluate.asAndroidIntent.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class representing an Android Intent Property
 */
public class AndroidIntentProperty extends TypedProperty<AndroidIntent> {
    /**
     * Returns null when the key is absent, so callers must null-check before using the property.
     */
    public static AndroidIntentProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new AndroidIntentProperty(name, obj.get(name));
        }

        return null;
    }

    protected AndroidIntentProperty(String name, Object data) throws JSONException {
        super(name, data);
    }

    /**
     * Called with either the stored raw value or the value a binding yields; the attrs are passed
     * through for evaluation.
     */
    @Override
    protected AndroidIntent getInternal(Object value, IAttributes attrs) throws JSONException {
        return Evaluate.asAndroidIntent(value, attrs);
    }
}
