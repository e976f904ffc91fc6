/*
 * Creates a Space view, either from a layout resource or from a style, with no properties of its
 * own beyond those handled by ProtoView.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

public class ProtoSpace extends ProtoView {
	public static final String TYPE = "Space";
	public static final Class<? extends View> VIEW_CLASS = Space.class;

	public ProtoSpace(JSONObject proto, Ids styleKeySet, IAttributes attributes) {
		super(proto, styleKeySet, attributes);
	}

	@Override
	public Space inflate(Context context) {
		ViewGroup dummyRoot;
		Space element;
		// A nonzero layout resource wins, and the inflated view is not attached to the dummy
		// parent; otherwise defStyleAttr 0 and the style resource are used.
		if (mLayoutResId != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			dummyRoot = ensureDummyParent(context);
			element = (Space) inflater.inflate(mLayoutResId, dummyRoot, false);
		} else {
			element = new Space(context, null, 0, mStyleResId);
		}
		return element;
	}
}
