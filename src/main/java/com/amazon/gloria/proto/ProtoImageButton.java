/*
 * Creates ImageButton views while inheriting all of ProtoImageView's template parsing and binding,
 * including the URL and image-drawable handling.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

/**
 * This class represents a proto-type for an {@link android.widget.ImageButton}.
 */
public class ProtoImageButton extends ProtoImageView {

    public static final Class<? extends View> VIEW_CLASS = ImageButton.class;
    /**
     * TYPE depends on VIEW_CLASS, which must stay declared above it: static fields initialize in
     * textual order, and otherwise VIEW_CLASS would still be null here.
     */
    public static final String TYPE = ProtoImageButton.VIEW_CLASS.getSimpleName();

    public ProtoImageButton(JSONObject protoTemplate, Ids ids, IAttributes attributes) {
        super(protoTemplate, ids, attributes);
    }

    /**
     * Unlike ProtoImageView, this never uses the constructor registered through overrideClass.
     */
    @Override
    public ImageButton inflate(Context context) {
        ImageButton v;
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup dummyParent = ensureDummyParent(context);
            v = (ImageButton) inflater.inflate(mLayoutResId, dummyParent, false);
        } else {
            v = new ImageButton(context, null,
                    mStyleResId != 0 ? 0 : android.R.attr.imageButtonStyle, mStyleResId);
        }
        return v;
    }
}
