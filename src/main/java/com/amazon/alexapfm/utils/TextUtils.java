/*
 * Turns "key|value" string arrays into a HashMap, one pair per entry.
 */
package com.amazon.alexapfm.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities class for simple text processing.
 *
 */
public class TextUtils {
    private static final String TAG = TextUtils.class.getSimpleName();

    public static Map<String, String> createMapFromUsingDelimiter(String[] mapFromResource) {
        Log.d(TAG, "createMapFromXmlStringArray" );
        Map<String, String> mapToReturn = new HashMap<>();
        for(String entry : mapFromResource) {
            // The pipe is escaped because split takes a regex; "A|B|C" yields key A and value B,
            // and a repeated key keeps its last value.
            String [] splitMarktUrl = entry.split("\\|");

            mapToReturn.put(splitMarktUrl[0], splitMarktUrl[1]);
        }
        return mapToReturn;
    }
}
