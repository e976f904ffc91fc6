/*
 * Describes the layout params of a LinearLayout child: the margins and sizes of the superclass,
 * then "layout_weight" and "gravity" from the template and attributes.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.Evaluate;
import com.amazon.gloria.property.GravityProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for {@link android.widget.LinearLayout.LayoutParams}.
 */
public class ProtoLinearLayoutParams extends ProtoMarginLayoutParams {
    /**
     * When this is null, bind leaves the gravity of the params as created.
     */
    private GravityProperty mGravity;

    public ProtoLinearLayoutParams(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics, int defaultLayoutStyle)
            throws JSONException {
        super.init(context, metrics, defaultLayoutStyle);
        mGravity = GravityProperty.create(mTemplate, "gravity");
    }

    @Override
    public ViewGroup.LayoutParams create() throws JSONException {
        // The default width and height come from the superclass init; weight and gravity keep the
        // LinearLayout.LayoutParams defaults until bind.
        return new LinearLayout.LayoutParams(mDefaultWidth, mDefaultHeight);
    }

    @Override
    public void bind(ViewGroup.LayoutParams params) throws JSONException {
        // Checked before super.bind, so params of the wrong type fail at once, before anything is
        // bound.
        if (!(params instanceof LinearLayout.LayoutParams)) {
            throw new AndroidRuntimeException("Wrong type of layout params!");
        }
        super.bind(params);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
        // Read from the template and attributes on every bind, not from data, with 0 as the
        // default, so a child without layout_weight takes no share of extra space.
        linearParams.weight = Evaluate.asFloat(mTemplate.opt("layout_weight"), mAttributes, 0f);
        if (mGravity != null) {
            // Gravity resolves from the attributes alone, without the bound data.
            linearParams.gravity = mGravity.get(mAttributes);
        }
    }
}
