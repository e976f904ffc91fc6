/*
 * Clickable text span that forwards each click, together with its Action, to an optional listener,
 * and paints its text in the paint's link color.
 */
package com.amazon.gloria.markup;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ActionSpan extends ClickableSpan {

    public interface OnActionSpanClickListener {
        void onClick(View view, Action action);
    }

    private final Action mAction;
    private OnActionSpanClickListener mListener;

    public ActionSpan(final Action action) {
        mAction = action;
    }

    public Action getAction() {
        return mAction;
    }

    @Override
    public void onClick(final View view) {
        // Clicks are ignored until a listener is set.
        if (mListener != null) {
            mListener.onClick(view, mAction);
        }
    }

    @Override
    public void updateDrawState(final TextPaint tp) {
        // Only the color is changed here, so none of the default ClickableSpan drawing, such as
        // underlining, is applied.
        tp.setColor(tp.linkColor);
    }

    public void setListener(final OnActionSpanClickListener listener) {
        mListener = listener;
    }
}
