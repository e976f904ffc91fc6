/*
 * Mutable description of a GradientDrawable shape, with fill colour, corner radii, size, stroke
 * and an optional gradient. Setters record values, and toDrawable applies them to a new drawable
 * each time it is called, so one builder can produce several independent drawables. The shape type
 * is fixed at construction.
 */
package com.amazon.gloria.property;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ShapeBuilder {
    private final int mType;
    /**
     * The fill defaults to solid black until a setColor call replaces it.
     */
    private ColorStateList mColorStateList = ColorStateList.valueOf(Color.BLACK);
    /**
     * Holds one radius for all corners, or a list that toDrawable repeats to fill eight values.
     */
    private float[] mRadii;
    private int mSizeWidth;
    private int mSizeHeight;

    private int mStrokeWidth;
    private ColorStateList mStrokeColor;
    private float mStrokeDashGap;
    private float mStrokeDashWidth;

    private boolean mGradient;
    private int mGradientAngle;
    private float mGradientCenterX;
    private float mGradientCenterY;
    private int[] mGradientColors;
    private int mGradientType;
    private float mGradientRadius;

    public ShapeBuilder(int type) {
        this.mType = type;
    }

    public GradientDrawable toDrawable() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(mType);
        d.setColor(mColorStateList);

        // Corner radii are applied only to rectangle shapes; for other shape types any radii are
        // ignored.
        if (mRadii != null && mType == GradientDrawable.RECTANGLE) {
            if (mRadii.length == 1) {
                d.setCornerRadius(mRadii[0]);
            } else {
                // GradientDrawable takes eight values, an x and a y radius for each corner, so the
                // given values repeat in order; for example, {4, 8} becomes {4, 8, 4, 8, 4, 8, 4,
                // 8}.
                float[] radii = new float[8];

                for (int i = 0; i < radii.length; i++) {
                    radii[i] = mRadii[i % mRadii.length];
                }

                d.setCornerRadii(radii);
            }
        }

        // setColors runs after setColor, so when a gradient is set its colours take the place of
        // the solid fill.
        if (mGradient) {
            d.setGradientType(mGradientType);
            d.setGradientCenter(mGradientCenterX, mGradientCenterY);
            d.setGradientRadius(mGradientRadius);
            d.setColors(mGradientColors);
            d.setOrientation(getOrientation());
        }

        // A zero or negative width means no stroke is drawn, whatever the other stroke fields
        // hold.
        if (mStrokeWidth > 0) {
            d.setStroke(mStrokeWidth, mStrokeColor, mStrokeDashWidth, mStrokeDashGap);
        }

        // Both dimensions must be positive for an intrinsic size to be set; otherwise the drawable
        // keeps its default size.
        if (mSizeWidth > 0 && mSizeHeight > 0) {
            d.setSize(mSizeWidth, mSizeHeight);
        }

        return d;
    }

    public int getType() {
        return mType;
    }

    public void setColor(int color) {
        this.mColorStateList = ColorStateList.valueOf(color);
    }

    public void setColor(ColorStateList color) {
        this.mColorStateList = color;
    }

    public int getColor() {
        return this.mColorStateList.getDefaultColor();
    }

    public ColorStateList getColorStateList() {
        return mColorStateList;
    }

    public void setRadii(float[] radius) {
        mRadii = radius;
    }

    public void setRadius(float radius) {
        mRadii = new float[] { radius };
    }

    public float[] getRadii() {
        return mRadii;
    }

    public void setSize(int width, int height) {
        mSizeWidth = width;
        mSizeHeight = height;
    }

    public int getWidth() {
        return mSizeWidth;
    }

    public int getHeight() {
        return mSizeHeight;
    }

    /**
     * The gap comes before the dash width here, while GradientDrawable.setStroke takes the dash
     * width first, and toDrawable passes them in that order.
     */
    public void setStroke(int width, ColorStateList color, float gap, float dashWidth) {
        mStrokeWidth = width;
        mStrokeColor = color;
        mStrokeDashGap = gap;
        mStrokeDashWidth = dashWidth;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public ColorStateList getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeDashGap() {
        return mStrokeDashGap;
    }

    public float getStrokeDashWidth() {
        return mStrokeDashWidth;
    }

    public void setGradient(final int angle,  final float centerX, final float centerY, final int startColor,
                            final int centerColor, final boolean hasCenterColor, final  int endColor,
                            final int type, final float gradientRadius) {
        mGradientAngle = angle;
        mGradientCenterX = centerX;
        mGradientCenterY = centerY;
        // Two colours make a start and end gradient; when a centre colour is given, three colours
        // are stored in start, centre, end order.
        mGradientColors = new int [hasCenterColor ? 3 : 2];
        mGradientColors[0] = startColor;

        if (hasCenterColor) {
            mGradientColors[1] = centerColor;
            mGradientColors[2] = endColor;
        } else {
            mGradientColors[1] = endColor;
        }

        mGradientType = type;
        mGradientRadius = gradientRadius;
        // This flag alone makes toDrawable apply the gradient fields.
        mGradient = true;
    }

    public int getGradientAngle() {
        return mGradientAngle;
    }

    public float getGradientCenterX() {
        return mGradientCenterX;
    }

    public float getGradientCenterY() {
        return mGradientCenterY;
    }

    public int[] getGradientColors() {
        return mGradientColors;
    }

    public int getGradientType() {
        return mGradientType;
    }

    public float getGradientRadius() {
        return mGradientRadius;
    }

    private GradientDrawable.Orientation getOrientation() {
        // @formatter:off
        GradientDrawable.Orientation orientation;
        // Adding 360 before the modulo brings angles from -360 upward into 0 to 359; for example,
        // -90 becomes 270, which maps to TOP_BOTTOM.
        int angle = (mGradientAngle + 360) % 360;
        switch (angle) {
            case 0:   orientation = GradientDrawable.Orientation.LEFT_RIGHT;    break;
            case 45:  orientation = GradientDrawable.Orientation.BL_TR;         break;
            case 90:  orientation = GradientDrawable.Orientation.BOTTOM_TOP;    break;
            case 135: orientation = GradientDrawable.Orientation.BR_TL;         break;
            case 180: orientation = GradientDrawable.Orientation.RIGHT_LEFT;    break;
            case 225: orientation = GradientDrawable.Orientation.TR_BL;         break;
            case 270: orientation = GradientDrawable.Orientation.TOP_BOTTOM;    break;
            case 315: orientation = GradientDrawable.Orientation.TL_BR;         break;
            // Angles that aren't multiples of 45 after normalising fall back to LEFT_RIGHT.
            default:  orientation = GradientDrawable.Orientation.LEFT_RIGHT;    break;
        }
        // @formatter:on

        return orientation;
    }
}
