/*
 * Creates LinearLayout containers from a template, from a layout resource or in code with the
 * proto's children, and binds orientation, gravity, baseline alignment and weight sum. Children
 * get linear-layout params (weight and gravity).
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.FloatProperty;
import com.amazon.gloria.property.GravityProperty;
import com.amazon.gloria.property.MappedIntegerProperty;
import com.amazon.gloria.resources.Ids;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for a {@link android.widget.LinearLayout}.
 */
public class ProtoLinearLayout extends ProtoViewGroup {
    /**
     * The template type value this proto stands for; VIEW_CLASS is the Android class it builds.
     */
    public static final String TYPE = "LinearLayout";
    public static final Class<? extends View> VIEW_CLASS = LinearLayout.class;

    /**
     * Case-insensitive, so "Vertical" or "VERTICAL" in a template maps like "vertical";
     * ProtoLinearLayoutManager reuses this map for its own orientation.
     */
    static final Map<String, Integer> sOrientationMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        sOrientationMap.put("horizontal", LinearLayout.HORIZONTAL);
        sOrientationMap.put("vertical", LinearLayout.VERTICAL);
    }

    /**
     * init fills these from the template, and bind applies each one only when ready accepts it for
     * the given data.
     */
    private MappedIntegerProperty mOrientation;
    private GravityProperty mGravity;
    private BooleanProperty mBaselineAligned;
    private FloatProperty mWeightSum;

    public ProtoLinearLayout(JSONObject template, Ids ids, IAttributes attributes) throws JSONException {
        super(template, ids, attributes);
    }

    /**
     * The ProtoViewGroup constructor calls this for each child that has no layout resource, so
     * those children get weight and gravity params instead of frame params.
     */
    @Override
    public ProtoLayoutParams makeLayoutParams(JSONObject childTemplate) {
        return new ProtoLinearLayoutParams(childTemplate, mIds, mAttributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        // super.init runs first, so the base properties and every child proto are set up before
        // this layout reads its four properties.
        super.init(context, metrics);
        mOrientation = MappedIntegerProperty.create(mTemplate, "orientation", sOrientationMap);
        mGravity = GravityProperty.create(mTemplate, "gravity");
        mBaselineAligned = BooleanProperty.create(mTemplate, "baselineAligned");
        mWeightSum = FloatProperty.create(mTemplate, "weightSum");
    }

    @Override
    public LinearLayout inflate(Context context) {
        // A layout resource wins over code: the inflated tree keeps its own children, and bind
        // then finds the child protos' views by id instead of by position.
        if (mLayoutResId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against a dummy parent with attach false, so the root gets layout params
            // from the resource without being added to that parent.
            return (LinearLayout) inflater.inflate(mLayoutResId, ensureDummyParent(context), false);
        }
        // Built in code with the template's style, then filled with one view per child proto in
        // template order, the order that bind matches by position.
        LinearLayout linearLayout = new LinearLayout(context, null, 0, mStyleResId);
        createChildrenFromProto(context, linearLayout);
        return linearLayout;
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(view, data, listener);
        // A view of another class gets only the superclass binding, with no cast.
        if (view instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) view;
            // Orientation goes through sOrientationMap; for example, "horizontal" gives
            // LinearLayout.HORIZONTAL.
            if (ready(mOrientation, data)) {
                linearLayout.setOrientation(mOrientation.get(data, mAttributes));
            }
            if (ready(mGravity, data)) {
                linearLayout.setGravity(mGravity.get(data, mAttributes));
            }
            if (ready(mBaselineAligned, data)) {
                linearLayout.setBaselineAligned(mBaselineAligned.get(data, mAttributes));
            }
            if (ready(mWeightSum, data)) {
                linearLayout.setWeightSum(mWeightSum.get(data, mAttributes));
            }
        }
    }
}
