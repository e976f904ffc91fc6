/*
 * Loads the hyphen_jni native library that HyphenNativeWrapper's native methods bind to.
 */
package com.amazon.hyphen;

final class NativeLibLoader {
    static void loadHyphenJniLib() {
        System.loadLibrary("hyphen_jni");
    }
}
