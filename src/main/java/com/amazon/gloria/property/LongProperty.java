/*
 * Reads a long property from JSON, evaluated from a binding on each call when bound, otherwise
 * converted once from the fixed value and cached.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class LongProperty extends Property {
    private long mValue;
    private boolean mCached;

    public static LongProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new LongProperty(name, obj.get(name));
        }

        return null;
    }

    protected LongProperty(String name, Object data) throws JSONException {
        super(name, data);
    }

    /**
     * Rejects bound properties, since they need data to evaluate.
     */
    public long get(IAttributes attrs) throws JSONException {
        if (mBinding != null) {
            throw new JSONException("LongProperty has dynamic binding");
        }

        return get(null, attrs);
    }

    /**
     * Bound values are recomputed each call; unbound ones use the stored object.
     */
    public long get(JSONObject data, IAttributes attrs) throws JSONException {
        if (mBinding != null) {
            return getInternal(mBinding.get(data, attrs), attrs);
        }

        // The cached value was computed with the first call's attrs and is reused for every later
        // call.
        if (!mCached) {
            mValue = getInternal(mObject, attrs);
            mCached = true;
        }

        return mValue;
    }

    protected long getInternal(Object value, IAttributes attrs) {
        return Evaluate.asLong(value, attrs, 0);
    }
}
