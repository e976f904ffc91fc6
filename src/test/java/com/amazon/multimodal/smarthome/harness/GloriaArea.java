package com.amazon.multimodal.smarthome.harness;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.ViewTemplate;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The template engine's part of the start: the step
 * {@code broadcast com.amazon.gloria.example.Show template='{...}' [key=value ...]} builds a screen
 * from the template, binds the other extras to it as data, shows it as an activity's content and
 * prints the views and what the template hands its listener.
 */
public final class GloriaArea {
    static final String SHOW = "com.amazon.gloria.example.Show";

    public static void setUp(Application app) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                show(context, intent);
            }
        }, new IntentFilter(SHOW));
    }

    public static void report(Application app) {
    }

    static void show(Context context, Intent intent) {
        try {
            JSONObject data = new JSONObject();
            for (String key : intent.getExtras().keySet()) {
                if (!"template".equals(key)) {
                    data.put(key, intent.getStringExtra(key));
                }
            }
            // the screen is an activity's content, laid out at the window's width
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ViewTemplate template = new ViewFactory(activity).template(new JSONObject(intent.getStringExtra("template")));
            ViewFactory.Listener listener = (view, name, value) -> System.out.println("  gloria wires: " + name + " " + value);
            View screen = template.create(activity, listener);
            template.bind(screen, data, listener);
            activity.setContentView(screen);
            print(screen, "  gloria view: ");
        } catch (JSONException e) {
            System.out.println("  gloria: " + e.getMessage());
        }
    }

    static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (ViewFactory.findNameOfView(view) == null || ViewFactory.findNameOfView(view).isEmpty()
                        ? "" : " " + ViewFactory.findNameOfView(view))
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + (view instanceof Checkable && ((Checkable) view).isChecked() ? " checked" : "")
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
