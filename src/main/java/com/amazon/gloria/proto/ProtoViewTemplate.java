/*
 * The ViewTemplate of a version 1 template: wraps the initialised root proto. create builds the
 * view tree, marks it with the listener for its ViewEvents and applies the template's own values;
 * bind applies the values bound to data; scanExtras walks the protos.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.ViewTemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoViewTemplate extends ViewTemplate {
    private final ProtoView mRoot;

    public ProtoViewTemplate(ProtoView root) {
        mRoot = root;
    }

    @Override
    public View create(Context context, ViewFactory.Listener listener) {
        View view = mRoot.build(context);
        ViewEvent.setListener(view, listener);
        bind(view, null, listener);
        return view;
    }

    @Override
    public void bind(View view, JSONObject data, ViewFactory.Listener listener) {
        try {
            mRoot.bind(view, data, listener);
        } catch (JSONException e) {
            Log.wtf(ProtoBase.TAG, "Unable to bind template", e);
        }
    }

    @Override
    public void scanExtras(JSONObject data, ViewFactory.ScanListener scanListener) {
        mRoot.scanExtras(data, scanListener);
    }
}
