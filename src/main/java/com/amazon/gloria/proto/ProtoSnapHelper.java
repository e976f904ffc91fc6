/*
 * Abstract base for templates that produce a RecyclerView SnapHelper rather than a View, so
 * inflate takes no Context and subclasses choose the concrete helper.
 */
package com.amazon.gloria.proto;

import android.support.v7.widget.SnapHelper;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

public abstract class ProtoSnapHelper extends ProtoBase {
	public static final String TYPE = "SnapHelper";
	public static final Class<? extends SnapHelper> VIEW_CLASS = SnapHelper.class;

	public ProtoSnapHelper(JSONObject proto, Ids styleKeySet, IAttributes attributes) {
		super(proto, styleKeySet, attributes);
	}

	public abstract SnapHelper inflate();

	private static final boolean DEBUG = false;
}
