/*
 * An integer property for a width or height, converted with display metrics and falling back to a
 * given default.
 */
package com.amazon.gloria.property;

import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class WidthHeightProperty extends IntegerProperty {
    private final DisplayMetrics mMetrics;
    private final int mDefaultValue;

    /**
     * @param root         The JSON object to fetch the property from
     * @param name         The name of the property
     * @param defaultValue The default value if no property is found
     * @throws JSONException Thrown if there is an issue parsing out the binding
     */
    public static WidthHeightProperty create(JSONObject root, String name, DisplayMetrics metrics, int defaultValue) throws JSONException {
        // Unlike the other create methods, this always builds a property; opt gives null for a
        // missing key, so evaluation relies on the default.
        return new WidthHeightProperty(name, root.opt(name), metrics, defaultValue);
    }

    protected WidthHeightProperty(String key, Object value, DisplayMetrics metrics, int defaultValue) throws JSONException {
        super(key, value);
        mMetrics = metrics;
        mDefaultValue = defaultValue;
    }

    @Override
    protected int getInternal(Object object, IAttributes attributes) {
        // The metrics and the default value both go to the evaluator, which decides when the
        // default applies.
        return Evaluate.asWidthHeight(object, attributes, mMetrics, mDefaultValue);
    }
}
