package com.amazon.hyphen;

/**
 * Stub class for accessing the resource identifiers from this module.
 */
public final class R {
    public static final class string {
        public static final int hyphen_dictionary_name = 0x7f090180;
    }
}
