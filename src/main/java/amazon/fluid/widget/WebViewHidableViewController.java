/*
 * Connects a hidable view to an ObservableWebView. When a scrolling container is set, the
 * controller registers itself for scroll and scroll-state events, and it removes itself when the
 * container goes away. Each vertical scroll delta updates the web view's top padding to the
 * hidable view's visible height, then is passed to the inherited onScrollBy. Hide distances and
 * the hidable view are also pushed down to the web view. Scroll-state changes only log, and only
 * when DEBUG is set.
 */
package amazon.fluid.widget;

import android.util.Log;
import android.view.View;

public class WebViewHidableViewController extends HidableViewController<ObservableWebView> implements ScrollChangeListener, ScrollStateChangeListener {
    private static final String LOG_TAG = WebViewHidableViewController.class.getName();
    private static final boolean DEBUG = false;

    @Override
    public void onSetScrollingContainer() {
        // With no container set, the method returns without registering anything.
        if (mScrollingView == null) {
            if (DEBUG) {
                Log.d(LOG_TAG, "You must set the scrollingContainer before calling onSetScrollingContainer");
            }
            return;
        }

        mScrollingView.addScrollChangeListener(this);
        mScrollingView.addScrollStateChangeListener(this);
    }

    @Override
    public void onScrollingContainerRemoved(ObservableWebView scrollingContainer) {
        if (mScrollingView == null) {
            if (DEBUG) {
                Log.d(LOG_TAG, "You must set the scrollingContainer before trying to remove the ScrollingContainer");
            }
            return;
        }

        mScrollingView.removeScrollChangeListener(this);
        mScrollingView.removeScrollStateChangeListener(this);

    }

    @Override
    public void setHidableView(View view) {
        super.setHidableView(view);

        // Set hiding view for scrolling container
        if (view != null && mScrollingView != null) {
            mScrollingView.setHidingView(view);
        }
    }

    @Override
    public void setMaxHideDistance(int maxHideDistance) {
        super.setMaxHideDistance(maxHideDistance);
        mScrollingView.updateMaxHideDistance(maxHideDistance);
    }

    @Override
    public void setMaxHideDistance(View view) {
        super.setMaxHideDistance(view);

        // Reads back the distance the superclass derived from the view.
        int hideDistance = getMaxHideDistance();

        // -1 means the hide distance follows the hidable view's height
        if (hideDistance == -1) {
            // A view that has not been laid out yet reports height 0, so it is measured without
            // limits to get its natural height.
            if(mHidableView.getMeasuredHeight() == 0) {
                mHidableView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }
            hideDistance = mHidableView.getMeasuredHeight();
        }

        mScrollingView.updateMaxHideDistance(hideDistance);
    }

    @Override
    public void onScrollChanged(int deltaX, int deltaY) {
        if(mHidableView != null) {
            // The padding is set from the visible height before this scroll delta is applied
            // through onScrollBy.
            setScrollingViewPaddingTop(getHidableViewVisibleHeight());
            onScrollBy(deltaY);
        }
    }

    @Override
    public void onScrollStateChanged(int stateChanged) {
        // When snapping is on, reaching the idle state only logs under DEBUG; no animation is
        // started here.
        if (mSnapToPlace) {
            // 0 is the idle scroll state
            if (stateChanged == 0) {
                if (DEBUG) {
                    Log.d(LOG_TAG, "Scroll finished and we should animate the snapDown");
                }
            }
        }

    }
}
