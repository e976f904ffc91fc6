/*
 * Builds a MarkupConfig from a JSON object holding optional h1 to h3 header formats, a strong
 * format, a list format and a font ramp. Sizes are converted as integer dimensions with the given
 * DisplayMetrics, and styles are converted through ProtoTextView's text style map. An existing
 * MarkupConfig is passed through unchanged.
 */
package com.amazon.gloria.property;

import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.proto.ProtoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkupConfigProperty extends TypedProperty<MarkupConfig> {
    public static MarkupConfigProperty create(JSONObject obj, String name, DisplayMetrics metrics) throws JSONException {
        if (obj.has(name)) {
            return new MarkupConfigProperty(name, obj.get(name), metrics);
        }

        return null;
    }

    /**
     * Header keys h1 to MAX_HEADERS are read; anything beyond that, such as "h4", is ignored.
     */
    private static final int MAX_HEADERS = 3;

    private final DisplayMetrics mMetrics;

    protected MarkupConfigProperty(String name, Object data, DisplayMetrics metrics) throws JSONException {
        super(name, data);

        mMetrics = metrics;
    }

    @Override
    MarkupConfig getInternal(Object value, IAttributes attrs) throws JSONException {
        // A value that is already a MarkupConfig, for example one supplied by a binding, is
        // returned as is.
        if (value instanceof MarkupConfig) {
            return ((MarkupConfig)value);
        }

        // Any other non-object value, such as a string or array, fails instead of yielding an
        // empty config.
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Unable to parse object as MarkupConfig");
        }

        JSONObject obj = (JSONObject)value;
        MarkupConfig config = new MarkupConfig();

        for (int i = 0; i < MAX_HEADERS; i++) {
            // The index starts at 0 but header names start at 1, so i = 0 reads "h1".
            String header = "h" + (i + 1);
            JSONObject data = obj.optJSONObject(header);

            // A missing or non-object header entry is skipped; only a present header must be
            // complete.
            if (data == null) {
                continue;
            }

            Object size = data.opt("size");
            Object style = data.opt("style");
            Object family = data.opt("family");

            // Size is the only required header field; style falls back to Typeface.NORMAL and
            // family to null.
            if (size == null) {
                throw new JSONException("MarkupConfig header data must contain a size");
            }

            config.addHeaderFormat(
                    header,
                    Evaluate.asIntegerDimension(size, attrs, mMetrics, 0),
                    style != null
                        ? Evaluate.asIntegerUnion(style, attrs, ProtoTextView.sTextStyleMap)
                        : Typeface.NORMAL,
                    Evaluate.asString(family, attrs, null));
        }

        // Strong formatting is optional and has no required fields.
        JSONObject data = obj.optJSONObject("strong");
        if (data != null) {
            Object style = data.opt("style");
            Object family = data.opt("family");

            config.addStrongFormat(
                    style != null
                        ? Evaluate.asIntegerUnion(style, attrs, ProtoTextView.sTextStyleMap)
                        : Typeface.NORMAL,
                    Evaluate.asString(family, attrs, null));
        }

        data = obj.optJSONObject("list");
        if (data != null) {
            Object first = data.opt("first");
            Object rest = data.opt("rest");
            Object gap = data.opt("gap");

            // A list format must give all three values; one missing field fails the whole config.
            if (first == null || rest == null || gap == null) {
                throw new JSONException("MarkupConfig list data must contain first, rest, and gap");
            }

            // Each value goes through Evaluate.asFloat with 10f as its last argument.
            config.addListFormat(
                    Evaluate.asFloat(first, attrs, 10f),
                    Evaluate.asFloat(rest, attrs, 10f),
                    Evaluate.asFloat(gap, attrs, 10f));
        }

        // Each ramp entry is converted separately, with 12 as the last argument, so a
        // three-element array gives three sizes in the same order.
        JSONArray arr = obj.optJSONArray("fontRamp");
        if (arr != null) {
            int len = arr.length();
            int[] sizes = new int[len];

            for (int i = 0; i < len; i++) {
                sizes[i] = Evaluate.asIntegerDimension(arr.get(i), attrs, mMetrics, 12);
            }

            config.addFontRamp(sizes);
        }

        // A new MarkupConfig is built on every conversion from JSON, with only the sections that
        // were present set.
        return config;
    }
}
