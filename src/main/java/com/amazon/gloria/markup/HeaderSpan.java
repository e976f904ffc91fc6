/*
 * Text span that changes font family, style and optionally size, applying the same change when
 * text is measured and when it is drawn, so lines are laid out with the font they are drawn in.
 */
package com.amazon.gloria.markup;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class HeaderSpan extends MetricAffectingSpan {

    private final String mFamily;
    private final int mStyle;
    private final int mTextSize;

    public HeaderSpan(final String family, final int style) {
        this(family, style, 0);
    }

    public HeaderSpan(final String family, final int style, final int size) {
        mFamily = family;
        mStyle = style;
        mTextSize = size;
    }

    public String getFamily() {
        return mFamily;
    }

    public int getStyle() {
        return mStyle;
    }

    public int getSize() {
        return mTextSize;
    }

    @Override
    public void updateMeasureState(final TextPaint p) {
        // The requested style bits are OR-ed onto the paint's current style, so a header inside
        // italic text stays italic. Bits the chosen typeface lacks are faked: needing bold-italic
        // from a bold-only face leaves fake equal to ITALIC, which gives a -0.25 skew.
        if (mFamily != null || mStyle != 0) {
            Typeface old = p.getTypeface();
            int oldStyle = old != null ? old.getStyle() : 0;
            int need = oldStyle | mStyle;

            Typeface tf;

            if (mFamily != null) {
                tf = Typeface.create(mFamily, need);
            } else if (old == null) {
                tf = Typeface.defaultFromStyle(need);
            } else {
                tf = Typeface.create(old, need);
            }

            int fake = need & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                p.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                p.setTextSkewX(-0.25f);
            }

            p.setTypeface(tf);
        }

        // A size of 0, as the two-argument constructor sets, keeps the paint's text size.
        if (mTextSize > 0) {
            p.setTextSize(mTextSize);
        }
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        updateMeasureState(ds);
    }
}
