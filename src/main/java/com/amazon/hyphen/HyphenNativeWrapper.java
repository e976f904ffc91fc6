/*
 * A thin Java layer over the hyphen_jni native methods; the library must already be loaded, which
 * HyphenatedTextView's static initializer does, or calls fail with UnsatisfiedLinkError.
 */
package com.amazon.hyphen;

import android.content.res.AssetManager;

/**
 * Class for wrapping hyphenation functionality offered by the native hyphen library.
 */
class HyphenNativeWrapper {

    String hyphenateWord(final String text) {
        // Passes the text's char length as well; Hyphenator reads each '=' in the result as a
        // permitted break point.
        return nativeHyphenateWord(text, text.length());
    }

    boolean loadDictionary(final AssetManager assetManager, final String dictionaryFile) {
        return nativeLoadDictionary(assetManager, dictionaryFile);
    }

    void freeDictionary() {
        nativeFreeDictionary();
    }

    private native String nativeHyphenateWord(String text, int textLen);

    private native boolean nativeLoadDictionary(AssetManager assetManager, String dictionaryFile);

    private native void nativeFreeDictionary();
}
