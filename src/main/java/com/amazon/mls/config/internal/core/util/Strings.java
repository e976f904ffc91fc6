package com.amazon.mls.config.internal.core.util;

public class Strings {
    /**
     * @param string input string
     * @return true if input string is null or empty, false otherwise.
     */
    public static boolean isNullOrEmpty(final String string) {
        // Zero length counts as empty; a string of only whitespace is not empty and returns false.
        return string == null || string.length() == 0;
    }
}
