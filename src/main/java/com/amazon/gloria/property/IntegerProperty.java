/*
 * Reads an int property from JSON, evaluated from a binding on every call when bound, otherwise
 * converted once from the fixed value and cached; subclasses only change getInternal.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerProperty extends Property {
    private int mValue;
    private boolean mCached;

    public static IntegerProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new IntegerProperty(name, obj.get(name));
        }

        return null;
    }

    protected IntegerProperty(String name, Object data) throws JSONException {
        super(name, data);
    }

    /**
     * Only for unbound properties; a bound one throws, since there is no data to evaluate it
     * against.
     */
    public int get(IAttributes attrs) throws JSONException {
        if (mBinding != null) {
            throw new JSONException("IntegerProperty has dynamic binding");
        }

        // Data is null here, which is fine because the unbound path never reads it.
        return get(null, attrs);
    }

    public int get(JSONObject data, IAttributes attrs) throws JSONException {
        if (mBinding != null) {
            return getInternal(mBinding.get(data, attrs), attrs);
        }

        // The cached value keeps the attrs of the first call; later calls return it whatever attrs
        // they pass.
        if (!mCached) {
            mValue = getInternal(mObject, attrs);
            mCached = true;
        }

        return mValue;
    }

    protected int getInternal(Object value, IAttributes attrs) {
        return Evaluate.asInteger(value, attrs, 0);
    }
}
