/*
 * Turns a WebView's scroll callbacks into vertical deltas and delivers them to the registered
 * listeners. The owning view must forward onScrollChanged and onLayout, and scroll events are
 * ignored until the first layout. Each delta adds the change in the WebView's top position to the
 * change in scroll position. Scroll-state values are passed through unchanged by
 * notifyScrollStateListeners.
 */
package amazon.fluid.widget;

import android.webkit.WebView;

import java.util.ArrayList;

class WebViewScrollObserverDelegate implements ObservableAbsListView {
    private final ArrayList<ScrollChangeListener> mCallbacks = new ArrayList<ScrollChangeListener>();
    private final ArrayList<ScrollStateChangeListener> mStateCallbacks =
            new ArrayList<>();
    private final WebView mWebView;
    /**
     * The scroll Y last reported to listeners, used as the baseline for the next delta.
     */
    private int mCurrScrollY;
    /**
     * The WebView's top at the last computation, so movement of the view itself counts toward the
     * delta.
     */
    private int mPrevPadding;
    private boolean mHadFirstLayout;

    WebViewScrollObserverDelegate(WebView webView) {
        this.mWebView = webView;
        mCurrScrollY = mWebView.getScrollY();
    }

    @Override
    public void addScrollChangeListener(ScrollChangeListener l) {
        // The contains check keeps each listener registered at most once.
        if (!mCallbacks.contains(l))
            mCallbacks.add(l);
    }

    @Override
    public void removeScrollChangeListener(ScrollChangeListener l) {
        if (mCallbacks.contains(l))
            mCallbacks.remove(l);
    }

    @Override
    public void addScrollStateChangeListener(ScrollStateChangeListener l) {
        if (!mStateCallbacks.contains(l))
            mStateCallbacks.add(l);
    }

    @Override
    public void removeScrollStateChangeListener(ScrollStateChangeListener l) {
        if (mStateCallbacks.contains(l))
            mStateCallbacks.remove(l);
    }

    /**
     * The arguments are ignored; the current scroll is read from the WebView instead.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mHadFirstLayout) {
            computeScrollChangeAndNotify();
        }
    }

    /**
     * Resets both baselines without notifying listeners, so the next delta is measured from y and
     * the current top.
     */
    void updateCurrentScroll(int y) {
        mCurrScrollY = y;
        mPrevPadding = mWebView.getTop();
    }

    private void computeScrollChangeAndNotify() {
        final int newScroll = mWebView.getScrollY();
        final int paddingAdjust = mPrevPadding - mWebView.getTop();
        mPrevPadding = mWebView.getTop();

        // For example, scroll Y going from 100 to 130 while the top moves from 50 to 40 gives
        // paddingAdjust = 10 and dY = 30 + 10 = 40.
        final int dY = newScroll - (mCurrScrollY) + paddingAdjust;
        notifyListeners(0, dY);
    }

    private void notifyListeners(int dX, int dY) {
        for (ScrollChangeListener c : mCallbacks) {
            c.onScrollChanged(dX, dY);
        }
        // The baseline is refreshed after every listener has run.
        mCurrScrollY = mWebView.getScrollY();
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The top is captured once, on the first layout, as the starting padding baseline.
        if (!mHadFirstLayout) {
            mPrevPadding = mWebView.getTop();
        }
        mHadFirstLayout = true;
    }

    @Override
    public int getDistanceFromTop() {
        return mWebView.getTop();
    }

    public void notifyScrollStateListeners(int scrollState) {
        for (ScrollStateChangeListener c : mStateCallbacks) {
            c.onScrollStateChanged(scrollState);
        }
    }
}
