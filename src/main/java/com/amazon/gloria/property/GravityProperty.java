/*
 * Integer property for layout gravity: its names are looked up in a shared table of Android
 * Gravity constants, and the lookup and combining are done by IntegerUnionMappedProperty.
 */
package com.amazon.gloria.property;

import android.view.Gravity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GravityProperty extends IntegerUnionMappedProperty {
    /**
     * The case-insensitive ordering lets "Top", "TOP" and "top" all find the same entry.
     */
    protected static final Map<String, Integer> sGravityMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    static {
        // Filled once at class load; this map is shared by every GravityProperty instance.
        sGravityMap.put("top", Gravity.TOP);
        sGravityMap.put("bottom", Gravity.BOTTOM);
        sGravityMap.put("left", Gravity.LEFT);
        sGravityMap.put("right", Gravity.RIGHT);
        sGravityMap.put("center_vertical", Gravity.CENTER_VERTICAL);
        sGravityMap.put("fill_vertical", Gravity.FILL_VERTICAL);
        sGravityMap.put("center_horizontal", Gravity.CENTER_HORIZONTAL);
        sGravityMap.put("fill_horizontal", Gravity.FILL_HORIZONTAL);
        sGravityMap.put("center", Gravity.CENTER);
        sGravityMap.put("fill", Gravity.FILL);
        sGravityMap.put("clip_vertical", Gravity.CLIP_VERTICAL);
        sGravityMap.put("clip_horizontal", Gravity.CLIP_HORIZONTAL);
        sGravityMap.put("start", Gravity.START);
        sGravityMap.put("end", Gravity.END);
    }

    public static GravityProperty create(JSONObject obj, String name) throws JSONException {
        if (obj.has(name)) {
            return new GravityProperty(name, obj.get(name));
        }

        return null;
    }

    protected GravityProperty(String name, Object data) throws JSONException {
        // Every instance uses the same static map, so adding an entry to it affects all gravity
        // properties.
        super(name, data, sGravityMap);
    }
}
