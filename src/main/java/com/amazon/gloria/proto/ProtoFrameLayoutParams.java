/*
 * Describes the layout params of a FrameLayout child. init takes a default gravity from the
 * parent's default layout style, and create makes params with the inherited default size. bind
 * writes width, height and margins through the superclass and then sets the gravity.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.GravityProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for {@link android.widget.FrameLayout.LayoutParams}.
 */
public class ProtoFrameLayoutParams extends ProtoMarginLayoutParams {
    static final int[] sAttrs = {android.R.attr.layout_gravity};

    private int mDefaultGravity;
    private GravityProperty mGravity;

    public ProtoFrameLayoutParams(JSONObject protoTemplate, Ids ids, IAttributes attributes) {
        super(protoTemplate, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics, int defaultLayoutStyle)
            throws JSONException {
        super.init(context, metrics, defaultLayoutStyle);
        if (defaultLayoutStyle != 0) {
            TypedArray ta =
                    context.obtainStyledAttributes(defaultLayoutStyle, sAttrs);
            // Index 0 matches the single entry in sAttrs, and a style without layout_gravity gives
            // 0. Recycling hands the array back for reuse, so ta must not be read afterwards.
            mDefaultGravity = ta.getInt(0, 0);
            ta.recycle();
        }
        mGravity = GravityProperty.create(mTemplate, "gravity");
    }

    @Override
    public ViewGroup.LayoutParams create() throws JSONException {
        return new FrameLayout.LayoutParams(mDefaultWidth, mDefaultHeight);
    }

    @Override
    public void bind(ViewGroup.LayoutParams params) throws JSONException {
        if (params instanceof FrameLayout.LayoutParams) {
            super.bind(params);
            FrameLayout.LayoutParams nativeParams = (FrameLayout.LayoutParams) params;
            // Gravity is reset to the style default before the template value is applied, so
            // params reused from an earlier bind never keep an old gravity. The template gravity
            // is read from attributes only, not from bound data.
            nativeParams.gravity = mDefaultGravity;
            if (mGravity != null) {
                nativeParams.gravity = mGravity.get(mAttributes);
            }
        } else {
            // Params of any other class are rejected with a runtime exception before anything is
            // written.
            throw new AndroidRuntimeException("Wrong type of layout params!");
        }
    }
}
