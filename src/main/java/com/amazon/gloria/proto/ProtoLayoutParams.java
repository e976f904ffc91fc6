/*
 * Describes the basic width and height layout params for a child view. init works out default
 * sizes from an optional layout style and creates the template properties, create makes params
 * from those defaults, and bind overwrites them with the template's values. Subclasses extend each
 * step, so init must run before create or bind.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.WidthHeightProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for {@link android.view.ViewGroup.LayoutParams}.
 */
public class ProtoLayoutParams extends ProtoBase {
    static final int[] sAttrs = {android.R.attr.layout_width, android.R.attr.layout_height};

    private WidthHeightProperty mHeight;
    private WidthHeightProperty mWidth;
    protected int mDefaultWidth;
    protected int mDefaultHeight;

    public ProtoLayoutParams(JSONObject protoTemplate, Ids ids, IAttributes attributes) {
        super(protoTemplate, ids, attributes);
    }

    public void init(Context context, DisplayMetrics metrics, int defaultLayoutStyle)
            throws JSONException {
        // Both sizes default to WRAP_CONTENT, and a nonzero style can override either one.
        // getLayoutDimension keeps the default when the style lacks that attribute, and indexes 0
        // and 1 follow the order in sAttrs.
        mDefaultWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDefaultHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (defaultLayoutStyle != 0) {
            TypedArray ta =
                    context.obtainStyledAttributes(defaultLayoutStyle, sAttrs);
            mDefaultWidth = ta.getLayoutDimension(0, mDefaultWidth);
            mDefaultHeight = ta.getLayoutDimension(1, mDefaultHeight);
            ta.recycle();
        }
        // The size derived from the style is handed to each property as its default.
        mWidth = WidthHeightProperty.create(mTemplate, "layout_width", metrics, mDefaultWidth);
        mHeight = WidthHeightProperty.create(mTemplate, "layout_height", metrics, mDefaultHeight);
    }

    public ViewGroup.LayoutParams create() throws JSONException {
        return new ViewGroup.LayoutParams(mDefaultWidth, mDefaultHeight);
    }

    /**
     * Values come from attributes only, not from per-item data. A size whose property is null
     * leaves the params' current value in place.
     */
    public void bind(ViewGroup.LayoutParams params) throws JSONException {
        if (mWidth != null) {
            params.width = mWidth.get(mAttributes);
        }
        if (mHeight != null) {
            params.height = mHeight.get(mAttributes);
        }
    }
}
