package com.amazon.hyphen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The view, built in code as the template engine builds it, in an activity 10 px wide (the
 * default graphics mode measures one pixel a char); the breaks come from Debian's en-US dictionary
 * through the hyphen_jni stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HyphenatedTextViewTest {

    private HyphenatedTextView mView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        mView = new HyphenatedTextView(activity, null, 0);
        frame.addView(mView);
        activity.setContentView(frame, new FrameLayout.LayoutParams(10, 400));
    }

    @Test
    public void breaksLongWordsAtTheDictionarysPoints() {
        show("The internationalization of hyphenation");

        // in=ter=na=tion=al=iza=tion, hy=phen=ation; short words stay whole
        assertEquals("The in\u2010terna\u2010tional\u2010ization of hy\u2010phenation",
                mView.getText().toString());
        assertEquals("The internationalization of hyphenation", mView.getContentDescription());
    }

    @Test
    public void styledTextKeepsItsStyleWhenHyphenated() {
        SpannableString text = new SpannableString("The hyphenation");
        text.setSpan(new StyleSpan(Typeface.BOLD), 4, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mView.setText(text);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The hy\u2010phenation", mView.getText().toString());
        Spanned shown = (Spanned) mView.getText();
        StyleSpan[] bold = shown.getSpans(0, shown.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals("hy\u2010phenation", shown.subSequence(shown.getSpanStart(bold[0]), shown.getSpanEnd(bold[0])).toString());
    }

    @Test
    public void hyphenatesTextSetAfterALayout() {
        show("The end");
        mView.setText("hyphenation");
        // as TextView does when new text takes another height (here every text keeps one line)
        mView.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hyphen\u2010ation", mView.getText().toString());
    }

    @Test
    public void breaksEachPointOnceWhenAPieceIsWiderThanTheView() {
        ((FrameLayout) mView.getParent()).setLayoutParams(new FrameLayout.LayoutParams(4, 400));
        show("hyphenation");

        // "phen" does not fit 4 px either: the word keeps its one break instead of growing hyphens
        assertEquals("hy\u2010phenation", mView.getText().toString());
    }

    @Test
    public void newTextReplacesTheDescriptionAndNullTextLaysOutEmpty() {
        show("The end");
        show("hyphenation");
        assertEquals("hyphenation", mView.getContentDescription());
        mView.setText(null);
        mView.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", mView.getText().toString());
    }

    private void show(String text) {
        mView.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
