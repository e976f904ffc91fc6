/*
 * Creates and binds plain Button views. inflate either inflates the template's layout resource
 * against a dummy parent or constructs a Button directly with the template's style. init and bind
 * add nothing beyond the text-view behavior they delegate to.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON key:
 * <li>
 * <p><b>Android View</b>: {@code android.widget.Button}</p>
 * <p><b>Json type</b>: {@code Button}</p>
 * </li>
 * <p>
 * Button:
 * </p>
 * <p> {@inheritDoc} </p>
 */
public class ProtoButton extends ProtoTextView {

    public static final String TYPE = "Button";
    public static final Class<? extends View> VIEW_CLASS = android.widget.Button.class;

    /**
     * Cached framework "buttonStyle" attribute id shared by all instances; -1 means it has not
     * been looked up yet.
     */
    private static int sButtonStyleAttr = -1;

    public ProtoButton(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        super.init(context, metrics);
    }

    @Override
    public android.widget.Button inflate(Context context) {
        android.widget.Button button;
        // A nonzero layout resource takes precedence over any style resource.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup parent = ensureDummyParent(context);
            // Inflating against the dummy parent with attachToRoot false lets the layout's root
            // parameters be resolved without attaching the button anywhere.
            button = (android.widget.Button)inflater.inflate(mLayoutResId, parent, false);
        } else {
            // Resolve the system default button style attribute once
            if (sButtonStyleAttr == -1){
                // The lookup runs once per process; later calls reuse the cached value.
                sButtonStyleAttr = Resources.getSystem().getIdentifier(
                        "buttonStyle", "attr", "android");
            }
            // With no template style, the default button attribute supplies the look, as in
            // (context, null, sButtonStyleAttr, 0). With a style, defStyleAttr is 0, so only
            // mStyleResId applies.
            button = new android.widget.Button(context, null, mStyleResId == 0 ? sButtonStyleAttr : 0, mStyleResId);
        }
        return button;
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws
            JSONException {
        super.bind(view, data, listener);
    }
}
