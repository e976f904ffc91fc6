/*
 * Creates ToggleButton views and binds their on and off labels. init adds the textOn and textOff
 * properties after the superclass ones. inflate uses a layout resource when one is given and
 * otherwise the public constructor. bind applies the superclass bindings first and then the
 * labels.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proto type used to create a {@link android.widget.ToggleButton}.
 */
public class ProtoToggleButton extends ProtoCompoundButton {

	public static final String TYPE = "ToggleButton";
	public static final Class<? extends View> VIEW_CLASS = ToggleButton.class;

	private StringProperty mTextOff;
	private StringProperty mTextOn;

	/**
	 * Only passes the JSON through; mTextOff and mTextOn stay null until init runs.
	 */
	public ProtoToggleButton(JSONObject json, Ids ids, IAttributes attributes) throws JSONException {
		super(json, ids, attributes);
	}

	@Override
	public void init(Context context, DisplayMetrics dm) throws JSONException {
		super.init(context, dm);
		mTextOff = StringProperty.create(mTemplate, "textOff");
		mTextOn = StringProperty.create(mTemplate, "textOn");
	}

	@Override
	public ToggleButton inflate(Context context) {
		if (mLayoutResId != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewGroup parent = ensureDummyParent(context);
			return (ToggleButton) inflater.inflate(mLayoutResId, parent, false);
		}
		// mStyleResId styles the view; when it is 0, the theme's toggle button style is used. This
		// path adds no constructor override and no touch helper.
		return new ToggleButton(context, null,
				mStyleResId != 0 ? 0 : android.R.attr.buttonStyleToggle, mStyleResId);
	}

	@Override
	public void bind(View view, JSONObject data, ViewFactory.Listener listener)
			throws JSONException {
		super.bind(view, data, listener);
		// Views that are not ToggleButtons get only the superclass bindings.
		if (view instanceof ToggleButton) {
			ToggleButton toggleButton = (ToggleButton) view;
			if (ready(mTextOff, data)) {
				toggleButton.setTextOff(mTextOff.get(data, mAttributes));
			}
			if (ready(mTextOn, data)) {
				toggleButton.setTextOn(mTextOn.get(data, mAttributes));
			}
		}
	}
}
