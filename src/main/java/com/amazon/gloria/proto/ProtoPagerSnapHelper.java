/*
 * The PagerSnapHelper a RecyclerView template names with "snapHelper": "PagerSnapHelper".
 */
package com.amazon.gloria.proto;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.SnapHelper;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

/**
 * Each inflate call returns a new PagerSnapHelper, which snaps one item at a time, so no helper is
 * shared between RecyclerViews.
 */
public class ProtoPagerSnapHelper extends ProtoSnapHelper {
    /**
     * The simple class name, "PagerSnapHelper", is the value a template gives to choose this
     * helper.
     */
    public static final String TYPE = PagerSnapHelper.class.getSimpleName();
    public static final Class<? extends SnapHelper> VIEW_CLASS = PagerSnapHelper.class;

    public ProtoPagerSnapHelper(JSONObject proto, Ids ids, IAttributes attributes) {
        super(proto, ids, attributes);
    }

    @Override
    public SnapHelper inflate() {
        return new PagerSnapHelper();
    }
}
