/*
 * Describes how a view's outline is shaped, as an outline type plus a radius, and turns that
 * description into a ViewOutlineProvider. getProvider switches on the type and returns either a
 * provider that reads the view's current width and height each time the outline is requested, or
 * one of the platform's shared providers. Each type constant also compiles a regular expression
 * once, when the enum is loaded.
 */
package com.amazon.gloria.property;

import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.util.regex.Pattern;

/**
 * Utility class for getting the correct outline for a view
 */
public class Outline {
    public final OutlineType type;
    /**
     * Used only by ROUNDED_RECT, as the corner radius for the whole view; the other types ignore
     * it.
     */
    public final float radius;

    public Outline(OutlineType outlineType, float radius) {
        type = outlineType;
        this.radius = radius;
    }

    public ViewOutlineProvider getProvider() {
        switch (type) {
            case OVAL:
                return new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, android.graphics.Outline outline) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                };

            case CIRCLE:
                return new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, android.graphics.Outline outline) {
                        int width = view.getWidth();
                        int height = view.getHeight();

                        // Centres a square on the longer axis so the oval becomes a circle whose
                        // diameter is the shorter side; for example, width 200 and height 100 give
                        // prefix 50 and the oval (50, 0, 150, 100).
                        if (width > height) {
                            int prefix = (width - height) / 2;
                            outline.setOval(prefix, 0, prefix + height, height);
                        } else {
                            int prefix = (height - width) / 2;
                            outline.setOval(0, prefix, width, prefix + width);
                        }
                    }
                };

            case ROUNDED_RECT:
                return new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, android.graphics.Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                };

            case PILL:
                return new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, android.graphics.Outline outline) {
                        int width = view.getWidth();
                        int height = view.getHeight();
                        // Half the shorter side turns the short ends into semicircles; for
                        // example, 300 by 80 gives radius 40.
                        float radius = Math.min(width, height) * 0.5f;
                        outline.setRoundRect(0, 0, width, height, radius);
                    }
                };

            case BACKGROUND:
                return ViewOutlineProvider.BACKGROUND;

            case BOUNDS:
                return ViewOutlineProvider.BOUNDS;

            case PADDED:
                return ViewOutlineProvider.PADDED_BOUNDS;
        }

        throw new AndroidRuntimeException("Did not find valid Outline type");
    }

    public enum OutlineType {
        OVAL("oval"),
        CIRCLE("circle"),
        /**
         * The single capture group holds the text between the parentheses, such as the radius
         * argument.
         */
        ROUNDED_RECT("(?:rounded|roundedRect)\\((.*)\\)"),
        PILL("pill"),
        BACKGROUND("background"),
        BOUNDS("bounds"),
        PADDED("(?:padded|paddedBounds)");

        final Pattern pattern;

        OutlineType(String p) {
            pattern = Pattern.compile(p);
        }
    }
}
