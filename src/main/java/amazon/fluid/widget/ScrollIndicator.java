package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the scrolling indicators: holds the scroll offset, extent and range of the view that it
 * follows and the paints that draw the track and the thumb.
 */
abstract class ScrollIndicator extends View {
    private static final int TRACK_COLOR = 0x66FFFFFF;
    private static final int THUMB_COLOR = 0xFF00CAFF;

    protected final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mOffset;
    private int mExtent;
    private int mRange;

    ScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(TRACK_COLOR);
        mThumbPaint.setColor(THUMB_COLOR);
    }

    /**
     * Takes the followed view's scroll state, as given by its computeVerticalScroll* methods.
     */
    public void setExtents(int offset, int extent, int range) {
        if (offset != mOffset || extent != mExtent || range != mRange) {
            mOffset = offset;
            mExtent = extent;
            mRange = range;
            invalidate();
        }
    }

    /** @return the shown part of the content, as a fraction of the whole (1 when all of it shows). */
    float getExtentFraction() {
        return mRange <= 0 ? 1f : Math.min(1f, (float) mExtent / mRange);
    }

    /** @return how far the content has scrolled, from 0 (top) to 1 (bottom). */
    float getScrollFraction() {
        int scrollable = mRange - mExtent;
        return scrollable <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) mOffset / scrollable));
    }
}
