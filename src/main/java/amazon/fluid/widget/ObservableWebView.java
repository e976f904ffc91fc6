package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

/**
 * A WebView that reports its vertical scroll deltas and its touch scroll state, so that a
 * {@link WebViewHidableViewController} can hide a view (a toolbar) as the page scrolls.
 */
public class ObservableWebView extends WebView implements ObservableAbsListView {
    private final WebViewScrollObserverDelegate mDelegate;
    private View mHidingView;
    private int mMaxHideDistance;

    public ObservableWebView(Context context) {
        this(context, null);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelegate = new WebViewScrollObserverDelegate(this);
    }

    @Override
    public void addScrollChangeListener(ScrollChangeListener listener) {
        mDelegate.addScrollChangeListener(listener);
    }

    @Override
    public void removeScrollChangeListener(ScrollChangeListener listener) {
        mDelegate.removeScrollChangeListener(listener);
    }

    @Override
    public void addScrollStateChangeListener(ScrollStateChangeListener listener) {
        mDelegate.addScrollStateChangeListener(listener);
    }

    @Override
    public void removeScrollStateChangeListener(ScrollStateChangeListener listener) {
        mDelegate.removeScrollStateChangeListener(listener);
    }

    @Override
    public int getDistanceFromTop() {
        return mDelegate.getDistanceFromTop();
    }

    /** The view that hides as this page scrolls. */
    public void setHidingView(View hidingView) {
        mHidingView = hidingView;
    }

    /**
     * Takes how far the hiding view can move; the scroll position becomes the base of the next
     * delta, since the view's top moves with it.
     */
    public void updateMaxHideDistance(int maxHideDistance) {
        mMaxHideDistance = maxHideDistance;
        mDelegate.updateCurrentScroll(getScrollY());
    }

    public int getMaxHideDistance() {
        return mMaxHideDistance;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mDelegate.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mDelegate.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDelegate.notifyScrollStateListeners(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDelegate.notifyScrollStateListeners(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
