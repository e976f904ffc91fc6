/*
 * Base holder for one named property value taken from JSON, with an optional Binding built from
 * that value.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.Binding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that holds data relating to a property
 */
public class Property {
    protected final String mKey;

    protected final Object mObject;

    protected final Binding mBinding;

    protected Property(String key, Object object) throws JSONException {
        // Maps the JSON null sentinel to a Java null so that the stored object and Binding.create
        // both see a real null.
        if (object == JSONObject.NULL) {
            object = null;
        }

        mKey = key;
        mObject = object;
        mBinding = Binding.create(object);
    }

    public String getKey() {
        return mKey;
    }

    public boolean ready(Object context) {
        // The XOR is true when a binding exists and a context is given, or when there is no
        // binding and the context is null.
        return mBinding != null ^ context == null;
    }

    public boolean isBound() {
        return mBinding != null;
    }
}
