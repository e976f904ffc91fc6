/*
 * Turns a JSON template (string, JSONObject or JSONArray) into a tree of Binding objects that can
 * be evaluated later against data. create walks the template recursively, wrapping each string the
 * Parser can evaluate in a SimpleBinding and each map or array that holds one in a MapBinding or
 * ArrayBinding. Values with nothing to bind stay as literals. Calling get on the root rebuilds the
 * whole structure: literals are copied over and each SimpleBinding is evaluated through Node with
 * the given state and attributes.
 */
package com.amazon.gloria.binding;

import android.util.Log;

import com.amazon.gloria.property.PropertyException;
import com.amazon.gloria.util.GLog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binding class creates a template for a binding object. Binding objects store partially evaluated ({@link Node}) property objects
 * that can be fully evaluated once data is bound.
 *
 */
public abstract class Binding {
    private static final String TAG = GLog.applyPrefix(Binding.class.getSimpleName());

    /**
     * Creates a binding template from an item, which may be a simple object, a map, or an array--
     * the binding template will recursively search any maps or arrays for new bindable values (strings or
     * nested arrays or maps). Upon getting a bound object, it will be fully evaluated using the given data.
     *
     * @param item the item used as a binding template
     *
     * @return the new binding object, or null if no binding was found
     *
     * @throws JSONException if error occurs during JSONObject access
     */
    public static Binding create(Object item) throws JSONException
    {
        // A null result means there is nothing to bind, so the caller keeps the item as a literal.
        // Numbers, booleans and JSONObject.NULL match no branch and always return null.
        Binding result = null;
        if (item != null) {
            if (item instanceof String) {
                try {
                    // A null parse result leaves the string unbound, so the enclosing map or array
                    // keeps it as it is.
                    Object evaluatable = Parser.parseEmbedded((String)item);
                    if (evaluatable != null) {
                        result = new SimpleBinding(evaluatable);
                    }
                } catch (PropertyException exception) {
                    // A parse failure is only logged at verbose level and the string is treated as
                    // a literal, so one malformed expression does not stop the rest of the
                    // template from being built.
                    Log.v(TAG, exception.getMessage());
                }
            } else if (item instanceof JSONObject) {
                JSONObject mapItem = (JSONObject)item;
                // bindableMap mirrors every key of the input: a bindable value is replaced by its
                // child Binding and every other value is kept as it is, so MapBinding.get can
                // rebuild the complete object.
                JSONObject bindableMap = new JSONObject();
                int foundBindings = 0;
                for (Iterator<String> iterator = mapItem.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    Object mapValue = mapItem.opt(key);
                    Binding childBinding = Binding.create(mapValue);
                    if (childBinding != null) {
                        bindableMap.put(key, childBinding);
                        ++foundBindings;
                    } else {
                        bindableMap.put(key, mapValue);
                    }
                }
                // A map with no binding anywhere below it yields null, and the caller stores the
                // original JSONObject. Example: {"a":1,"b":true} gives null; if one more key holds
                // a string the Parser can evaluate, the result is a MapBinding holding 1, true and
                // one SimpleBinding.
                if (foundBindings > 0) {
                    result = new MapBinding(bindableMap);
                }
            } else if (item instanceof JSONArray) {
                JSONArray arrayItem = (JSONArray)item;
                // Positions are preserved: each index of bindableArray holds either the literal or
                // the child binding from the same index of the input.
                JSONArray bindableArray = new JSONArray();
                int foundBindings = 0;
                for (int i = 0, l = arrayItem.length(); i < l; ++i) {
                    Object arrayValue = arrayItem.opt(i);
                    Binding childBinding = Binding.create(arrayValue);
                    if (childBinding != null) {
                        bindableArray.put(childBinding);
                        ++foundBindings;
                    } else {
                        bindableArray.put(arrayValue);
                    }
                }
                // Same rule as for maps: an array with no bindings gives null and the original
                // array stays in the template.
                if (foundBindings > 0) {
                    result = new ArrayBinding(bindableArray);
                }
            }
        }

        return result;
    }

