/*
 * Persists the last known gloria version in a private shared-preferences file under one key. Reads
 * fall back to the default sentinel when nothing is stored. Writes commit synchronously and report
 * whether the write succeeded.
 */
package com.amazon.multimodal.gloria.provider.runtime;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.multimodal.gloria.utils.Logger;

/**
 * This class stores the gloria runtime information in Shared Preference file.
 * This is used to store the last received gloria runtime version from SIM.
 */
public class GloriaRuntimeSharedPrefProvider implements GloriaRuntimeProvider {
    private Logger logger = new Logger("GloriaDirectiveGenerator: ", GloriaRuntimeSharedPrefProvider.class.getSimpleName());

    private SharedPreferences mSharedPreferences;

    public GloriaRuntimeSharedPrefProvider(Context context){
        // MODE_PRIVATE limits the file to this app. The file name is shared with nothing else in
        // the code shown, so only this class reads and writes it.
        mSharedPreferences = context.getSharedPreferences(GloriaRuntimeConstants.GLORIA_RUNTIME_SHARED_PREF_FILE,
                                                Context.MODE_PRIVATE);
    }

    @Override
    public GloriaRuntime getGloriaRuntime() {
        final String methodName = "getGloriaRuntime";
        logger.methodEntry(methodName);

        // Before the first successful write, the default sentinel is returned, which callers treat
        // as "no version known".
        final String gloriaVersion = mSharedPreferences.getString(GloriaRuntimeConstants.TAG_GLORIA_VERSION,
                GloriaRuntimeConstants.GLORIA_RUNTIME_GLORIA_VERSION_DEFAULT);
        logger.logi(methodName, "Retrieved gloriaVersion: " + gloriaVersion);

        final GloriaRuntime.Builder gloriaRuntimeBuilder = new GloriaRuntime.Builder();
        // The stored string goes through the builder's non-blank check before a runtime is built.
        return gloriaRuntimeBuilder.withGloriaVersion(gloriaVersion).build();
    }

    @Override
    public boolean setGloriaRuntime(GloriaRuntime gloriaRuntime){
        final String methodName = "setGloriaRuntime";
        logger.methodEntry(methodName, gloriaRuntime.getGloriaVersion());

        final SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(GloriaRuntimeConstants.TAG_GLORIA_VERSION, gloriaRuntime.getGloriaVersion());

        // commit() writes synchronously and returns whether the write succeeded, which lets
        // GloriaRuntimeRetriever log failures.
        return editor.commit();
    }

}
