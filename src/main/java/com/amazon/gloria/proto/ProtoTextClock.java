/*
 * Creates a TextClock for templates of type "TextClock". init and bind only call ProtoTextView, so
 * the clock is configured through the inherited text properties, and the only work here is picking
 * the view class during inflation.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoTextClock extends ProtoTextView {
	public static final String TYPE = "TextClock";
	public static final Class<? extends View> VIEW_CLASS = TextClock.class;

	public ProtoTextClock(JSONObject proto, Ids styleKeySet, IAttributes attributes) throws JSONException {
		super(proto, styleKeySet, attributes);
	}

	@Override
	public void init(Context context, DisplayMetrics metrics) throws JSONException {
		super.init(context, metrics);

	}

	@Override
	public TextClock inflate(Context context) {
		ViewGroup dummyRoot;
		TextClock element;
		// A set layout resource is inflated without attaching to the dummy parent; otherwise the
		// clock is constructed with defStyleAttr 0 and the style resource.
		if (mLayoutResId != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			dummyRoot = ensureDummyParent(context);
			element = (TextClock) inflater.inflate(mLayoutResId, dummyRoot, false);
		} else {
			element = new TextClock(context, null, 0, mStyleResId);
		}
		return element;
	}

	@Override
	public void bind(View rootView, JSONObject data, ViewFactory.Listener listener) throws JSONException {
		// Only the inherited ProtoTextView bindings are applied; no TextClock-specific properties
		// are read.
		super.bind(rootView, data, listener);
	}
}
