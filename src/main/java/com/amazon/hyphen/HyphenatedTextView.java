/*
 * A TextView that, on layout, replaces its text with a hyphenated version computed from the last
 * text set by callers and the current layout width, keeping that text's styling. setText records
 * the caller's text and onLayout hyphenates it through Hyphenator. The mHyphenationDone flag keeps
 * the view's own setText from overwriting that record.
 */
package com.amazon.hyphen;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that inserts hyphens at suitable places in the text so that words
 * can be broken across lines to fit the layout width.
 */

public class HyphenatedTextView extends TextView {

    static {
        // Runs once when the class is initialized, before any instance can reach the native
        // methods.
        NativeLibLoader.loadHyphenJniLib();
    }

    /**
     * True while "onLayout" sets the hyphenated text, so that "setText" does not take it for the
     * caller's text. A layout pass that follows hyphenates the caller's text again, to the same
     * result at the same width.
     */
    private boolean mHyphenationDone;

    private CharSequence mOriginalText;

    private Hyphenator mHyphenator;

    public HyphenatedTextView(final Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same wrapper instance serves both the dictionary loader and the hyphenator, which
        // load, use and free the dictionary through it.
        HyphenNativeWrapper nativeWrapper = new HyphenNativeWrapper();
        mHyphenator = new Hyphenator(nativeWrapper, new DictionaryLoader(context, nativeWrapper));
    }

    /**
     * Override to save off the original text for future use.
     */
    @Override
    public void setText(final CharSequence text, final BufferType type) {
        if (!mHyphenationDone) {
            if (TextUtils.equals(getContentDescription(), mOriginalText)) {
                setContentDescription(null);
            }
            mOriginalText = text == null ? "" : text;
            // The content description is set only when it is empty, so accessibility gets the
            // caller's unhyphenated text and a description set elsewhere is kept.
            updateContentDescription(mOriginalText);
        }
        super.setText(text, type);
    }

    /**
     * Dealing with Hyphenation stuff here.
     *
     * @param changed Whether or not the size of the view changed
     *                after this measurement. We don't use this.
     * @param l       The left border, we don't use this.
     * @param t       The top of the view, we don't use this.
     * @param r       The right border, we don't use this.
     * @param b       The bottom border, we don't use this.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // This always starts from mOriginalText, so repeated layouts do not add hyphens to
        // text that is already hyphenated.
        String hyphenated = mHyphenator.hyphenate(mOriginalText.toString(), getLayout());
        // Hyphenation only inserts characters, so they are inserted into a copy of the caller's
        // text at the same places, which keeps its styling.
        SpannableStringBuilder hyphenatedText = new SpannableStringBuilder(mOriginalText);
        for (int i = 0; i < hyphenated.length(); i++) {
            if (i == hyphenatedText.length() || hyphenatedText.charAt(i) != hyphenated.charAt(i)) {
                hyphenatedText.insert(i, hyphenated, i, i + 1);
            }
        }
        // The flag is cleared at once: TextView lays out again only when the new text changes its
        // size, so no later pass may come to clear it, and the caller's next text would be lost.
        mHyphenationDone = true;
        super.setText(hyphenatedText);
        mHyphenationDone = false;
    }

    private void updateContentDescription(final CharSequence text) {
        if (TextUtils.isEmpty(getContentDescription())) {
            setContentDescription(text);
        }
    }
}
