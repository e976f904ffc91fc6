/*
 * Describes the LinearLayoutManager of a RecyclerView: a ProtoBase built from the RecyclerView's
 * template, that inflates the manager and binds its orientation and reverseLayout. Other managers
 * (ProtoGridLayoutManager) extend it and are registered through Ids.addManager.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.MappedIntegerProperty;
import com.amazon.gloria.property.Property;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a proto-type for a {@link android.support.v7.widget.LinearLayoutManager}.
 */
public class ProtoLinearLayoutManager extends ProtoBase {
    /**
     * The simple class name, "LinearLayoutManager", is the type value for this manager.
     */
    public static final String TYPE = LinearLayoutManager.class.getSimpleName();
    public static final Class<? extends RecyclerView.LayoutManager> VIEW_CLASS = LinearLayoutManager.class;

    private MappedIntegerProperty mOrientation;
    private BooleanProperty mReverseLayout;

    public ProtoLinearLayoutManager(JSONObject protoTemplate, Ids ids, IAttributes attributes) {
        super(protoTemplate, ids, attributes);
    }

    /**
     * Forwards to ProtoView.ready, because this class extends ProtoBase rather than ProtoView, and
     * lets subclasses use the same readiness check.
     */
    protected static boolean ready(Property property, JSONObject data) {
        return ProtoView.ready(property, data);
    }

    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        // Orientation uses the same case-insensitive map as ProtoLinearLayout, so "vertical" gives
        // VERTICAL. No super.init call is made here.
        mOrientation = MappedIntegerProperty.create(mTemplate, "orientation",
                ProtoLinearLayout.sOrientationMap);
        mReverseLayout = BooleanProperty.create(mTemplate, "reverseLayout");
    }

    public RecyclerView.LayoutManager inflate(Context context) {
        // Returns a manager with the library defaults, vertical and not reversed; bind then
        // applies the template's values.
        return new LinearLayoutManager(context);
    }

    public void bind(RecyclerView.LayoutManager manager, JSONObject data) throws JSONException {
        // Managers that subclass LinearLayoutManager match here too; any other manager is left
        // unchanged.
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
            if (ready(mOrientation, data)) {
                linearLayoutManager.setOrientation(mOrientation.get(data, mAttributes));
            }
            if (ready(mReverseLayout, data)) {
                linearLayoutManager.setReverseLayout(mReverseLayout.get(data, mAttributes));
            }
        }
    }
}
