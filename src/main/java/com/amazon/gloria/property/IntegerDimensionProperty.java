/*
 * Integer property that converts its value as a dimension with the given DisplayMetrics and
 * multiplies by the scale factor from the attributes.
 */
package com.amazon.gloria.property;

import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerDimensionProperty extends IntegerProperty {
    private final DisplayMetrics mMetrics;

    public static IntegerDimensionProperty create(JSONObject obj, String name, DisplayMetrics metrics) throws JSONException {
        if (obj.has(name)) {
            return new IntegerDimensionProperty(name, obj.get(name), metrics);
        }

        return null;
    }

    protected IntegerDimensionProperty(String name, Object data, DisplayMetrics metrics) throws JSONException {
        super(name, data);

        mMetrics = metrics;
    }

    @Override
    protected int getInternal(Object value, IAttributes attrs) {
        Number s = Evaluate.getScaleFactor(attrs);
        // The cast truncates toward zero: a dimension of 7 with scale 1.5 gives 10.5, which
        // becomes 10.
        return (int)(s.floatValue() * Evaluate.asIntegerDimension(value, attrs, mMetrics, 0));
    }
}
