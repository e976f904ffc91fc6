package com.amazon.multimodal.smarthome.harness;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.amazon.hyphen.HyphenatedTextView;

/**
 * Hyphenation's part of the start: prints the text that each HyphenatedTextView on screen shows,
 * broken by the hyphen_jni stand-in (target/native, on java.library.path) with the dictionary asset.
 */
public final class HyphenArea {
    public static void setUp(Application app) {
    }

    public static void report(Application app) {
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            print(window);
        }
    }

    private static void print(View view) {
        if (view instanceof HyphenatedTextView) {
            System.out.println("  hyphenated text: " + ((HyphenatedTextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
