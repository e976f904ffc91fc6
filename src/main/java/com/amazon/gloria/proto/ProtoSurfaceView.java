/*
 * Creates a SurfaceView for a template whose type is the class's simple name, "SurfaceView".
 * Binding is left entirely to ProtoView.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

public class ProtoSurfaceView extends ProtoView {
	public static final Class<? extends View> VIEW_CLASS = SurfaceView.class;
	public static final String TYPE = VIEW_CLASS.getSimpleName();

	public ProtoSurfaceView(JSONObject proto, Ids styleKeySet, IAttributes attributes) {
		super(proto, styleKeySet, attributes);
	}

	@Override
	public SurfaceView inflate(Context context) {
		ViewGroup dummyRoot;
		SurfaceView element;
		// Inflates from the layout resource against an unattached dummy parent when one is set,
		// otherwise constructs the view in code from the style resource.
		if (mLayoutResId != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			dummyRoot = ensureDummyParent(context);
			element = (SurfaceView) inflater.inflate(mLayoutResId, dummyRoot, false);
		} else {
			element = new SurfaceView(context, null, 0, mStyleResId);
		}
		return element;
	}
}
