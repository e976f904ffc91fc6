/*
 * Holds markup formatting options: per-header formats, a strong format, a list format and a font
 * size ramp. The add methods return this so calls can be chained while building.
 */
package com.amazon.gloria.property;

import java.util.HashMap;
import java.util.Map;

public class MarkupConfig {
    /**
     * Keyed by header name such as "h1"; any string key is accepted.
     */
    private Map<String, HeaderFormat> mHeaders = new HashMap<>();
    private StrongFormat mStrong;
    private ListFormat mList;
    private int[] mFontRamp;

    /**
     * A second call with the same header replaces the earlier format.
     */
    public MarkupConfig addHeaderFormat(String header, int size, int style, String family) {
        mHeaders.put(header, new HeaderFormat(size, style, family));
        return this;
    }

    public HeaderFormat getHeaderFormat(String header) {
        // An unknown header yields null, so callers must check before reading its fields.
        if (mHeaders.containsKey(header)) {
            return mHeaders.get(header);
        }

        return null;
    }

    /**
     * Replaces any earlier strong format; until this is called the getter returns null.
     */
    public MarkupConfig addStrongFormat(int style, String family) {
        mStrong = new StrongFormat(style, family);
        return this;
    }

    public StrongFormat getStrongFormat() {
        return mStrong;
    }

    /**
     * Replaces any earlier list format; until this is called the getter returns null.
     */
    public MarkupConfig addListFormat(float first, float rest, float gap) {
        mList = new ListFormat(first, rest, gap);
        return this;
    }

    public ListFormat getListFormat() {
        return mList;
    }

    /**
     * The array is stored by reference, so changes the caller makes later show through
     * getFontRamp.
     */
    public MarkupConfig addFontRamp(int[] sizes) {
        mFontRamp = sizes;
        return this;
    }

    public int[] getFontRamp() {
        return mFontRamp;
    }

    /**
     * Immutable value objects; the private constructors mean only MarkupConfig's add methods
     * create them.
     */
    public static class HeaderFormat {
        public final int size;
        public final int style;
        public final String family;
        private HeaderFormat(int size, int style, String family) {
            this.size = size;
            this.style = style;
            this.family = family;
        }
    }

    public static class StrongFormat {
        public final int style;
        public final String family;
        private StrongFormat(int style, String family) {
            this.style = style;
            this.family = family;
        }
    }

    public static class ListFormat {
        public final float first;
        public final float rest;
        public final float gap;
        private ListFormat(float first, float rest, float gap) {
            this.first = first;
            this.rest = rest;
            this.gap = gap;
        }
    }
}
