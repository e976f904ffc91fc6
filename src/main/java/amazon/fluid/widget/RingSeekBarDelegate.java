/*
 * Draws the rings the same way the parent delegate does, then draws the seek bar's thumb on top.
 * The thumb is centred where the progress ends on the primary ring's oval, pushed outward by a
 * radial offset. Only a determinate SeekBar that has a thumb and a positive max gets a thumb.
 */
package amazon.fluid.widget;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * The ring delegate of a {@link RingSeekBar}: draws the rings as a {@link RingProgressBarDelegate}
 * does and then the seek bar's thumb on the primary ring where the progress ends, moved out from
 * the ring by the radial thumb offset.
 */
class RingSeekBarDelegate extends RingProgressBarDelegate {
    /**
     * Extra distance added to the ring's radius for the thumb centre; a negative value moves it
     * inward.
     */
    private float mRadialThumbOffset;

    RingSeekBarDelegate(RingPaintController primaryRingController, RingPaintController indeterminateRingController,
            RingPaintController secondaryRingController, RingPaintController backgroundRingController,
            TickmarkPaintController tickmarkRingController, int duration, float radialThumbOffset) {
        super(primaryRingController, indeterminateRingController, secondaryRingController, backgroundRingController,
                tickmarkRingController, duration);
        mRadialThumbOffset = radialThumbOffset;
    }

    float getRadialThumbOffset() {
        return mRadialThumbOffset;
    }

    void setRadialThumbOffset(float radialThumbOffset) {
        mRadialThumbOffset = radialThumbOffset;
    }

    @Override
    void onDraw(ProgressBar progressBar, Canvas canvas, int degreeOffset, int degreeEnd) {
        // The rings are drawn first so the thumb covers them.
        super.onDraw(progressBar, canvas, degreeOffset, degreeEnd);
        Drawable thumb = progressBar instanceof SeekBar ? ((SeekBar) progressBar).getThumb() : null;
        // A max above 0 keeps the progress fraction below from dividing by zero.
        if (!isIndeterminate() && thumb != null && progressBar.getMax() > 0) {
            RectF oval = mPrimaryRingController.getOval();
            // The float cast keeps the fraction from becoming integer division. Example:
            // orientation -90, offset 0, end 360, progress 25 of 100 gives -90 + 360 × 0.25 = 0
            // degrees.
            double angle = Math.toRadians(mPrimaryRingController.getOrientationAngle() + degreeOffset
                    + (degreeEnd - degreeOffset) * (float) progressBar.getProgress() / progressBar.getMax());
            // The radius comes from the oval's width alone.
            float radius = oval.width() / 2 + mRadialThumbOffset;
            // Canvas y grows downward, so larger angles turn clockwise, matching drawArc. At 0
            // degrees the thumb sits at (centerX + radius, centerY).
            int x = Math.round(oval.centerX() + radius * (float) Math.cos(angle));
            int y = Math.round(oval.centerY() + radius * (float) Math.sin(angle));
            // Bounds are centred on (x, y) using integer halves: a 25 px wide thumb gets half 12
            // and bounds 24 px wide.
            int halfWidth = thumb.getIntrinsicWidth() / 2;
            int halfHeight = thumb.getIntrinsicHeight() / 2;
            thumb.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
            thumb.draw(canvas);
        }
    }
}
