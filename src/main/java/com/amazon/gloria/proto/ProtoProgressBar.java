/*
 * Builds ProgressBar views from a template, from a layout resource or in code with the style, and
 * binds indeterminate, max, progress, secondaryProgress and the progress tint. Seek and rating
 * bars extend it.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.ColorStateListProperty;
import com.amazon.gloria.property.IntegerProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for a {@link android.widget.ProgressBar}.
 */
public class ProtoProgressBar extends ProtoView {
    /**
     * The template type value for a plain progress bar.
     */
    public static final String TYPE = "ProgressBar";
    public static final Class<? extends View> VIEW_CLASS = ProgressBar.class;

    /**
     * init fills these from their template keys, and bind applies each one only when ready accepts
     * it for the given data.
     */
    private BooleanProperty mIndeterminate;
    private IntegerProperty mMax;
    private IntegerProperty mProgress;
    private IntegerProperty mSecondaryProgress;
    private ColorStateListProperty mProgressTintList;

    public ProtoProgressBar(JSONObject template, Ids ids, IAttributes attributes) {
        super(template, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        // super.init runs first, so the base view properties exist before these five are read.
        super.init(context, metrics);
        mIndeterminate = BooleanProperty.create(mTemplate, "indeterminate");
        mMax = IntegerProperty.create(mTemplate, "max");
        mProgress = IntegerProperty.create(mTemplate, "progress");
        mSecondaryProgress = IntegerProperty.create(mTemplate, "secondaryProgress");
        mProgressTintList = ColorStateListProperty.create(mTemplate, "progressTintList");
    }

    @Override
    public ProgressBar inflate(Context context) {
        // A layout resource takes precedence; the template's style applies only when the bar is
        // built in code.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return (ProgressBar) inflater.inflate(mLayoutResId, ensureDummyParent(context), false);
        }
        // The four-argument constructor applies mStyleResId as the default style, with no
        // attribute set.
        return new ProgressBar(context, null, 0, mStyleResId);
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(view, data, listener);
        if (view instanceof ProgressBar) {
            ProgressBar progressBar = (ProgressBar) view;
            // While indeterminate, the bar shows its animation, and the progress values set below
            // are stored but not drawn.
            if (ready(mIndeterminate, data)) {
                progressBar.setIndeterminate(mIndeterminate.get(data, mAttributes));
            }
            // max before progress, so a progress above the old max is not clipped
            if (ready(mMax, data)) {
                progressBar.setMax(mMax.get(data, mAttributes));
            }
            if (ready(mProgress, data)) {
                // ProgressBar clamps progress to the range 0 to max. For example, with max 50
                // bound first, a progress of 80 is stored as 50.
                progressBar.setProgress(mProgress.get(data, mAttributes));
            }
            if (ready(mSecondaryProgress, data)) {
                // Secondary progress is clamped the same way, so it also depends on max being set
                // before it.
                progressBar.setSecondaryProgress(mSecondaryProgress.get(data, mAttributes));
            }
            if (ready(mProgressTintList, data)) {
                // The platform ProgressBar has setProgressTintList only from API 21.
                progressBar.setProgressTintList(mProgressTintList.get(data, mAttributes));
            }
        }
    }
}
