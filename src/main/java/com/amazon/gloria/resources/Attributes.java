/*
 * The evaluation environment a ViewFactory shares with its templates and eval calls. Names start
 * with '@' (put adds it when missing): "@scalingFactor" is the scaling factor as a Float; other
 * names are the values and option maps put here; a resource reference such as "@+id/title",
 * "@layout/row" or "@style/Big" resolves through the option maps (opt(type).opt(name), as a
 * ResourceOptMap of R gives ids, layouts and styles). Any other string, a plain text among them,
 * resolves to null. call runs the built-in functions min, max, abs, round, floor and ceil. The
 * script context set on the factory is kept here too.
 */
package com.amazon.gloria.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;

import com.amazon.gloria.IScriptContext;
import com.amazon.gloria.Script;
import com.amazon.gloria.binding.Dimension;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.binding.IOptMap;
import com.amazon.gloria.property.DrawableBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Attributes implements IAttributes {
    private static final String SCALING_FACTOR = "@scalingFactor";
    private static final Pattern RESOURCE_PATTERN = Pattern.compile("@\\+?(\\w+)/(\\w+)");

    private final Map<String, Object> mValues = new HashMap<>();
    private float mScalingFactor = 1f;
    private IScriptContext mScriptContext;

    @Override
    public Object get(String name) {
        if (name == null || !name.startsWith("@")) {
            return null;
        }
        if (SCALING_FACTOR.equals(name)) {
            return mScalingFactor;
        }
        Object value = mValues.get(name);
        if (value == null) {
            Matcher matcher = RESOURCE_PATTERN.matcher(name);
            if (matcher.matches()) {
                value = optResource(matcher.group(1), matcher.group(2));
            }
        }
        return value;
    }

    private Object optResource(String type, String name) {
        for (Object map : mValues.values()) {
            if (map instanceof IOptMap) {
                Object group = ((IOptMap) map).opt(type);
                Object value = group instanceof IOptMap ? ((IOptMap) group).opt(name) : null;
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown function or arguments that are not numbers.
     */
    @Override
    public Object call(String name, Object[] args) {
        double[] numbers = new double[args.length];
        for (int i = 0; i < args.length; i++) {
            if (!(args[i] instanceof Number)) {
                return null;
            }
            numbers[i] = ((Number) args[i]).doubleValue();
        }
        int arity = "min".equals(name) || "max".equals(name) ? 2 : 1;
        if (numbers.length != arity) {
            return null;
        }
        switch (name) {
            case "min":
                return Math.min(numbers[0], numbers[1]);
            case "max":
                return Math.max(numbers[0], numbers[1]);
            case "abs":
                return Math.abs(numbers[0]);
            case "round":
                return (double) Math.round(numbers[0]);
            case "floor":
                return Math.floor(numbers[0]);
            case "ceil":
                return Math.ceil(numbers[0]);
            default:
                return null;
        }
    }

    private static String key(String name) {
        return name.startsWith("@") ? name : "@" + name;
    }

    public void put(String name, Object value) {
        mValues.put(key(name), value);
    }

    public void putOptMap(String name, IOptMap map) {
        put(name, map);
    }

    public void putColor(Context context, String name, int id) {
        put(name, ResourcesCompat.getColorStateList(context.getResources(), id, context.getTheme()));
    }

    /**
     * Reads each theme attribute attrs[i] as types[i] and puts it under names[i].
     */
    public void add(Context context, String[] names, int[] attrs, AttributeType[] types) {
        TypedArray array = context.obtainStyledAttributes(attrs);
        for (int i = 0; i < names.length; i++) {
            Object value;
            switch (types[i]) {
                case BOOLEAN:
                    value = array.getBoolean(i, false);
                    break;
                case COLOR:
                    value = array.getColorStateList(i);
                    break;
                case DIMENSION:
                    value = new Dimension(array.getDimension(i, 0), TypedValue.COMPLEX_UNIT_PX);
                    break;
                case DRAWABLE:
                    value = new DrawableBuilder(array.getResourceId(i, 0));
                    break;
                case FLOAT:
                    value = array.getFloat(i, 0);
                    break;
                case INTEGER:
                    value = array.getInt(i, 0);
                    break;
                default:
                    value = array.getString(i);
                    break;
            }
            put(names[i], value);
        }
        array.recycle();
    }

    public float getScalingFactor() {
        return mScalingFactor;
    }

    public void setScalingFactor(float scalingFactor) {
        mScalingFactor = scalingFactor;
    }

    public IScriptContext getScriptContext() {
        return mScriptContext;
    }

    public void setScriptContext(IScriptContext scriptContext) {
        mScriptContext = scriptContext;
    }

    /**
     * Scripts read the attributes by name ("Attributes.title" is "@title").
     */
    @Script.ProxyObject(Attributes.class)
    public static class ScriptAttributes {
        @Script.PROXY_GET
        public static Object get(Attributes attributes, String name) {
            return attributes.get(key(name));
        }
    }
}