    /**
     * The simple format of all binding objects is a JSONObject, JSONArray, or a basic object
     * (float, boolean, or String) that can be used to return any object.
     */
    public abstract Object get(JSONObject state, IAttributes attributes) throws JSONException;

    /**
     * A simple binding contains a single evaluatable object. Upon getting a simple binding, its evaluatable
     * object will be fully evaluated using that given data.
     */
    private static class SimpleBinding extends Binding {
        /**
         * The evaluatable produced by Parser.parseEmbedded, kept unevaluated until get supplies
         * data.
         */
        private Object mBinding;

        /**
         * Creates a simple binding.
         *
         * @param binding the single evaluatable object.
         */
        public SimpleBinding(Object binding) {
            mBinding = binding;
        }

        @Override
        public Object get(JSONObject state, IAttributes attributes) throws JSONException {
            // Only this class checks state. Every MapBinding or ArrayBinding holds at least one
            // child Binding, and each chain ends in a SimpleBinding, so a null state always makes
            // get throw once evaluation reaches one.
            if (state == null) {
                throw new JSONException("Binding objects only work with bound data");
            }
            // Full evaluation is delegated to Node.evaluateObject, which receives both the bound
            // data and the attributes.
            return Node.evaluateObject(state, attributes, mBinding);
        }
    }

    /**
     * A MapBinding contains a map of binding objects, similar to JSONObject. First, the simple JSON
     * types are identified and stored, then the evaluatable objects. Upon getting a map binding,
     * the JSON is created, then the evaluatable objects are evaluated and stored in the JSON.
     */
    private static class MapBinding extends Binding {
        /**
         * A mix of literal values and Binding instances, built by create.
         */
        private JSONObject mMap;

        /**
         * Creates a map binding
         *
         * @param array the map object containing nested binding objects etc.
         */
        public MapBinding(JSONObject array) {
            mMap = array;
        }

        @Override
        public Object get(JSONObject state, IAttributes attributes) throws JSONException {
            // A new JSONObject is built on every call, so results for different states are kept
            // apart. Literal values are inserted as stored, without being rebuilt.
            JSONObject map = new JSONObject();
            for (Iterator<String> iterator = mMap.keys(); iterator.hasNext();) {
                String key = iterator.next();
                Object item = mMap.opt(key);
                Object value;
                if (item instanceof Binding) {
                    // Nested bindings are evaluated recursively, so a map inside an array inside a
                    // map is rebuilt at every level.
                    value = ((Binding)item).get(state, attributes);
                } else {
                    value = item;
                }
                map.put(key, value);
            }
            return map;
        }
    }

    /**
     * An array binding contains an array of binding objects, similar to JSONArray. First, the simple
     * JSON types are identified and stored, then the evaluatable objects. Upon getting an array binding,
     * the JSON is created, then the evaluatable objects are evaluated and stored in the JSON.
     */
    private static class ArrayBinding extends Binding {
        /**
         * Same index layout as the template array: literals and Binding instances sit at their
         * original positions.
         */
        private JSONArray mArray;

        /**
         * Creates an array binding.
         * @param array the array object containing nested binding objects etc.
         */
        public ArrayBinding(JSONArray array) {
            mArray = array;
        }

        @Override
        public Object get(JSONObject state, IAttributes attributes) throws JSONException {
            // A new array is built on each call, and each element keeps its index, so positions
            // match the template.
            JSONArray array = new JSONArray();
            for (int i = 0, l = mArray.length(); i < l; ++i) {
                Object item = mArray.opt(i);
                Object value;
                if (item instanceof Binding) {
                    value = ((Binding)item).get(state, attributes);
                } else {
                    value = item;
                }
                array.put(value);
            }
            return array;
        }
    }
}
