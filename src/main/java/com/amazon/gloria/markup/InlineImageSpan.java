/*
 * Span that replaces text with a region of a bitmap, either scaled to a set number of text lines
 * or drawn at its own pixel size. The bitmap arrives later through setBitmap. Until then getSize
 * still reserves the space, computed once from the font metrics, while draw paints nothing. The
 * computed extents, mDrawWidth plus mDrawTop above the baseline and mDrawBottom below it, are
 * shared by getSize, draw and toString.
 */
package com.amazon.gloria.markup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;
import android.util.Log;

import com.amazon.gloria.util.GLog;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InlineImageSpan extends ReplacementSpan {

    private static final String TAG = GLog.applyPrefix(InlineImageSpan.class.getSimpleName());

    /**
     * Matches two non-negative integers, each with an optional "px" and with spaces around them,
     * so " 10px 20 " gives x=10, y=20. Any other text leaves the offset at 0,0.
     */
    private static final Pattern sPosition = Pattern.compile("\\s*(\\d+)(?:px)?\\s+(\\d+)(?:px)?\\s*");

    private static final boolean DEBUG = true;

    private static final int ALIGN_BOTTOM = 0;
    private static final int ALIGN_BASELINE = 1;

    private final String mSource;
    private final String mAlt;
    private final int mWidth;
    private final int mHeight;
    private final float mLines;
    private final int mPositionX;
    private final int mPositionY;
    private final int mVerticalAlignment;

    private Bitmap mBitmap;

    private int mDrawWidth;
    private int mDrawTop;
    private int mDrawBottom;

    public InlineImageSpan(final String src, final int width, final int height, final float lines, final String alt,
            final String position, final String verticalAlignment) {
        mSource = src;
        mWidth = width;
        mHeight = height;
        mLines = lines;
        mAlt = alt;

        int posX = 0;
        int posY = 0;
        if (position != null) {
            Matcher m = sPosition.matcher(position);
            if (m.matches()) {
                posX = Integer.parseInt(m.group(1));
                posY = Integer.parseInt(m.group(2));
            }
        }
        mPositionX = posX;
        mPositionY = posY;

        // Only "bottom", in any letter case, aligns to the line bottom; null or any other value
        // means baseline.
        if ("bottom".equalsIgnoreCase(verticalAlignment)) {
            mVerticalAlignment = ALIGN_BOTTOM;
        } else {
            mVerticalAlignment = ALIGN_BASELINE;
        }
    }

    public String getSource() {
        return mSource;
    }

    public String getAlt() {
        return mAlt;
    }

    public void setBitmap(final Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        int result = 0;

        // Without a positive source width and height the span takes no room. The size is computed
        // on the first call, with mDrawWidth 0 meaning not yet computed. The font metrics are then
        // overwritten so the line's ascent and descent fit the image exactly.
        if (mWidth > 0 && mHeight > 0) {
            if (mDrawWidth == 0) {
                calculateSize(paint, fm);
            }
            if (fm != null) {
                fm.ascent = -mDrawTop;
                fm.descent = mDrawBottom;
                fm.top = fm.ascent;
                fm.bottom = fm.descent;
            }
            result = mDrawWidth;
        }

        return result;
    }

    private void calculateSize(final Paint paint, final Paint.FontMetricsInt fm) {
        // Uses 20 pixels above the baseline and none below when neither a paint nor fm is
        // available.
        int ch = 20;
        int cb = 0;
        if (paint != null) {
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            ch = -fmi.top;
            cb = fmi.bottom;
        } else if (fm != null) {
            ch = -fm.top;
            cb = fm.bottom;
        } else {
            Log.wtf(TAG, "Problem calculating image size - missing TextPaint");
        }

        // Baseline alignment keeps the whole image above the baseline, while bottom alignment lets
        // it reach down by the font's bottom extent.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            cb = 0;
        }

        // With lines set, the height is lines times the top-to-baseline distance plus the part
        // below, and the width keeps the source aspect ratio. For example, ch=30, lines=2 and cb=0
        // on a 100x50 source give total 60, top 60, bottom 0 and width 100*60/50=120. Otherwise
        // the source pixel size is used.
        if (mLines > 0) {
            int total = Math.round(ch * mLines + cb);
            mDrawBottom = cb;
            mDrawTop = total - mDrawBottom;
            mDrawWidth = mWidth * total / mHeight;
        } else {
            mDrawBottom = cb;
            mDrawTop = mHeight - mDrawBottom;
            mDrawWidth = mWidth;
        }

        if (DEBUG) Log.v(TAG, "Set size width=" + mDrawWidth + " top=" + mDrawTop + " bottom=" + mDrawBottom + " fm=" + fm + " this=" + this);
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        // The source is a mWidth by mHeight window at the parsed position, scaled into the
        // computed box. The canvas is shifted so the box's top sits mDrawTop above baseline y, and
        // save/restore undoes that shift.
        if (mBitmap != null && mWidth > 0 && mHeight > 0 && mDrawWidth != 0) {
            canvas.save();
            Rect src = new Rect(mPositionX, mPositionY, mWidth + mPositionX, mHeight+ mPositionY);

            canvas.translate(x, y - mDrawTop);
            Rect dst = new Rect(0, 0, mDrawWidth, mDrawTop + mDrawBottom);

            canvas.drawBitmap(mBitmap, src, dst, paint);

            canvas.restore();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "InlineImageSpan<w=%d h=%d lines=%f pos=%d,%d>", mDrawWidth, mDrawTop + mDrawBottom, mLines, mPositionX, mPositionY);
    }
}
