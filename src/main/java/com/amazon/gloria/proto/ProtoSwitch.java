/*
 * Builds a Switch and binds its switch-specific properties on top of the ProtoCompoundButton
 * bindings. init creates the property readers from mTemplate, converting the two dimension
 * properties with the given DisplayMetrics, so it must run before bind. bind calls the superclass
 * first and then sets each Switch property only when ready reports it available for the data.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.IntegerDimensionProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoSwitch extends ProtoCompoundButton {
	public static final String TYPE = "Switch";
	public static final Class<? extends View> VIEW_CLASS = Switch.class;

	private BooleanProperty mShowText;
	private IntegerDimensionProperty mSwitchMinWidth;
	private IntegerDimensionProperty mSwitchPadding;
	private StringProperty mTextOff;
	private StringProperty mTextOn;

	public ProtoSwitch(JSONObject proto, Ids styleKeySet, IAttributes attributes) throws JSONException {
		super(proto, styleKeySet, attributes);
	}

	@Override
	public void init(Context context, DisplayMetrics metrics) throws JSONException {
		super.init(context, metrics);

		mShowText = BooleanProperty.create(mTemplate, "showText");
		// The width and padding are read as integer dimensions through metrics, so template units
		// are converted to pixels before they reach the setters.
		mSwitchMinWidth = IntegerDimensionProperty.create(mTemplate, "switchMinWidth", metrics);
		mSwitchPadding = IntegerDimensionProperty.create(mTemplate, "switchPadding", metrics);
		mTextOff = StringProperty.create(mTemplate, "textOff");
		mTextOn = StringProperty.create(mTemplate, "textOn");
	}

	@Override
	public Switch inflate(Context context) {
		Switch element;
		if (mLayoutResId != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewGroup dummyRoot = ensureDummyParent(context);
			element = (Switch) inflater.inflate(mLayoutResId, dummyRoot, false);
		} else {
			element = new Switch(context, null,
					mStyleResId != 0 ? 0 : android.R.attr.switchStyle, mStyleResId);
			// Code-built switches start with empty on/off labels; the textOff and textOn
			// properties can replace them during bind.
			element.setTextOff("");
			element.setTextOn("");
		}
		return element;
	}

	@Override
	public void bind(View rootView, JSONObject data, ViewFactory.Listener listener) throws JSONException {
		super.bind(rootView, data, listener);
		// Other view types get only the compound-button bindings.
		if (rootView instanceof Switch) {
			Switch element = (Switch) rootView;

			if (ready(mShowText, data)) {
				element.setShowText(mShowText.get(data, mAttributes));
			}

			if (ready(mSwitchMinWidth, data)) {
				element.setSwitchMinWidth(mSwitchMinWidth.get(data, mAttributes));
			}

			if (ready(mSwitchPadding, data)) {
				element.setSwitchPadding(mSwitchPadding.get(data, mAttributes));
			}

			// Each label is set only when its property is ready, so an unready one keeps the
			// current text, which is empty on a code-built switch.
			if (ready(mTextOff, data)) {
				element.setTextOff(mTextOff.get(data, mAttributes));
			}

			if (ready(mTextOn, data)) {
				element.setTextOn(mTextOn.get(data, mAttributes));
			}
		}
	}
}
