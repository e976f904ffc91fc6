/*
 * Reads a Dimension property from JSON and multiplies the result by the scale factor taken from
 * the attributes.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.Dimension;
import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class DimensionProperty extends TypedProperty<Dimension> {
    public static DimensionProperty create(JSONObject obj, String name, int defaultUnit) throws JSONException {
        if (obj.has(name)) {
            return new DimensionProperty(name, obj.get(name), defaultUnit);
        }

        return null;
    }

    /**
     * Passed on to Evaluate.asDimension on every conversion; it is set once by the factory.
     */
    private int mDefaultUnit;

    protected DimensionProperty(String name, Object data, int defaultUnit) throws JSONException {
        super(name, data);

        mDefaultUnit = defaultUnit;
    }

    @Override
    protected Dimension getInternal(Object obj, IAttributes attrs) {
        // The scale factor is read on each conversion, so it follows the attrs given at that call.
        Number s = Evaluate.getScaleFactor(attrs);
        Dimension d = Evaluate.asDimension(obj, attrs, mDefaultUnit);
        // Scaling happens after conversion, so a value of 10 in the default unit with scale 1.5
        // becomes 15.
        return d.scale(s.floatValue());
    }
}
