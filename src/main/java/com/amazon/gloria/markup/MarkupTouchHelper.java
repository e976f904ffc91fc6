/*
 * Exposes the clickable spans and inline image spans of a TextView's Spanned text as virtual
 * accessibility views, so touch exploration can find and read each one separately. A virtual view
 * id is simply the span's index in mNodes, which is filled at construction and refilled by reset.
 * Callers must call reset after replacing the text so that mNodes matches it. Every bounds query
 * goes through getBounds, which reads the TextView's Layout and shifts by compound padding and
 * scroll. A scroll listener registered while the view is attached invalidates all nodes so their
 * bounds are recomputed.
 */
package com.amazon.gloria.markup;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.amazon.gloria.util.GLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"PMD.AccessorClassGeneration", "PMD.DoNotUseThreads"})
public class MarkupTouchHelper extends ExploreByTouchHelper {

    private static final boolean DEBUG = false;
    private static final String TAG = GLog.applyPrefix(MarkupTouchHelper.class.getSimpleName());

    // Scratch rectangle reused by every bounds query, so its contents hold only until the next
    // getBounds call.
    private final Rect mTempRect = new Rect();
    // The index in this list is the virtual view id that the superclass passes back.
    private final List<Object> mNodes = new ArrayList<Object>();

    private final TextView mTextView;

    // Pixel margin subtracted from each side of the content area before testing span visibility.
    private static final int INSET = 5;

