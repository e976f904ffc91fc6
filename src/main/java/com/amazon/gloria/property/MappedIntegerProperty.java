/*
 * Integer property that converts its value through Evaluate.asMappedInteger using a name-to-int
 * map given at creation.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MappedIntegerProperty extends IntegerProperty {
    /**
     * Kept by reference, not copied, so later changes to the caller's map show up in conversions.
     */
    private final Map<String, Integer> mMap;
    public static MappedIntegerProperty create(JSONObject obj, String name, Map<String, Integer> map) throws JSONException {
        if (obj.has(name)) {
            return new MappedIntegerProperty(name, obj.get(name), map);
        }

        return null;
    }

    protected MappedIntegerProperty(String name, Object data, Map<String, Integer> map) throws JSONException {
        super(name, data);

        mMap = map;
    }

    @Override
    protected int getInternal(Object value, IAttributes attrs) {
        // Unlike the union variant, this passes 0 as an extra final argument.
        return Evaluate.asMappedInteger(value, attrs, mMap, 0);
    }
}
