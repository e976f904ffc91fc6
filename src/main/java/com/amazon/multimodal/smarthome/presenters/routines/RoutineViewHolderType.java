/*
 * Pairs each routine-list row kind with a fixed integer code and converts codes back to kinds
 * through a lookup table built once.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines view type of the each viewholder
 */
public enum RoutineViewHolderType {
    HEADER(0),
    FEATURED(1),
    USER_ROUTINE(2),
    FOOTER(3),
    UNKNOWN(4);

    private final int value;
    /**
     * Filled from values() in the static block; if two constants shared a code, only the later one
     * would be reachable through fromInt.
     */
    private static final Map<Integer, RoutineViewHolderType> intToType
            = new HashMap<Integer, RoutineViewHolderType>();
    static {
        for (RoutineViewHolderType type : RoutineViewHolderType.values()) {
            intToType.put(type.value, type);
        }
    }

    private RoutineViewHolderType(int value) {
        this.value = value;
    }

    /**
     * Gets the integer value for this enum type.
     * @return integer value
     */
    public int getValue() {
        return value;
    }

    /**
     * Gets the enum value from integer representation.
     * @param i integer value
     * @return matching type, or UNKNOWN if none matches
     */
    public static RoutineViewHolderType fromInt(int i) {
        // Example: fromInt(3) returns FOOTER, while fromInt(7) finds no entry and returns UNKNOWN,
        // the same result as fromInt(4).
        RoutineViewHolderType type = intToType.get(i);
        if (type == null) {
            return RoutineViewHolderType.UNKNOWN;
        }
        return type;
    }
}
