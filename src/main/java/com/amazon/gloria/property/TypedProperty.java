/*
 * Adds typed evaluation to Property, where subclasses convert the raw or bound value in
 * getInternal.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Property class that holds data for properties of type T
 */
public abstract class TypedProperty<T> extends Property {
    protected T mValue;
    protected boolean mCached;

    protected TypedProperty(String key, Object value) throws JSONException {
        super(key, value);
    }

    abstract T getInternal(Object object, IAttributes attributes) throws JSONException;

    public T get(JSONObject root, IAttributes attributes) throws JSONException {
        // A bound value is looked up and converted on every call, and its result is never cached.
        if (this.mBinding != null) {
            Object object = mBinding.get(root, attributes);
            return getInternal(object, attributes);
        } else if (!mCached) {
            this.mValue = getInternal(mObject, attributes);
            this.mCached = true;
        }

        return mValue;
    }
}
