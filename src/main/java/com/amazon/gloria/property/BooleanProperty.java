/*
 * Reads a boolean property from JSON, either from a binding evaluated on each call or from a fixed
 * value converted once and cached.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanProperty extends Property {
    private boolean mCached;
    private boolean mValue;

    public static BooleanProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new BooleanProperty(name, obj.get(name));
        }

        return null;
    }

    protected BooleanProperty(String name, Object data) throws JSONException {
        super(name, data);
    }

    /**
     * A bound property is evaluated from data on every call; an unbound one uses the stored
     * object.
     */
    public boolean get(JSONObject data, IAttributes attrs) throws JSONException {
        if (mBinding != null) {
            return getInternal(mBinding.get(data, attrs), attrs);
        }

        // The cached result was produced with the attrs of the first call, so later calls with
        // other attrs still get that first value.
        if (!mCached) {
            mValue = getInternal(mObject, attrs);
            mCached = true;
        }

        return mValue;
    }

    protected boolean getInternal(Object value, IAttributes attrs) {
        return Evaluate.asBoolean(value, attrs, false);
    }
}
