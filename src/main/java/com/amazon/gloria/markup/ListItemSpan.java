/*
 * Leading-margin span for one list item: every line of the item is indented by the same amount,
 * and the marker is drawn only on the line where the span starts.
 */
package com.amazon.gloria.markup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class ListItemSpan implements LeadingMarginSpan {

    private final String mMarker;
    private final int mWidth;
    private final int mTotalWidth;
    private final int mGapWidth;

    public ListItemSpan(final String marker, final int indent, final int width, final int gapWidth) {
        mMarker = marker;
        mWidth = indent;
        mTotalWidth = width;
        mGapWidth = gapWidth;
    }

    @Override
    public int getLeadingMargin(final boolean first) {
        return mWidth;
    }

    @Override
    public void drawLeadingMargin(final Canvas c, final Paint p, final int x, final int dir, final int top, final int baseline, final int bottom, final CharSequence text, final int start, final int end, final boolean first, final Layout layout) {
        Spanned sp = (Spanned) text;
        if (sp.getSpanStart(this) == start) {
            Paint.Align align = p.getTextAlign();

            p.setTextAlign(dir == 1 ? Paint.Align.RIGHT : Paint.Align.LEFT);

            // The marker is aligned toward the text, so for dir 1 its right edge lands at
            // x+mTotalWidth-mGapWidth: x=0, width 40 and gap 8 put it ending at 32. The paint's
            // previous alignment is then restored.
            c.drawText(mMarker, x + dir * (mTotalWidth - mGapWidth), baseline, p);

            p.setTextAlign(align);
        }
    }
}
