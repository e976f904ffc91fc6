/*
 * Connects an observable AbsListView to a HidableViewController. Scroll deltas from the list go to
 * the controller's onScrollBy, and scroll state changes either finish the controller's scroll
 * (idle with snapping) or cancel its animators. adjustScrollPosition aligns the first item's top
 * with the hidable view's visible height and marks that scroll so its first reported delta is
 * skipped. Listeners are registered in onSetScrollingContainer and removed in
 * onScrollingContainerRemoved.
 */
package amazon.fluid.widget;

import android.view.View;
import android.widget.AbsListView;

class AbsListViewHidableViewDelegate<CONTAINER extends AbsListView & ObservableAbsListView> {
  private HidableViewController mHidableViewController;
  private CONTAINER mObservableAbsListView;

  private boolean mIgnoreNextScroll;

  private final ListViewListener mListener = new ListViewListener();
  private final ListViewStateListener mStateListener = new ListViewStateListener();

  public AbsListViewHidableViewDelegate(HidableViewController hidableViewController) {
    mHidableViewController = hidableViewController;
  }

  /**
   * A null container clears the reference without registering anything.
   */
  public void onSetScrollingContainer(CONTAINER scrollableView) {
    mObservableAbsListView = scrollableView;
    if (mObservableAbsListView != null) {
      mObservableAbsListView.addScrollChangeListener(mListener);
      mObservableAbsListView.addScrollStateChangeListener(mStateListener);
    }
  }

  public void onScrollingContainerRemoved(CONTAINER scrollingContainer) {
    if (scrollingContainer != null) {
      scrollingContainer.removeScrollChangeListener(mListener);
      scrollingContainer.removeScrollStateChangeListener(mStateListener);
    }
  }

  public void adjustScrollPosition() {
    if (mObservableAbsListView != null) {
      int firstVisiblePos = mObservableAbsListView.getFirstVisiblePosition();

      // Only acts when the first adapter item is shown; e.g. first child top 0 and visible height
      // 56 give -56, and smoothScrollBy(-56) moves content down until that top is 56.
      if (firstVisiblePos == 0) {
        View view = mObservableAbsListView.getChildAt(0);
        if (view != null) {
          int firstViewTop = view.getTop();
          int hidableHeight = mHidableViewController.getHidableViewVisibleHeight();
          if (firstViewTop != hidableHeight) {
            int scrollAdjustment = firstViewTop - hidableHeight;
            scrollBy(scrollAdjustment);
          }
        }
      }
    }
  }

  private void scrollBy(int dy) {
    if (mObservableAbsListView != null) {
      // Only the next single scroll callback is dropped; any further deltas from the smooth scroll
      // reach the controller.
      mIgnoreNextScroll = true;
      mObservableAbsListView.smoothScrollBy(dy, 0);
    }
  }

  private class ListViewStateListener implements ScrollStateChangeListener {

    @Override
    public void onScrollStateChanged(int scrollState) {
      // Any other state, including idle without snapping, cancels the animators and sends a zero
      // delta.
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
          && mHidableViewController.mSnapToPlace) {
        mHidableViewController.finishScroll();
      } else {
        mHidableViewController.cancelAnimators();
        mHidableViewController.onScrollBy(0);
      }
    }
  }

  private class ListViewListener implements ScrollChangeListener {

    @Override
    public void onScrollChanged(int dx, int dy) {
      if (mIgnoreNextScroll) {
        mIgnoreNextScroll = false;
      } else {
        mHidableViewController.onScrollBy(dy);
      }
    }
  }
}
