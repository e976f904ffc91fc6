/*
 * Reads a float property from JSON, either evaluated from a binding on every call or converted
 * once from the fixed value and cached.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatProperty extends Property {
    private float mValue;
    private boolean mCached;

    public static FloatProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new FloatProperty(name, obj.get(name));
        }

        return null;
    }

    protected FloatProperty(String name, Object data) throws JSONException {
        super(name, data);
    }

    /**
     * Bound values are recomputed from data each call; unbound ones use the stored object.
     */
    public float get(JSONObject data, IAttributes attrs) throws JSONException {
        if (mBinding != null) {
            return getInternal(mBinding.get(data, attrs), attrs);
        }

        // The cached float is computed with the attrs of the first call only, and later attrs are
        // ignored for unbound properties.
        if (!mCached) {
            mValue = getInternal(mObject, attrs);
            mCached = true;
        }

        return mValue;
    }

    protected float getInternal(Object value, IAttributes attrs) {
        return Evaluate.asFloat(value, attrs, 0);
    }
}
