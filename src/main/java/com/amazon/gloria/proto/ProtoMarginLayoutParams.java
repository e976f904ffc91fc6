/*
 * Adds margins to the width and height of ProtoLayoutParams: "layout_margin" sets all four sides,
 * then each side named (layout_marginLeft, Top, Right, Bottom, Start, End) overrides it. Like the
 * sizes, margins come from the template and attributes, not from bound data.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.IntegerDimensionProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for {@link android.view.ViewGroup.MarginLayoutParams}.
 */
public class ProtoMarginLayoutParams extends ProtoLayoutParams {
    /**
     * Built in init with the display metrics passed there; bind skips any that are null.
     */
    private IntegerDimensionProperty mMargin;
    private IntegerDimensionProperty mMarginLeft;
    private IntegerDimensionProperty mMarginTop;
    private IntegerDimensionProperty mMarginRight;
    private IntegerDimensionProperty mMarginBottom;
    private IntegerDimensionProperty mMarginStart;
    private IntegerDimensionProperty mMarginEnd;

    public ProtoMarginLayoutParams(JSONObject protoTemplate, Ids ids, IAttributes attributes) {
        super(protoTemplate, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics, int defaultLayoutStyle)
            throws JSONException {
        super.init(context, metrics, defaultLayoutStyle);
        // The all-sides margin is read alongside the per-side ones, and bind applies it before
        // them.
        mMargin = IntegerDimensionProperty.create(mTemplate, "layout_margin", metrics);
        mMarginLeft = IntegerDimensionProperty.create(mTemplate, "layout_marginLeft", metrics);
        mMarginTop = IntegerDimensionProperty.create(mTemplate, "layout_marginTop", metrics);
        mMarginRight = IntegerDimensionProperty.create(mTemplate, "layout_marginRight", metrics);
        mMarginBottom = IntegerDimensionProperty.create(mTemplate, "layout_marginBottom", metrics);
        mMarginStart = IntegerDimensionProperty.create(mTemplate, "layout_marginStart", metrics);
        mMarginEnd = IntegerDimensionProperty.create(mTemplate, "layout_marginEnd", metrics);
    }

    @Override
    public ViewGroup.LayoutParams create() throws JSONException {
        // The default width and height come from the ProtoLayoutParams init; all margins start at
        // 0 until bind.
        return new ViewGroup.MarginLayoutParams(mDefaultWidth, mDefaultHeight);
    }

    @Override
    public void bind(ViewGroup.LayoutParams params) throws JSONException {
        // The superclass binds width and height first; margins follow only for margin-capable
        // params, and any other params keep what the superclass set.
        super.bind(params);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            // Order matters: the all-sides value goes in first and each named side overwrites it.
            // Example: layout_margin 8 with layout_marginTop 16 gives left 8, top 16, right 8 and
            // bottom 8.
            if (mMargin != null) {
                int margin = mMargin.get(mAttributes);
                margins.setMargins(margin, margin, margin, margin);
            }
            if (mMarginLeft != null) {
                margins.leftMargin = mMarginLeft.get(mAttributes);
            }
            if (mMarginTop != null) {
                margins.topMargin = mMarginTop.get(mAttributes);
            }
            if (mMarginRight != null) {
                margins.rightMargin = mMarginRight.get(mAttributes);
            }
            if (mMarginBottom != null) {
                margins.bottomMargin = mMarginBottom.get(mAttributes);
            }
            if (mMarginStart != null) {
                // setMarginStart and setMarginEnd record relative margins that, once the layout
                // direction resolves, replace left or right. So in a left-to-right layout,
                // layout_marginStart overrides layout_marginLeft.
                margins.setMarginStart(mMarginStart.get(mAttributes));
            }
            if (mMarginEnd != null) {
                margins.setMarginEnd(mMarginEnd.get(mAttributes));
            }
        }
    }
}
