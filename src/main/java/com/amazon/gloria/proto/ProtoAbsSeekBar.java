/*
 * Adds a thumb tint color list and a thumb tint blend mode to the progress-bar handling for
 * seek-bar views. init reads both properties from the template after the parent's init. bind first
 * lets the parent bind its properties, then sets each thumb property only when ready reports a
 * value for the given data.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsSeekBar;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.ColorStateListProperty;
import com.amazon.gloria.property.MappedProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON key:
 *
 * AbsSeekBar:
 * <h3>Content</h3>
 * <ul>
 * <li>thumbTintList</li>
 * <li>thumbTintMode</li>
 * </ul>
 *
 * {@inheritDoc}
 */
public abstract class ProtoAbsSeekBar extends ProtoProgressBar {
    private ColorStateListProperty mThumbTintList;
    private MappedProperty<PorterDuff.Mode> mThumbTintMode;

    public ProtoAbsSeekBar(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        super.init(context, metrics);
        mThumbTintList = ColorStateListProperty.create(mTemplate, "thumbTintList");
        // Mode names resolve through the case-insensitive ProtoConstants.sTintMode table, for
        // example "SRC_IN" to PorterDuff.Mode.SRC_IN.
        mThumbTintMode = MappedProperty.create(mTemplate, "thumbTintMode", ProtoConstants.sTintMode);
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(view, data, listener);
        // Views that are not AbsSeekBar get only the progress-bar binding.
        if (view instanceof AbsSeekBar) {
            AbsSeekBar seekBar = (AbsSeekBar) view;
            // When ready is false the setter is not called, so the view keeps whatever thumb tint
            // it already had.
            if (ready(mThumbTintList, data)) {
                seekBar.setThumbTintList(mThumbTintList.get(data, mAttributes));
            }
            if (ready(mThumbTintMode, data)) {
                seekBar.setThumbTintMode(mThumbTintMode.get(data, mAttributes));
            }
        }
    }
}