    public MarkupTouchHelper(final TextView textView) {
        super(textView);
        mTextView = textView;
        //noinspection AnonymousInnerClassMayBeStatic
        mTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // The observer is kept so that on detach the listener is removed from the same
                // instance it was added to.
                observer = mTextView.getViewTreeObserver();
                observer.addOnScrollChangedListener(mScrollListener);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                observer.removeOnScrollChangedListener(mScrollListener);
                observer = null;
            }
        });
        if (mTextView.getWindowToken() != null) {
            observer = mTextView.getViewTreeObserver();
            observer.addOnScrollChangedListener(mScrollListener);
        }
        initializeNodes();
    }

    private ViewTreeObserver observer;

    private ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Scrolling moves every span's on-screen rectangle, so all node bounds must be
            // recomputed.
            invalidateAll();
        }
    };

    /**
     * Rebuilds the nodes and forces an accessibility pass.
     */
    public void reset() {
        initializeNodes();
        invalidateAll();
    }

    /**
     * Force an accessibility pass.
     */
    private void invalidateAll() {
        invalidateRoot();
        // Ids run from 0 to size minus one, matching the indices assigned in initializeNodes.
        for (int n = 0; n < mNodes.size(); n++) {
            invalidateVirtualView(n);
        }
    }

    /**
     * Extracts accessibility nodes from TextView's SpannedString
     */
    private void initializeNodes() {
        if (DEBUG) {
            Log.d(TAG, "initializeSpans");
        }
        // Clearing first means a reset on non-Spanned text leaves no virtual views.
        mNodes.clear();

        final CharSequence cs = mTextView.getText();
        if (cs instanceof Spanned) {
            //get text view model
            Object[] spans;
            // Spans are kept in the order getSpans returns them, and that order fixes each id.
            spans = ((Spanned) cs).getSpans(0, cs.length(), Object.class);

            //keep clickable spans and inline image spans
            for (int n = 0; n < spans.length; ++n) {
                Object sp = spans[n];
                if ((sp instanceof ClickableSpan) || (sp instanceof InlineImageSpan)) {
                    mNodes.add(sp);
                }
            }
        }

        if (DEBUG) {
            Log.d(TAG, "initializeSpans done (" + mNodes.size() + ")");
        }
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        // INVALID_ID stays when no span contains the point, meaning no virtual view is under it.
        int id = INVALID_ID;
        final CharSequence cs = mTextView.getText();
        if (cs instanceof Spanned) {
            for (int n = 0; n < mNodes.size(); n++) {
                final Object sp = mNodes.get(n);
                final int start = ((Spanned) cs).getSpanStart(sp);
                final int end = ((Spanned) cs).getSpanEnd(sp);
                // Zero-length spans are skipped because they have no area; when spans overlap, the
                // first in list order whose rectangle contains the point wins.
                if (start != end) {
                    getBounds(mTempRect, start, end);
                    if (mTempRect.contains((int) x, (int) y)) {
                        id = n;
                        break;
                    }
                }
            }
        }
        return id;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> list) {
        final CharSequence cs = mTextView.getText();
        if (cs instanceof Spanned) {
            final Layout layout = mTextView.getLayout();
            if (layout != null) {
                final int insetLeft = mTextView.getCompoundPaddingLeft() + INSET;
                final int insetTop = mTextView.getCompoundPaddingTop() + INSET;
                // For example, a 300 px wide view with 10 px of right compound padding gives a
                // right limit of 285.
                final int insetRight = mTextView.getWidth()
                        - mTextView.getCompoundPaddingRight() - INSET;
                final int insetBottom = mTextView.getHeight()
                        - mTextView.getCompoundPaddingBottom() - INSET;
                for (int n = 0; n < mNodes.size(); n++) {
                    final Object sp = mNodes.get(n);
                    final int start = ((Spanned) cs).getSpanStart(sp);
                    final int end = ((Spanned) cs).getSpanEnd(sp);
                    getBounds(mTempRect, start, end);
                    // This is an overlap test, not containment, so a span that is only partly
                    // inside the inset area still counts as visible.
                    if (mTempRect.bottom >= insetTop && mTempRect.top <= insetBottom
                            && mTempRect.right >= insetLeft && mTempRect.left <= insetRight) {
                        list.add(n);
                    }
                }
            }
        }
    }

    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
        event.setClassName(this.getClass().getName());
        event.setContentDescription("");
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId,
                                                AccessibilityNodeInfoCompat node) {
        node.setClassName(this.getClass().getName());

        // Assumes the text is still Spanned and that virtualViewId indexes mNodes, which holds
        // only while reset has followed any text change.
        final Spanned span = (Spanned) mTextView.getText();
        final Object obj = mNodes.get(virtualViewId);
        final int start = span.getSpanStart(obj);
        final int end = span.getSpanEnd(obj);
        final CharSequence text = span.subSequence(start, end);
        node.setText(text);
        // A non-empty alt text describes an image; otherwise the description falls back to the
        // characters the span covers.
        if (obj instanceof InlineImageSpan && !TextUtils.isEmpty(((InlineImageSpan) obj).getAlt())) {
            node.setContentDescription(((InlineImageSpan) obj).getAlt());
        } else {
            node.setContentDescription(text);
        }
        getBounds(mTempRect, start, end);
        node.setBoundsInParent(mTempRect);
        // Images can be focused and read but are not marked clickable, while links are both.
        node.setClickable(!(obj instanceof InlineImageSpan));
        node.setFocusable(true);
    }

    /**
     * Specified by superclass to handle api compatibility of performAction
     */
    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // Returning false reports every action on a virtual view as unhandled.
        return false;
    }

    /**
     * Returns the bounds of specified span objects
     *
     * @param bounds the bounds of the span (relative to the TextView)
     * @param start  the start offset of the span
     * @param end    the end offset of the span
     */
    private void getBounds(final Rect bounds,
                           final int start,
                           final int end) {

        final Layout layout = mTextView.getLayout();
        // Requires a Layout; these horizontal positions are relative to the layout, not the view.
        final float primaryStart = layout.getPrimaryHorizontal(start);
        final float primaryEnd = layout.getPrimaryHorizontal(end);
        final int lineStart = layout.getLineForOffset(start);
        final int lineEnd = layout.getLineForOffset(end);
        layout.getLineBounds(lineStart, bounds);
        // On one line the rectangle runs exactly from the start to the end offset. Across lines it
        // keeps only the first line's height and runs from the start offset to that line's right
        // edge, so the rest of the span is left out.
        if (lineStart == lineEnd) {
            bounds.left = (int) primaryStart;
            bounds.right = (int) primaryEnd;
        } else {
            bounds.left = (int) primaryStart;
        }

        // Offset by padding and scroll
        bounds.offset(
                mTextView.getCompoundPaddingLeft() - mTextView.getScrollX(),
                mTextView.getCompoundPaddingTop() - mTextView.getScrollY());
    }

}
