package amazon.fluid.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The background of a floating action button before Lollipop (no platform elevation): a filled
 * circle with a soft shadow drawn around it in the shadow padding, and an optional custom
 * background drawn inside the circle's bounds.
 */
class CircleDrawableWithShadow extends Drawable {
    private static final int SHADOW_COLOR = 0x40000000;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mShadowPadding;
    private Drawable mCustomBackground;

    CircleDrawableWithShadow(Resources resources, int color, float radius, float shadowPadding) {
        mCirclePaint.setColor(color);
        mShadowPaint.setColor(SHADOW_COLOR);
        mRadius = radius;
        mShadowPadding = shadowPadding;
    }

    void setColor(int color) {
        mCirclePaint.setColor(color);
        invalidateSelf();
    }

    void setRadius(float radius) {
        mRadius = radius;
        invalidateSelf();
    }

    void setShadowPadding(float shadowPadding) {
        mShadowPadding = shadowPadding;
        invalidateSelf();
    }

    void setCustomBackground(Drawable background) {
        mCustomBackground = background;
        invalidateSelf();
    }

    /** @return the width the circle and its shadow need. */
    float getMinWidth() {
        return 2 * (mRadius + mShadowPadding);
    }

    float getMinHeight() {
        return getMinWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // the shadow falls a little below the circle, fading out over the padding
        for (int i = (int) Math.ceil(mShadowPadding); i > 0; i--) {
            mShadowPaint.setAlpha(Color.alpha(SHADOW_COLOR) / (i + 1));
            canvas.drawCircle(cx, cy + mShadowPadding / 3, mRadius + i, mShadowPaint);
        }
        canvas.drawCircle(cx, cy, mRadius, mCirclePaint);
        if (mCustomBackground != null) {
            mCustomBackground.setBounds(Math.round(cx - mRadius), Math.round(cy - mRadius),
                    Math.round(cx + mRadius), Math.round(cy + mRadius));
            mCustomBackground.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mCirclePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCirclePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
