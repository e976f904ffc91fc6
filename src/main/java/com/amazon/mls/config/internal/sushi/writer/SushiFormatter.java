/*
 * Defines the layout of the writer file: a JSON object whose events array is opened by the prefix
 * and closed by the suffix. Text is encoded in UTF-8, and files over 1048576 bytes are refused
 * when read back.
 */
package com.amazon.mls.config.internal.sushi.writer;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SushiFormatter {

	public static final Charset CHARSET = Charset.forName("UTF-8");

    public String getFilePrefix() {
        // Yields {"events":[, using the same key that parseSushiEntries reads back.
        return String.format("{\"%s\":[", "events");
    }

    public String getFileSuffix() {
        return "]}";
    }

    public long getMaxFileSizeBytes() {
        return 1048576L;
    }

    public JSONArray parseSushiEntries(String entries) throws JSONException {
        JSONObject fullSushiJson = new JSONObject(entries);
        return fullSushiJson.getJSONArray("events");
    }
}
