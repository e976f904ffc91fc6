/*
 * Lookup table from tint-mode names used in templates to PorterDuff.Mode values. Proto classes
 * read tint modes such as thumbTintMode and buttonTintMode through MappedProperty with this table.
 */
package com.amazon.gloria.proto;

import android.graphics.PorterDuff;

import java.util.Map;
import java.util.TreeMap;

public class ProtoConstants {
    /**
     * CASE_INSENSITIVE_ORDER makes "src_in", "Src_In" and "SRC_IN" all find
     * PorterDuff.Mode.SRC_IN. The map is package-private and filled once in the static block
     * below.
     */
    static final Map<String, PorterDuff.Mode> sTintMode = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        sTintMode.put("add", PorterDuff.Mode.ADD);
        sTintMode.put("clear", PorterDuff.Mode.CLEAR);
        sTintMode.put("darken", PorterDuff.Mode.DARKEN);
        sTintMode.put("dst", PorterDuff.Mode.DST);
        sTintMode.put("dst_atop", PorterDuff.Mode.DST_ATOP);
        sTintMode.put("dst_in", PorterDuff.Mode.DST_IN);
        sTintMode.put("dst_out", PorterDuff.Mode.DST_OUT);
        sTintMode.put("dst_over", PorterDuff.Mode.DST_OVER);
        sTintMode.put("lighten", PorterDuff.Mode.LIGHTEN);
        sTintMode.put("multiply", PorterDuff.Mode.MULTIPLY);
        sTintMode.put("overlay", PorterDuff.Mode.OVERLAY);
        sTintMode.put("screen", PorterDuff.Mode.SCREEN);
        sTintMode.put("src", PorterDuff.Mode.SRC);
        sTintMode.put("src_atop", PorterDuff.Mode.SRC_ATOP);
        sTintMode.put("src_in", PorterDuff.Mode.SRC_IN);
        sTintMode.put("src_out", PorterDuff.Mode.SRC_OUT);
        sTintMode.put("src_over", PorterDuff.Mode.SRC_OVER);
        sTintMode.put("xor", PorterDuff.Mode.XOR);
    }
}
