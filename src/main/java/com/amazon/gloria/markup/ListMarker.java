/*
 * Turns a list-style name into a marker generator whose get(sequence) returns the text for the
 * item at that 1-based position. Ordered styles give decimal, Latin-letter or Roman numbering
 * followed by '.', and unordered styles give the same symbol for every item. A null or unknown
 * name falls back to decimal for ordered lists and a bullet otherwise.
 */
package com.amazon.gloria.markup;

import java.util.Locale;

public abstract class ListMarker {

    private static final String[] ROMAN_NAMES = new String[] {
        "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"
    };

    private static final int[] ROMAN_VALUES = new int[] {
        1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1
    };

    public static ListMarker toMarker(final String listType, final boolean ordered) {
        if (listType != null) {
            if ("circle".equals(listType)) {
                return new UnorderedMarker("\u25E6");   // white bullet
            } else if ("square".equals(listType)) {
                return new UnorderedMarker("\u25AA");   // black small square
            } else if ("disc".equals(listType)) {
                return new UnorderedMarker("\u2022");   // bullet
            } else if ("none".equals(listType)) {
                return new UnorderedMarker("");
            } else if ("upper-latin".equals(listType) || "upper-alpha".equals(listType)) {
                return new UpperLatinMarker();
            } else if ("lower-latin".equals(listType) || "lower-alpha".equals(listType)) {
                return new LowerLatinMarker();
            } else if ("upper-roman".equals(listType)) {
                return new UpperRomanMarker();
            } else if ("lower-roman".equals(listType)) {
                return new LowerRomanMarker();
            } else if ("decimal".equals(listType)) {
                return new DecimalMarker();
            }
        }

        if (ordered) {
            return new DecimalMarker();
        } else {
            return new UnorderedMarker("\u2022");
        }
    }

    public abstract String get(int sequence);

    private static class LowerRomanMarker extends ListMarker {
        @Override
        public String get(final int sequence) {
            // An out-of-range value comes out as "err.".
            return toRoman(sequence).toLowerCase(Locale.ENGLISH) + ".";
        }
    }

    private static class UpperRomanMarker extends ListMarker {
        @Override
        public String get(final int sequence) {
            return toRoman(sequence) + ".";
        }
    }

    private static class LowerLatinMarker extends ListMarker {
        @Override
        public String get(final int sequence) {
            return toLatin(sequence).toLowerCase(Locale.ENGLISH) + ".";
        }
    }

    private static class UpperLatinMarker extends ListMarker {
        @Override
        public String get(final int sequence) {
            return toLatin(sequence) + ".";
        }
    }

    private static class DecimalMarker extends ListMarker {
        @Override
        public String get(final int sequence) {
            // Any int is accepted, so 3 gives "3." and 0 gives "0.".
            return sequence + ".";
        }
    }

    private static class UnorderedMarker extends ListMarker {

        private String mMarker;

        protected UnorderedMarker(final String marker) {
            mMarker = marker;
        }

        @Override
        public String get(final int sequence) {
            return mMarker;
        }
    }

    /**
     * Greedy subtraction from the largest value down, with subtractive pairs listed as entries of
     * their own: 1994 takes M, CM, XC and IV for "MCMXCIV". Values outside 1..4000 give "ERR", and
     * 4000 becomes "MMMM".
     */
    private static String toRoman(int value) {
        String result;

        if (value > 0 && value <= 4000) {
            StringBuilder buf = new StringBuilder();

            for (int j = 0; j < ROMAN_NAMES.length; j++) {
                int base = ROMAN_VALUES[j];

                if (value >= base) {
                    for (; value >= base; value -= base) {
                        buf.append(ROMAN_NAMES[j]);
                    }
                }
            }

            result = buf.toString();
        } else {
            result = "ERR";
        }

        return result;
    }

    /**
     * Bijective base-26 lettering with the value shifted to start at 0: 1 gives A and 26 gives Z.
     * For 28, v=27 gives toLatinInternal(0)+toOneLetter(1), which is "AB". Zero or a negative
     * value gives "ERR".
     */
    private static String toLatin(final int value) {
        return value <= 0 ? "ERR" : toLatinInternal(value - 1);
    }

    private static String toLatinInternal(final int v) {
        return v <= 25 ? toOneLetter(v) : toLatinInternal(v / 26 - 1) + toOneLetter(v % 26);
    }

    /**
     * n stays within 0..25 because the callers pass only v <= 25 or v % 26.
     */
    private static String toOneLetter(final int n) {
        return String.valueOf((char)('A' + n));
    }
}
