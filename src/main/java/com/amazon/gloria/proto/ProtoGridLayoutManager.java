/*
 * Describes a GridLayoutManager for a RecyclerView: it inherits the linear manager's settings and
 * adds a span count, read from the template and applied per data object.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.IntegerProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for a {@link android.support.v7.widget.GridLayoutManager}.
 */
public class ProtoGridLayoutManager extends ProtoLinearLayoutManager {

    private static final boolean DEBUG = false;

    public static final String TYPE = GridLayoutManager.class.getSimpleName();
    public static final Class<? extends LinearLayoutManager> VIEW_CLASS = GridLayoutManager.class;

    private IntegerProperty mSpanCount;

    public ProtoGridLayoutManager(JSONObject protoTemplate, Ids ids, IAttributes attributes) {
        super(protoTemplate, ids, attributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        super.init(context, metrics);
        mSpanCount = IntegerProperty.create(mTemplate, "spanCount");
    }

    @Override
    public RecyclerView.LayoutManager inflate(Context context) {
        // The manager starts with one span, and only bind changes that, when the spanCount
        // property is ready. Without it the grid keeps a single span.
        return new GridLayoutManager(context, 1);
    }

    @Override
    public void bind(RecyclerView.LayoutManager manager, JSONObject data) throws JSONException {
        // Linear settings are bound first, and a manager that is not a GridLayoutManager receives
        // only those.
        super.bind(manager, data);
        if (manager instanceof GridLayoutManager) {

            GridLayoutManager thisView = (GridLayoutManager) manager;

            if (ready(mSpanCount, data)) {
                thisView.setSpanCount(mSpanCount.get(data, mAttributes));
            }
        }
    }
}
