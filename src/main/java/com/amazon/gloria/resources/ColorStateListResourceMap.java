/*
 * The names that a colour state list in a template may give a state under (the view state
 * attributes, as a selector names them: "state_pressed", "state_checked", ...), mapped to their
 * attribute ids. One registry shared by every template; addState adds or replaces a name.
 */
package com.amazon.gloria.resources;

import java.util.Map;
import java.util.TreeMap;

public final class ColorStateListResourceMap {
    private static final Map<String, Integer> sStates = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        addState("state_activated", android.R.attr.state_activated);
        addState("state_checkable", android.R.attr.state_checkable);
        addState("state_checked", android.R.attr.state_checked);
        addState("state_enabled", android.R.attr.state_enabled);
        addState("state_focused", android.R.attr.state_focused);
        addState("state_hovered", android.R.attr.state_hovered);
        addState("state_pressed", android.R.attr.state_pressed);
        addState("state_selected", android.R.attr.state_selected);
    }

    public static synchronized void addState(String name, int id) {
        sStates.put(name, id);
    }

    public static synchronized Map<String, Integer> getStates() {
        return sStates;
    }

    private ColorStateListResourceMap() {
    }
}
