/*
 * Creates CheckBox views for the "CheckBox" template type. Checked state, button tint, the button
 * drawable and the checked-change event all come from the compound-button parent; init and bind
 * only delegate.
 */
package com.amazon.gloria.proto;

import android.content.Context;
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
 * <p><b>Android View</b>: {@code android.widget.CheckBox}</p>
 * <p><b>Json type</b>: {@code CheckBox}</p>
 * </li>
 * <p>
 * CheckBox:
 * </p>
 * {@inheritDoc}
 */
public class ProtoCheckBox extends ProtoCompoundButton {

    public static final String TYPE = "CheckBox";
    public static final Class<? extends View> VIEW_CLASS = android.widget.CheckBox.class;

    public ProtoCheckBox(JSONObject template, Ids ids, IAttributes attributes) throws
            JSONException {
        super(template, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        super.init(context, metrics);
    }

    @Override
    public android.widget.CheckBox inflate(Context context) {
        android.widget.CheckBox checkBox;
        // A layout resource, when set, wins over the style, as in the other protos.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup parent = ensureDummyParent(context);
            checkBox = (android.widget.CheckBox) inflater.inflate(mLayoutResId, parent, false);
        } else {
            // mStyleResId supplies the style here. As in ProtoButton, the theme's checkbox style
            // attribute is passed as a fallback when it is 0.
            checkBox = new android.widget.CheckBox(context, null,
                    mStyleResId != 0 ? 0 : android.R.attr.checkboxStyle, mStyleResId);
        }
        return checkBox;
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws
            JSONException {
        super.bind(view, data, listener);
    }
}
