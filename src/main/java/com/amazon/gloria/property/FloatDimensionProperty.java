/*
 * Float property that converts its value as a dimension with the given DisplayMetrics, then
 * multiplies by the scale factor from the attributes.
 */
package com.amazon.gloria.property;

import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatDimensionProperty extends FloatProperty {
    private final DisplayMetrics mMetrics;

    public static FloatDimensionProperty create(JSONObject obj, String name, DisplayMetrics metrics) throws JSONException {
        if (obj.has(name)) {
            return new FloatDimensionProperty(name, obj.get(name), metrics);
        }

        return null;
    }

    private FloatDimensionProperty(String name, Object data, DisplayMetrics metrics) throws JSONException {
        super(name, data);

        mMetrics = metrics;
    }

    @Override
    protected float getInternal(Object value, IAttributes attrs) {
        Number s = Evaluate.getScaleFactor(attrs);
        // For example a converted dimension of 8 with scale factor 2 gives 16.
        return Evaluate.asFloatDimension(value, attrs, mMetrics, 0f) * s.floatValue();
    }
}
