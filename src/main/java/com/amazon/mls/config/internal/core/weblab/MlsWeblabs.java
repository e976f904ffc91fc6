/*
 * Lazily creates one process-wide instance that opens a private SharedPreferences store on the
 * first request.
 */
package com.amazon.mls.config.internal.core.weblab;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.List;

public final class MlsWeblabs {
    final SharedPreferences mSharedPreferences;
    private static MlsWeblabs sInstance;
    private static final List<Object> sWeblabs = Collections.emptyList();

    /**
     * Synchronized so that concurrent first calls create only one instance. Once it exists, later
     * calls return it and ignore their context, so only the first call's null check matters.
     */
    public static synchronized MlsWeblabs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MlsWeblabs(context);
        }
        return sInstance;
    }

    private MlsWeblabs(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        mSharedPreferences = context.getSharedPreferences(
                "com.amazon.mls.core.weblab.MlsWeblabsSP",
                Context.MODE_PRIVATE);
    }
}
