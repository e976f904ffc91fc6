/*
 * Derives vertical scroll deltas for an AbsListView from how far a tracked child moves between
 * scroll callbacks, and passes them, along with scroll states, to registered listeners. The owning
 * list must forward onScrollChanged, onLayout and reportScrollState to it. Nothing is reported
 * until the first layout that has children selects a tracking view.
 */
package amazon.fluid.widget;

import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;

class AbsListViewScrollObserverDelegate implements ObservableAbsListView {

  private final ArrayList<ScrollChangeListener> mCallbacks = new ArrayList<>();
  private final ArrayList<ScrollStateChangeListener> mStateCallbacks = new ArrayList<>();
  private final AbsListView mAbsListView;

  private boolean mHadFirstLayout;
  private int mPreviousTrackingViewTop;

  private View mTrackingView;

  public AbsListViewScrollObserverDelegate(AbsListView absListView) {
    mAbsListView = absListView;
  }

  @Override
  public void addScrollChangeListener(ScrollChangeListener listener) {
    // A listener already present is not added again, so each one is notified once per event.
    if (!mCallbacks.contains(listener)) {
      mCallbacks.add(listener);
    }
  }

  @Override
  public void removeScrollChangeListener(ScrollChangeListener listener) {
    if (mCallbacks.contains(listener)) {
      mCallbacks.remove(listener);
    }
  }

  @Override
  public void addScrollStateChangeListener(ScrollStateChangeListener listener) {
    if (!mStateCallbacks.contains(listener)) {
      mStateCallbacks.add(listener);
    }
  }

  @Override
  public void removeScrollStateChangeListener(ScrollStateChangeListener listener) {
    mStateCallbacks.remove(listener);
  }

  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    if (mHadFirstLayout) {
      computeScrollChangeAndNotify();
    }
  }

  public void onLayout(boolean changed, int l, int t, int r, int b) {
    // Picks the first tracking view once children exist; before that, scroll changes are ignored.
    if (!mHadFirstLayout && mAbsListView.getChildCount() > 0) {
      updateTrackingView();
      mHadFirstLayout = true;
    }
  }

  private void computeScrollChangeAndNotify() {
    if (mTrackingView != null) {
      int newTop = getTrackingViewYPosition();
      // Delta is previous top minus new top, so content moving up gives a positive dy: a tracked
      // top going from 300 to 280 yields dy 20.
      notifyListeners(0, mPreviousTrackingViewTop - newTop);
    }
    // A fresh tracking view is chosen after every change, since the old child may have scrolled
    // away or been reused.
    updateTrackingView();
  }

  void updateTrackingView() {
    int children = mAbsListView.getChildCount();
    if (children == 0) {
      mTrackingView = null;
      mPreviousTrackingViewTop = 0;
    } else {
      // Picks a middle child: 5 children give round(2.5) = 3, 2 children give 1, and a single
      // child gives 0.
      int middleChild = (children > 1) ? Math.round(children / 2f) : 0;
      mTrackingView = mAbsListView.getChildAt(middleChild);
      mPreviousTrackingViewTop = getTrackingViewYPosition();
    }
  }

  private int getTrackingViewYPosition() {
    // Measured below the list's top padding so padding does not count as scroll.
    return (mTrackingView == null) ? 0 : mTrackingView.getTop() - mAbsListView.getPaddingTop();
  }

  private void notifyListeners(int dX, int dY) {
    for (ScrollChangeListener c : mCallbacks) {
      c.onScrollChanged(dX, dY);
    }
  }

  @Override
  public int getDistanceFromTop() {
    // Returns -1 when the first item is not shown or there are no children; otherwise the first
    // child's top below the padding, e.g. 0 at the very top.
    return (mAbsListView.getFirstVisiblePosition() > 0 || mAbsListView.getChildCount() == 0)
        ? -1
        : mAbsListView.getChildAt(0).getTop() - mAbsListView.getPaddingTop();
  }

  public void reportScrollState(int scrollState) {
    for (ScrollStateChangeListener c : mStateCallbacks) {
      c.onScrollStateChanged(scrollState);
    }
  }

}
