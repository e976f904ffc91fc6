/*
 * The LinearSnapHelper a RecyclerView template names with "snapHelper": "LinearSnapHelper".
 */
package com.amazon.gloria.proto;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.SnapHelper;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

/**
 * Holds no properties of its own, and each inflate call returns a new helper, so no helper is
 * shared between RecyclerViews.
 */
public class ProtoLinearSnapHelper extends ProtoSnapHelper {
    /**
     * The simple class name, "LinearSnapHelper", is the value a template gives to choose this
     * helper.
     */
    public static final String TYPE = LinearSnapHelper.class.getSimpleName();
    public static final Class<? extends SnapHelper> VIEW_CLASS = LinearSnapHelper.class;

    public ProtoLinearSnapHelper(JSONObject proto, Ids ids, IAttributes attributes) {
        super(proto, ids, attributes);
    }

    @Override
    public SnapHelper inflate() {
        return new LinearSnapHelper();
    }
}
