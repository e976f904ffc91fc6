/*
 * Pre-Lollipop delegate that keeps the button's color, diameter and elevation in fields and pushes
 * each change into a single CircleDrawableWithShadow set as the view background. The drawable also
 * supplies the measured size. Setters skip unchanged values and invalidate the button after a real
 * change.
 */
package amazon.fluid.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * A {@link amazon.fluid.widget.FloatingActionButtonDelegate} for pre-Lollipop devices.
 */
class FloatingActionButtonKitKat implements FloatingActionButtonDelegate {

    private FloatingActionButton   mFab;
    private CircleDrawableWithShadow mDrawable;
    private int                      mColor;
    private int                      mDiameter;
    private float                    mElevation;

    public FloatingActionButtonKitKat(FloatingActionButton fab) {
        mFab = fab;
        mDrawable = new CircleDrawableWithShadow(mFab.getResources(), Color.WHITE, 0, 0);
        // Calls setBackgroundDrawable directly, because the button's overridden setBackground
        // would route back into this delegate.
        mFab.setBackgroundDrawable(mDrawable);
    }

    @Override
    public void setBackground(Drawable background) {
        // The custom background goes into the circle drawable instead of replacing it, so the
        // drawable stays the view background.
        mDrawable.setCustomBackground(background);
    }

    @Override
    public void setElevation(float elevation) {
        // Fields start at 0, so a first call with 0 returns here without touching the drawable.
        if (elevation == mElevation) {
            return;
        }

        mElevation = elevation;
        mDrawable.setShadowPadding(elevation);
        mFab.invalidate();
    }

    @Override
    public float getElevation() {
        return mElevation;
    }

    @Override
    public float getShadowPadding() {
        // Padding equals the elevation, since setElevation passes the same value to the drawable.
        return mElevation;
    }

    @Override
    public void setDiameter(int diameter) {
        if (diameter == mDiameter) {
            return;
        }

        mDiameter = diameter;
        // Integer division, so a diameter of 41 gives a radius of 20.
        mDrawable.setRadius(diameter / 2);
        mFab.invalidate();
    }

    @Override
    public int getDiameter() {
        return mDiameter;
    }

    @Override
    public void setCircleColor(int color) {
        if (color == mColor) {
            return;
        }

        mColor = color;
        mDrawable.setColor(color);
        mFab.invalidate();
    }

    @Override
    public int getCircleColor() {
        return mColor;
    }

    @Override
    public float getMinWidth() {
        // The button's onMeasure uses this, so the size follows the drawable's radius and shadow
        // padding.
        return mDrawable.getMinWidth();
    }

    @Override
    public float getMinHeight() {
        return mDrawable.getMinHeight();
    }

}
