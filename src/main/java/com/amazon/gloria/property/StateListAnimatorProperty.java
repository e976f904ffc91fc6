/*
 * A property whose value is evaluated into a StateListAnimatorBuilder, which later inflates the
 * animator from a resource id.
 */
package com.amazon.gloria.property;

import com.amazon.gloria.binding.IAttributes;

import org.json.JSONException;
import org.json.JSONObject;

public class StateListAnimatorProperty extends TypedProperty<StateListAnimatorBuilder> {

    /**
     * @param value The JSON object to fetch the property from
     * @param name    The name of the property
     * @throws JSONException Thrown if there is an issue parsing out the binding
     */
    public static StateListAnimatorProperty create(JSONObject value, String name) throws JSONException {
        // Returns null when the name is missing from the given JSON object.
        return value.has(name) ? new StateListAnimatorProperty(name, value.get(name)) : null;
    }

    protected StateListAnimatorProperty(String key, Object value) throws JSONException {
        super(key, value);
    }

    @Override
    protected StateListAnimatorBuilder getInternal(Object object, IAttributes attributes) {
        // Gives a builder rather than an animator, because inflating one needs a Context that
        // isn't available here.
        return Evaluate.asStateListAnimatorBuilder(object, attributes);
    }
}
