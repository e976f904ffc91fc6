/*
 * Generic property that converts its value through Evaluate.asMapped using a string-keyed map of
 * values of type T.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MappedProperty<T> extends TypedProperty<T> {
    private final Map<String, T> mMap;

    /**
     * Returns the raw MappedProperty type, so callers lose T and must cast the value they get.
     */
    public static <T> MappedProperty create(JSONObject obj, String name, Map<String, T> map) throws JSONException {
        if (obj.has(name)) {
            return new MappedProperty<T>(name, obj.get(name), map);
        }

        return null;
    }

    private MappedProperty(String name, Object data, Map<String, T> map) throws JSONException {
        super(name, data);

        mMap = map;
    }

    @Override
    protected T getInternal(Object value, IAttributes attrs) {
        // The last argument to asMapped is null, so T must allow null.
        return Evaluate.asMapped(value, attrs, mMap, null);
    }
}
