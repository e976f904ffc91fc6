/*
 * Stands a SeekBar upright by swapping width and height when measuring and sizing, and by rotating
 * the canvas before the superclass draws. Touches are mapped from the vertical position here. The
 * superclass thus lays out and draws a horizontal bar whose length is this view's height.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0, the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the superclass sizes its track along this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with swapped specs, then swapped back so the view comes out tall rather than
        // wide.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The -90 rotation plus the shift by the height puts the bar's start at the bottom edge
        // and its end at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // the drawn thumb follows the rotated size
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touches.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            // These actions skip the superclass, so its horizontal touch mapping is never used.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Height 200, no padding, a touch at y 50 and max 100 give 100 * 150 / 200 = 75.
                int track = getHeight() - getPaddingTop() - getPaddingBottom();
                float fromBottom = getHeight() - getPaddingBottom() - event.getY();
                // A track of zero or less gives 0 instead of dividing by zero.
                int progress = track <= 0 ? 0 : Math.round(getMax() * fromBottom / track);
                // Clamped so touches above the top or below the bottom give the max or 0.
                setProgress(Math.max(0, Math.min(getMax(), progress)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
