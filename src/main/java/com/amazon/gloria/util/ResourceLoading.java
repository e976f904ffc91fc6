/*
 * Reads a raw resource in full and parses it as a JSON object, found either by resource name or by
 * id. Both public entry points share loadInternal and catch every exception, logging a warning and
 * returning null, so callers must check for null.
 */
package com.amazon.gloria.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoading {
    private final static String TAG = GLog.applyPrefix(ResourceLoading.class.getSimpleName());

    private ResourceLoading() {}

    public static JSONObject loadJSONResourceByName(Context context, String resourceName) {
        // getIdentifier returns 0 when the app's package has no raw resource with this name;
        // opening id 0 then throws NotFoundException, which is caught below.
        int id = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());

        JSONObject resourceObj = null;
        try {
            resourceObj = loadInternal(context, id);
        } catch (Exception ex) {
            Log.w(TAG, String.format("loadJSONResourceByName error %s name='%s': %s",
                    ex.getClass().getSimpleName(), resourceName, ex.getMessage()));
        }

        return resourceObj;
    }

    public static JSONObject loadJSONResourceById(Context context, int resourceId) {
        JSONObject resourceObj = null;

        try {
            resourceObj = loadInternal(context, resourceId);
        } catch (Exception ex) {
            Log.w(TAG, String.format("loadJSONResourceById error %s id=%d: %s",
                    ex.getClass().getSimpleName(), resourceId, ex.getMessage()));
        }

        return resourceObj;
    }

    private static JSONObject loadInternal(Context context, int resourceId)
            throws IOException, JSONException, Resources.NotFoundException {
        // Both streams are closed by try-with-resources, even when reading or parsing throws.
        try (InputStream is = context.getResources().openRawResource(resourceId)) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, length);
                }

                // The bytes are decoded with the platform default charset; an empty file, or
                // content that is not a JSON object, makes the constructor throw JSONException.
                return new JSONObject(bos.toString());
            }
        }
    }
}
