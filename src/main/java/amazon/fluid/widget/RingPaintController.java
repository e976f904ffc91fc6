package amazon.fluid.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;

/**
 * Draws one ring of a {@link RingProgressBar} or {@link RingSeekBar}: arcs of the oval that the
 * delegate fits into the view, stroked with this ring's colour and thickness, turned by the
 * orientation angle (degrees from three o'clock).
 */
class RingPaintController {
    private final Paint mPaint;
    private final RectF mOval = new RectF();
    private int mOrientationAngle;

    RingPaintController(int orientationAngle, Paint paint) {
        mOrientationAngle = orientationAngle;
        mPaint = paint;
    }

    /** Draws sweep degrees of the ring from degreeOffset degrees past its orientation. */
    void drawSegment(Canvas canvas, float degreeOffset, float sweep) {
        canvas.drawArc(mOval, mOrientationAngle + degreeOffset, sweep, false, mPaint);
    }

    /** The oval the ring is drawn on; the delegate sets it in place. */
    RectF getOval() {
        return mOval;
    }

    /** @return the radius of the fitted oval, 0 before it is fitted. */
    float getScaledRadius() {
        return mOval.width() / 2;
    }

    Paint getPaint() {
        return mPaint;
    }

    int getOrientationAngle() {
        return mOrientationAngle;
    }

    void setOrientationAngle(int orientationAngle) {
        mOrientationAngle = orientationAngle;
    }

    float getThickness() {
        return mPaint.getStrokeWidth();
    }

    void setThickness(float thickness) {
        mPaint.setStrokeWidth(thickness);
    }

    int getColor() {
        return mPaint.getColor();
    }

    void setColor(int color) {
        mPaint.setColor(color);
    }

    void setPathEffect(PathEffect pathEffect) {
        mPaint.setPathEffect(pathEffect);
    }

    static class Builder {
        int mOrientationAngle;
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Builder() {
            mPaint.setStyle(Paint.Style.STROKE);
        }

        Builder withOrientationAngle(int orientationAngle) {
            mOrientationAngle = orientationAngle;
            return this;
        }

        Builder withPaint(int color, float thickness, PathEffect pathEffect) {
            mPaint.setColor(color);
            mPaint.setStrokeWidth(thickness);
            mPaint.setPathEffect(pathEffect);
            return this;
        }

        RingPaintController build() {
            return new RingPaintController(mOrientationAngle, mPaint);
        }
    }
}
