/*
 * Expands a composite view definition into an ordinary view template and hands the result to
 * ProtoView.create. create deep-copies the stored composite template. While copying, it replaces
 * "{{name}}" and "{{@name}}" placeholders in every string with values looked up by name in the
 * instance template. It then lays the instance template's own keys, except "type", over the copy.
 * The placeholder matcher is a mutable field built on the first call and shared by create and the
 * recursive copy helpers, so calls on one instance must not overlap.
 */
package com.amazon.gloria.proto;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.binding.Parser;
import com.amazon.gloria.resources.Ids;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements a composite Proto view. Unlike regular views, the construction semantics of composite
 * views are defined via a structural template, which in turn references other Proto views.
 */
public class CompositeProto {
    /**
     * Composite structure containing placeholders; it is only read and copied, never modified, so
     * each create starts from the same source.
     */
    private final JSONObject mCompositeTemplate;
    /**
     * Shared matcher whose group 1 captures an optional "@" and group 2 the placeholder name.
     */
    private Matcher mMatcher;

    public CompositeProto(JSONObject compositeTemplate) {
        mCompositeTemplate = compositeTemplate;
    }

    public ProtoView create(JSONObject template, Ids ids, IAttributes attributes) throws JSONException {
        if (mMatcher == null) {
            // Compiled on the first call only; replace resets it before each use.
            mMatcher = Pattern.compile("\\{\\{(@?)(\\w+)\\}\\}").matcher("");
        }
        // Working on a copy keeps mCompositeTemplate intact for the next instance built from it.
        JSONObject expanded = copyAndReplace(mCompositeTemplate, template);
        Iterator<String> iterator = template.keys();
        while (iterator.hasNext()) {
            String k = iterator.next();
            // NB: The composite acts as the "parent" tag, but it is ignored
            if (!"type".equalsIgnoreCase(k)) {
                // Instance values overwrite same-named keys of the expanded copy, so an "id" given
                // on the instance replaces any "id" the composite declares.
                expanded.put(k, template.get(k));
            }
        }
        return ProtoView.create(expanded, ids, attributes);
    }

    /**
     * Builds a new object with the same keys, passing every value through replace, so nested
     * objects and arrays are copied rather than shared.
     */
    private JSONObject copyAndReplace(JSONObject from, JSONObject with) throws JSONException {
        JSONObject dup = new JSONObject();
        Iterator<String> iterator = from.keys();
        while (iterator.hasNext()) {
            String k = iterator.next();
            dup.put(k, replace(from.get(k), with));
        }
        return dup;
    }

    /**
     * Array form of the copy; it keeps element order and runs each element through replace.
     */
    private JSONArray copyAndReplace(JSONArray from, JSONObject with) throws JSONException {
        JSONArray dup = new JSONArray();
        int n = from.length();
        for (int i = 0; i < n; i++) {
            dup.put(replace(from.get(i), with));
        }
        return dup;
    }

    /**
     * Only nonempty strings with placeholders and nested containers change; numbers, booleans and
     * strings without a match come back as given.
     */
    private Object replace(Object val, JSONObject with) throws JSONException {
        if (val instanceof String && ((String)val).length() > 0) {
            mMatcher.reset((String) val);
            boolean whole = mMatcher.matches() && mMatcher.group(1).isEmpty() && with.has(mMatcher.group(2));
            if (!whole && mMatcher.reset().find()) {
                // In-context replacement
                StringBuffer sb = new StringBuffer();
                do {
                    // A name missing from the instance substitutes an empty string. For example,
                    // "Hi {{label}}!" with {"label":"OK"} becomes "Hi OK!".
                    String str = with.optString(mMatcher.group(2));
                    if (mMatcher.group(1).equals("@")) {
                        // The "@" form runs the looked-up value through Parser.escapeForEmbedding
                        // before inserting it.
                        str = Parser.escapeForEmbedding(str);
                    }
                    // quoteReplacement keeps "$" and "\" in the value literal instead of letting
                    // appendReplacement read them as group references.
                    mMatcher.appendReplacement(sb, Matcher.quoteReplacement(str));
                } while(mMatcher.find());
                // Copies the text after the last placeholder, such as the trailing "!" in the
                // example above.
                mMatcher.appendTail(sb);
                val = sb.toString();
            }
            else if (mMatcher.reset((String) val).matches()) {
                // Full-replacement
                val = with.opt(mMatcher.group(2));
            }
        }
        else if (val instanceof JSONObject) {
            val = copyAndReplace((JSONObject) val, with);
        }
        else if (val instanceof JSONArray) {
            val = copyAndReplace((JSONArray) val, with);
        }
        return val;
    }
}
