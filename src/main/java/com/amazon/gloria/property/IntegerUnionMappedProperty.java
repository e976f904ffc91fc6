/*
 * Integer property whose value is converted by Evaluate.asIntegerUnion against a name-to-int map
 * given at creation.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerUnionMappedProperty extends IntegerProperty {
    /**
     * Stored as given, not copied, so later changes to the caller's map show up in conversions.
     */
    private final Map<String, Integer> mMap;

    public static IntegerUnionMappedProperty create(JSONObject obj, String name, Map<String, Integer> map) throws JSONException {
        if (obj.has(name)) {
            return new IntegerUnionMappedProperty(name, obj.get(name), map);
        }

        return null;
    }

    protected IntegerUnionMappedProperty(String name, Object data, Map<String, Integer> map) throws JSONException {
        super(name, data);

        mMap = map;
    }

    @Override
    protected int getInternal(Object value, IAttributes attrs) {
        // Each conversion looks up the current map contents.
        return Evaluate.asIntegerUnion(value, attrs, mMap);
    }
}
