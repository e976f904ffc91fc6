/*
 * Lollipop-and-later delegate that relies on platform elevation and an oval outline instead of a
 * drawn shadow. The constructor clips the view to a circle and loads two ripple backgrounds from
 * the theme. setCircleColor chooses one by brightness, tints its backdrop layer and installs it.
 * The stored diameter is reported as both minimum sizes, which the button's onMeasure uses
 * directly.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A {@link amazon.fluid.widget.FloatingActionButtonDelegate} for post-Lollipop devices.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class FloatingActionButtonLollipop implements FloatingActionButtonDelegate {

    private Drawable                 mDarkenBackground, mLightenBackground;
    private FloatingActionButton mFab;
    private int                  mColor;
    private int                  mDiameter;
    private float                mElevation;

    public FloatingActionButtonLollipop(FloatingActionButton fab) {
        mFab = fab;
        mFab.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View outlineView, Outline outline) {
                // The oval is computed from the current view size each time the outline is
                // queried. Together with setClipToOutline it clips drawing and shapes the
                // elevation shadow.
                outline.setOval(0, 0, mFab.getWidth(), mFab.getHeight());
            }
        });

        Context  context  = mFab.getContext();
        TypedValue typedValue = new TypedValue();

        // A theme attribute overrides the packaged default drawable. The same TypedValue is reused
        // for the second lookup.
        if (context.getTheme().resolveAttribute(R.attr.f_floatingActionButtonRippleDarken, typedValue, true)) {
            mDarkenBackground = context.getDrawable(typedValue.resourceId);
        } else {
            mDarkenBackground = context.getDrawable(R.drawable.f_fab_background_darken_dark);
        }

        if (context.getTheme().resolveAttribute(R.attr.f_floatingActionButtonRippleLighten, typedValue, true)) {
            mLightenBackground = context.getDrawable(typedValue.resourceId);
        } else {
            mLightenBackground = context.getDrawable(R.drawable.f_fab_background_lighten_dark);
        }

        mFab.setClipToOutline(true);
    }

    @Override
    public void setBackground(Drawable background) {
        mFab.setBackgroundInternal(background);
    }

    @Override
    public void setElevation(float elevation) {
        mElevation = elevation;
        mFab.setElevation(elevation);
    }

    @Override
    public float getElevation() {
        return mElevation;
    }

    @Override
    public float getShadowPadding() {
        // No space is reserved, because the shadow comes from platform elevation on the outline.
        return 0;
    }

    @Override
    public void setDiameter(int diameter) {
        // Only stored and read at measure time; no invalidate or layout request follows.
        mDiameter = diameter;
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
        Drawable background;
        // Light gray (204,204,204) gives a luma of 204, above 25, so it gets the darken ripple.
        // Black gives 0 and gets the lighten ripple.
        if (FloatingActionButtonColorUtility.isBrightColored(color)) {
            background = mDarkenBackground;
        } else {
            background = mLightenBackground;
        }

        // Only a LayerDrawable is tinted and installed; any other background leaves the current
        // one in place.
        if (background != null && background instanceof LayerDrawable) {
            Drawable back = ((LayerDrawable) background).findDrawableByLayerId(R.id.backdrop);
            if (back != null) {
                // mutate keeps the tint from reaching other drawables loaded from the same
                // resource.
                back.mutate().setTint(color);
            }
            // Goes through the button's setBackground override, which calls back into this
            // delegate and then setBackgroundInternal.
            mFab.setBackground(background);
        }
        mFab.invalidate();
    }

    @Override
    public int getCircleColor() {
        return mColor;
    }

    @Override
    public float getMinWidth() {
        return mDiameter;
    }

    @Override
    public float getMinHeight() {
        return mDiameter;
    }

}
