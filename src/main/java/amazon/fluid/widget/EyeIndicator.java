package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A vertical scroll indicator: an eye-shaped (oval) thumb on a thin track, as long as the shown
 * part of the content and placed where it is.
 */
public class EyeIndicator extends ScrollIndicator {
    private final RectF mThumb = new RectF();

    public EyeIndicator(Context context) {
        this(context, null);
    }

    public EyeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float height = getHeight() - getPaddingBottom() - top;
        float center = (left + right) / 2f;
        float track = Math.max(1f, (right - left) / 4f);
        canvas.drawRect(center - track / 2f, top, center + track / 2f, top + height, mTrackPaint);

        float length = height * getExtentFraction();
        float start = top + (height - length) * getScrollFraction();
        mThumb.set(left, start, right, start + length);
        canvas.drawOval(mThumb, mThumbPaint);
    }
}
