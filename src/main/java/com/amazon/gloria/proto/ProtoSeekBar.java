/*
 * Builds a SeekBar for a template type named after the widget's simple class name, "SeekBar". All
 * data binding comes from ProtoAbsSeekBar; only view creation is done here.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONObject;

public class ProtoSeekBar extends ProtoAbsSeekBar {
	public static final Class<? extends View> VIEW_CLASS = SeekBar.class;
	public static final String TYPE = VIEW_CLASS.getSimpleName();

	public ProtoSeekBar(JSONObject proto, Ids styleKeySet, IAttributes attributes) {
		super(proto, styleKeySet, attributes);
	}

	@Override
	public SeekBar inflate(Context context) {
		ViewGroup dummyRoot;
		SeekBar element;
		// With a layout resource the view is inflated against a dummy parent without being
		// attached; otherwise it is constructed directly from the style resource.
		if (mLayoutResId != 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			dummyRoot = ensureDummyParent(context);
			element = (SeekBar) inflater.inflate(mLayoutResId, dummyRoot, false);
		} else {
			element = new SeekBar(context, null,
					mStyleResId != 0 ? 0 : android.R.attr.seekBarStyle, mStyleResId);
		}
		return element;
	}

}
