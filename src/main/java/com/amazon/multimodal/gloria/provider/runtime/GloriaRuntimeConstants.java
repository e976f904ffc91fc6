/*
 * Shared keys and defaults for storing and parsing runtime information. The default version is
 * RUNTIME_FORMAT filled with Integer.MIN_VALUE, giving "runtime-2147483648". Other classes compare
 * against it to mean that no usable version was found.
 */
package com.amazon.multimodal.gloria.provider.runtime;

public class GloriaRuntimeConstants {

    public static final String GLORIA_RUNTIME_SHARED_PREF_FILE = "GloriaRuntimeCache";
    /**
     * RUNTIME_FORMAT is a compile-time constant, so it is inlined here even though it is declared
     * further down.
     */
    public static final String GLORIA_RUNTIME_GLORIA_VERSION_DEFAULT  = String.format
        (GloriaRuntimeConstants.RUNTIME_FORMAT, Integer.MIN_VALUE);

    public static final String TAG_RUNTIME = "runtime";
    public static final String TAG_VERSION = "version";
    public static final String TAG_GLORIA_VERSION = "gloriaVersion";

    public static final String RUNTIME_FORMAT = "runtime%d";

    public static final String GLORIA_NAME = "Capabilities";
    public static final String GLORIA_NAMESPACE = "ListRenderer";
}
