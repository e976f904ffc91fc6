/*
 * Contract for a built template: create makes a view, bind fills it with JSON data, scanExtras
 * reports named bound values.
 */
package com.amazon.gloria;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public abstract class ViewTemplate {
    public abstract View create(Context context, ViewFactory.Listener listener);
    public abstract void bind(View view, JSONObject data, ViewFactory.Listener listener);
    public abstract void scanExtras(JSONObject data, ViewFactory.ScanListener scanListener);
}
