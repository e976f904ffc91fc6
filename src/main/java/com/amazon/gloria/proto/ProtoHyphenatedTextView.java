/*
 * Inflates HyphenatedTextView instances for the text-view proto, reusing all of ProtoTextView's
 * template parsing and binding and changing only how the view object is created.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;
import com.amazon.hyphen.HyphenatedTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for a {@link HyphenatedTextView}. The {@link HyphenatedTextView} class
 * is an extension of TextView with support for hyphenated words.
 */
public class ProtoHyphenatedTextView extends ProtoTextView {

    public static final String TYPE = HyphenatedTextView.class.getSimpleName();
    public static final Class<? extends View> VIEW_CLASS = HyphenatedTextView.class;

    public ProtoHyphenatedTextView(JSONObject protoTemplate, Ids ids, IAttributes attributes)
            throws JSONException {
        super(protoTemplate, ids, attributes);
    }

    @Override
    public HyphenatedTextView inflate(Context context) {
        HyphenatedTextView v;
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummyParent = ensureDummyParent(context);
            // The cast throws if the layout resource's root is not a HyphenatedTextView.
            v = (HyphenatedTextView) inflater.inflate(mLayoutResId, dummyParent, false);
        } else {
            // When built in code the view gets no style resource, since mStyleResId is not passed,
            // so its appearance comes only from what bind applies.
            v = new HyphenatedTextView(context, null, 0);
        }
        return v;
    }
}
