/*
 * Walks a compiled layout XML resource with a pull parser. For each element carrying an id
 * attribute, it writes that element's view type under the id into a SparseArray supplied by the
 * caller, and it returns the root element's type. The static parse makes one instance per layout,
 * finds the root, and then parseChildren recurses depth-first. An include tag opens the referenced
 * layout and maps the include's id to that layout's root type. A merge tag is descended without
 * being recorded, and requestFocus and tag subtrees are skipped. Parse errors are logged, and
 * whatever was recorded before them is kept.
 */
package com.amazon.gloria.resources;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.amazon.gloria.util.GLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LayoutParser {
    private static final String TAG = GLog.applyPrefix(LayoutParser.class.getSimpleName());

    /**
     * Element names that are not views and are handled specially while walking.
     */
    private static final String REQUEST_FOCUS = "requestFocus";
    private static final String TAG_TAG = "tag";
    private static final String INCLUDE = "include";
    private static final String MERGE = "merge";

    private final Context mContext;
    /**
     * The caller's map, written in place; Ids passes its mViewIdToType here.
     */
    private final SparseArray<String> mIdMap;

    public static String parse(Context context, int layout_id, SparseArray<String> id_to_type) {
        LayoutParser parser = new LayoutParser(context, id_to_type);
        return parser.parse(layout_id);
    }

    private LayoutParser(Context context, SparseArray<String> id_to_type) {
        mContext = context;
        mIdMap = id_to_type;
    }

    /**
     * Returns null if the document has no start tag or if parsing fails before the root is stored;
     * a failure after that still returns the root type, with ids only partly recorded.
     */
    private String parse(int layoutId) {
        Resources resources = mContext.getResources();
        final XmlResourceParser xml = resources.getLayout(layoutId);
        // The AttributeSet is a view over the parser's current element, which is why every helper
        // reads it right after positioning the parser and before advancing.
        final AttributeSet attrs = Xml.asAttributeSet(xml);
        String first_element = null;
        try {
            if (advanceToStartTag(xml)) {
                String type_name = xml.getName();
                first_element = storeViewID(type_name, attrs);
                parseChildren(xml, attrs);
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, "Pull parser exception: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "IOException: " + e.getMessage());
        } finally {
            xml.close();
        }
        return first_element;
    }

    /**
     * Stops at the end tag whose depth is at most the depth on entry, which is the current
     * element's own closing tag. Each nested START_TAG recurses and consumes its own end tag.
     * Example: a root at depth 1 with a child at depth 2 makes the child's call end on its depth-2
     * end tag, and the root's call then ends on the depth-1 one.
     */
    private void parseChildren(XmlResourceParser xml, AttributeSet attrs) throws XmlPullParserException, IOException {
        final int depth = xml.getDepth();
        while (true) {
            int type = xml.next();
            if (type == XmlPullParser.END_TAG && xml.getDepth() <= depth) {
                break;
            }
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (type == XmlPullParser.START_TAG) {
                final String name = xml.getName();
                if (REQUEST_FOCUS.equals(name) || TAG_TAG.equals(name)) {
                    // Skip
                    skipChildren(xml);
                } else if (INCLUDE.equals(name)) {
                    // Attributes must be read before skipChildren moves the parser, because attrs
                    // follows the parser position.
                    parseIncludeTag(attrs);
                    skipChildren(xml);
                } else if (MERGE.equals(name)) {
                    // A merge contributes no type of its own; its children are recorded as if they
                    // belonged to the enclosing element.
                    parseChildren(xml, attrs);
                } else {
                    // View
                    storeViewID(name, attrs);
                    parseChildren(xml, attrs);
                }
            }
        }
    }

    private void parseIncludeTag(AttributeSet attrs) throws XmlPullParserException, IOException {
        // A value of 0 means the include has no layout reference, and the tag is ignored.
        int layout = attrs.getAttributeResourceValue(null, "layout", 0);
        if (layout != 0) {
            Resources resources = mContext.getResources();
            final XmlResourceParser xml = resources.getLayout(layout);
            final String root_type_name = parseIncludedLayout(xml);
            if (root_type_name != null) {
                // The include's own id is mapped after the included root was stored, so when both
                // carry ids, the include's id also maps to the included root's type.
                int id = getId(attrs);
                if (id != -1) {
                    mIdMap.put(id, root_type_name);
                }
            }
        }
    }

    /**
     * Returns the included root's type, or null for a merge root (its children are still
     * recorded), for a non-view root, or on a parse error. It always closes its own parser.
     */
    private String parseIncludedLayout(XmlResourceParser xml) {
        String first_element;
        try {
            final AttributeSet attrs = Xml.asAttributeSet(xml);
            if (advanceToStartTag(xml)) {
                final String name = xml.getName();
                if (REQUEST_FOCUS.equals(name) || TAG_TAG.equals(name) || INCLUDE.equals(name)) {
                    return null;
                }
                if (MERGE.equals(name)) {
                    parseChildren(xml, attrs);
                } else {
                    // View
                    first_element = storeViewID(name, attrs);
                    parseChildren(xml, attrs);
                    return first_element;
                }
            }
        } catch (XmlPullParserException e) {
            Log.d(TAG, "Child pull-parser exception " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Child IOException " + e.getMessage());
        } finally {
            xml.close();
        }
        return null;
    }

    private String storeViewID(String type_name, AttributeSet attrs) {
        // A generic "view" element takes its type from the class attribute, which is null when
        // that attribute is absent.
        if ("view".equals(type_name)) {
            type_name = attrs.getAttributeValue(null, "class");
        }

        int id = getId(attrs);
        if (id != -1) {
            mIdMap.put(id, type_name);
        }
        return type_name;
    }

    /**
     * Stops at the first attribute named "id" and reads it as a resource reference. It returns -1
     * when there is no such attribute or when it isn't a resource value.
     */
    private static int getId(AttributeSet attrs) {
        int id = -1;
        final int N = attrs.getAttributeCount();
        for (int i = 0; i < N; i++) {
            final String attr_name = attrs.getAttributeName(i);
            if ("id".equals(attr_name)) {
                id = attrs.getAttributeResourceValue(i, -1);
                break;
            }
        }
        return id;
    }

    private static boolean advanceToStartTag(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int type;
        // Skips prolog events; returns false only when END_DOCUMENT comes first.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        return (type == XmlPullParser.START_TAG);
    }

    private static void skipChildren(XmlResourceParser parser) throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        int type;
        // Consumes events up to and including the current element's matching end tag; nested end
        // tags are deeper and don't stop it.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            // Empty loop
        }
    }
}
