/*
 * Supplies RecyclerView.LayoutParams for children of the recycler view. create sizes them from the
 * template's default width and height, and bind checks the params type before handing off to the
 * inherited margin binding.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoRecyclerViewLayoutParams extends ProtoMarginLayoutParams {

	public ProtoRecyclerViewLayoutParams(JSONObject template, Ids ids,
			IAttributes attributes) {
		super(template, ids, attributes);
	}

	@Override
    public void init(Context context, DisplayMetrics metrics, int parentLayoutId)
    		throws JSONException {
    	super.init(context, metrics, parentLayoutId);
    	
    }

	@Override
	public ViewGroup.LayoutParams create() throws JSONException {
		 return new RecyclerView.LayoutParams(mDefaultWidth, mDefaultHeight);
	}

	@Override
	public void bind(ViewGroup.LayoutParams layoutParams) throws JSONException {
		// Params of any other class throw AndroidRuntimeException before anything is applied.
		if (!(layoutParams instanceof RecyclerView.LayoutParams)) {
            throw new AndroidRuntimeException("Wrong type of layout params!");
        }
        super.bind(layoutParams);
	}
	
}
