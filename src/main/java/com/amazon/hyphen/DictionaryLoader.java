/*
 * Gives the native wrapper the name of the hyphenation dictionary, taken from a string resource,
 * together with the app's asset manager. Hyphenator loads the dictionary through this class before
 * each hyphenate call and frees it afterwards.
 */
package com.amazon.hyphen;

import android.content.Context;

/**
 * Class for wrapping dictionary functionality offered by {@link HyphenNativeWrapper} in order
 * to set some properties such as the dictionary name.
 */
class DictionaryLoader {

    private static final String TAG = DictionaryLoader.class.getName();

    private final Context mContext;

    private final HyphenNativeWrapper mNativeWrapper;

    DictionaryLoader(final Context context, final HyphenNativeWrapper hyphenNativeWrapper) {
        mContext = context;
        mNativeWrapper = hyphenNativeWrapper;
    }

    /**
     * @return true if the dictionary loaded successfully.
     */
    boolean loadDictionary()  {
        return mNativeWrapper.loadDictionary(mContext.getAssets(), getDictionaryName());
    }

    void freeDictionary() {
        mNativeWrapper.freeDictionary();
    }

    /**
     * getString throws NotFoundException if the string resource is missing.
     */
    private String getDictionaryName() {
        return mContext.getString(R.string.hyphen_dictionary_name);
    }
}
