package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * A vertical scroll indicator for small screens: a circle that travels along a line as the content
 * scrolls. {@link #show()} brings it in; it fades out after a while without a call.
 */
public class CircleOnLineIndicator extends ScrollIndicator {
    static final long SHOWN_MILLIS = 1500;
    private static final long FADE_MILLIS = 300;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(FADE_MILLIS);
        }
    };

    public CircleOnLineIndicator(Context context) {
        this(context, null);
    }

    public CircleOnLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(0f);
    }

    /**
     * Shows the indicator at once and hides it again {@link #SHOWN_MILLIS} after the last call.
     */
    public void show() {
        animate().cancel();
        setAlpha(1f);
        removeCallbacks(mHide);
        postDelayed(mHide, SHOWN_MILLIS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float radius = (right - left) / 2f;
        float center = left + radius;
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        float line = Math.max(1f, radius / 3f);
        canvas.drawRect(center - line / 2f, top, center + line / 2f, bottom, mTrackPaint);
        canvas.drawCircle(center, top + (bottom - top) * getScrollFraction(), radius, mThumbPaint);
    }
}
