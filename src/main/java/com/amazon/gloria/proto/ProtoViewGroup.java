/*
 * Base of the container protos. The constructor builds a proto for each entry of the template's
 * "children", with the layout params that makeLayoutParams gives, so every child id exists before
 * any child's params resolve a sibling anchor. init, bind and scanExtras pass on to the children:
 * views built in code are matched by position, views from a layout resource by id.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtoViewGroup extends ProtoView {
    public static final String TYPE = "ViewGroup";
    public static final Class<? extends View> VIEW_CLASS = ViewGroup.class;

    protected final List<ProtoView> mChildren = new ArrayList<>();

    public ProtoViewGroup(JSONObject template, Ids ids, IAttributes attributes) throws JSONException {
        super(template, ids, attributes);
        JSONArray children = template.optJSONArray("children");
        int count = children != null ? children.length() : 0;
        for (int i = 0; i < count; i++) {
            JSONObject childTemplate = children.getJSONObject(i);
            ProtoView child = ProtoView.create(childTemplate, ids, attributes);
            if (child != null) {
                if (!child.hasLayoutResource()) {
                    child.setLayoutParams(makeLayoutParams(childTemplate));
                }
                mChildren.add(child);
            }
        }
    }

    /**
     * The params proto of a child; containers override it with their own kind of params.
     */
    public ProtoLayoutParams makeLayoutParams(JSONObject childTemplate) {
        return new ProtoFrameLayoutParams(childTemplate, mIds, mAttributes);
    }

    @Override
    public void init(Context context, DisplayMetrics metrics) throws JSONException {
        super.init(context, metrics);
        for (ProtoView child : mChildren) {
            child.init(context, metrics);
        }
    }

    @Override
    protected View inflate(Context context) {
        if (mLayoutResId != 0) {
            return LayoutInflater.from(context).inflate(mLayoutResId, ensureDummyParent(context), false);
        }
        FrameLayout group = new FrameLayout(context, null, 0, mStyleResId);
        createChildrenFromProto(context, group);
        return group;
    }

    protected void createChildrenFromProto(Context context, ViewGroup group) {
        for (ProtoView child : mChildren) {
            group.addView(child.build(context));
        }
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(view, data, listener);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < mChildren.size(); i++) {
                ProtoView child = mChildren.get(i);
                View childView = mLayoutResId != 0 ? group.findViewById(child.mId) : group.getChildAt(i);
                if (childView != null) {
                    child.bind(childView, data, listener);
                }
            }
        }
    }

    @Override
    public void scanExtras(JSONObject data, ViewFactory.ScanListener listener) {
        for (ProtoView child : mChildren) {
            child.scanExtras(data, listener);
        }
    }
}
