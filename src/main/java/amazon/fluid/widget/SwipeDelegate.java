/*
 * Base for swipe behaviours that turn touch input, reported through a SwipeListener, into row
 * translations. swipe passes a drag delta to the subclass's swipeView only while a view is
 * attached, and initializeNewSwipe resets the listener's state when a different row is touched.
 * Subclasses decide how finishSwipe settles the row and which translation counts as open, while
 * closed is 0 unless overridden. FlingContext classifies the release velocity as an opening or
 * closing fling for the swipe direction. AnimationListenerAdapter records whether the latest
 * animation was cancelled, so end callbacks can skip follow-up work.
 */
package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

abstract class SwipeDelegate {

    protected static final int NO_TRANSLATION = 0;
    /**
     * Passed to VelocityTracker.computeCurrentVelocity, whose units are per millisecond count;
     * 1000 yields pixels per second.
     */
    protected static final int PIXELS_PER_SECOND = 1000;

    protected static final boolean DEBUG = false;

    protected final SwipeListener mSwipeListener;

    private static final String LOG_TAG = SwipeDelegate.class.getName();

    protected SwipeDelegate(final SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    public void resetDelegateState() {}

    public boolean shouldSwipe(MotionEvent e) {
        return true;
    }

    /**
     * Returns true only when an earlier view exists and differs from the touched one; a first
     * touch (null previous) or the same row returns false without resetting.
     */
    public boolean initializeNewSwipe(View previousView, View touchedView, MotionEvent e) {
        if (DEBUG) Log.d(LOG_TAG, "initializeNewSwipe: previous=" + previousView + ", touched=" + touchedView);

        boolean viewChanged = false;

        // if the touched item is different from the last touched item
        if (previousView != null && previousView != touchedView) {
            touchedViewChanged();
            viewChanged = true;
        }

        return viewChanged;
    }

    public void swipe(float deltaX) {
        View view = mSwipeListener.getView();
        // With no view attached, the delta is dropped.
        if(view != null) {
            swipeView(deltaX);
        }
    }

    public abstract void swipeView(float deltaX);

    public abstract void finishSwipe(MotionEvent e);

    public boolean shouldFinishSwipe(View v, MotionEvent e) {
        return mSwipeListener.isSwiping();
    }

    protected void callSwipeEnd() {
        // The strategy is chosen by the swipe state at call time; if it or its listener is null,
        // onEnd is simply not called.
        SwipeStrategy strategy = mSwipeListener.getStrategyForSwipe(mSwipeListener.getSwipeState());
        if (strategy != null) {
            SwipeStrategy.SwipeListener swipeListener = strategy.getSwipeListener();
            if (swipeListener != null) {
                if (DEBUG) Log.d(LOG_TAG, "Calling onEnd()");
                swipeListener.onEnd();
            }
        }
    }

    protected void touchedViewChanged() {
        if (DEBUG) Log.d(LOG_TAG, "touchedViewChanged: old touched row != new touched row, resetting.");
        mSwipeListener.resetState();
    }

    public abstract boolean shouldReassessSwipeState();

    public abstract boolean isSwipeValidLeftToRight();

    public abstract boolean isSwipeValidRightToLeft();

    public abstract SwipeLayoutDelegate createLayoutDelegate();

    /**
     * Returns the translation of the content view when it is
     * completely open for the given swipe state.
     *
     * @param swipeState The current swipe state.
     * @return the open translation position
     */
    protected abstract int getOpenPositionForSwipe(SwipeListener.SwipeState swipeState);

    protected int getClosedPositionForSwipe(SwipeListener.SwipeState swipeState) { return NO_TRANSLATION; }

    /**
     * A start view that is INVISIBLE still counts as visible; only a missing view or GONE counts
     * as hidden.
     */
    boolean isStartViewVisible() {
        return mSwipeListener.getStartView() != null &&
                mSwipeListener.getStartView().getVisibility() != View.GONE;
    }

    boolean isEndViewVisible() {
        return mSwipeListener.getEndView() != null &&
                mSwipeListener.getEndView().getVisibility() != View.GONE;
    }

    protected static class FlingContext {
        private final boolean mOpeningFling;
        private final boolean mClosingFling;

        public FlingContext(float velocityX, float minFlingVelocity, SwipeListener.SwipeState swipeState) {

            // Speed must strictly exceed the minimum. Example with a minimum of 500: -800 in RIGHT
            // is opening, -800 in LEFT is closing, and 300 is neither. A fast fling in any state
            // other than the matching direction counts as closing.
            if (Math.abs(velocityX) > minFlingVelocity) {
                if (velocityX < 0) {
                    // fling towards left opens a RIGHT swipe
                    mOpeningFling = swipeState == SwipeListener.SwipeState.RIGHT;
                    mClosingFling = mOpeningFling ? false : true;
                } else {
                    // fling towards right opens a LEFT swipe
                    mOpeningFling = swipeState == SwipeListener.SwipeState.LEFT;
                    mClosingFling = mOpeningFling ? false : true;
                }
            } else {
                // no flings
                mOpeningFling = false;
                mClosingFling = false;
            }
        }

        public boolean isClosingFling() {
            return mClosingFling;
        }

        public boolean isOpeningFling() {
            return mOpeningFling;
        }
    }

    protected static class AnimationListenerAdapter extends AnimatorListenerAdapter {

        /**
         * True from onAnimationCancel until the following onAnimationEnd or onAnimationStart.
         */
        protected boolean mCancelled;

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (DEBUG) Log.d(LOG_TAG, "onAnimationStart");
            // Cleared at start so a reused adapter does not carry a cancel flag over from an
            // earlier animation.
            mCancelled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            if (DEBUG) Log.d(LOG_TAG, "onAnimationCancel");
            mCancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (DEBUG) Log.d(LOG_TAG, "onAnimationEnd");
            // Android calls onAnimationEnd after onAnimationCancel, so subclasses must read
            // mCancelled before calling this super method.
            mCancelled = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            if (DEBUG) Log.d(LOG_TAG, "onAnimationRepeat");
        }

        /**
         * Pause and resume callbacks exist only from API 19, hence the target annotation.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onAnimationResume(Animator animation) {
            super.onAnimationResume(animation);
            if (DEBUG) Log.d(LOG_TAG, "onAnimationResume");
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onAnimationPause(Animator animation) {
            super.onAnimationPause(animation);
            if (DEBUG) Log.d(LOG_TAG, "onAnimationPause");
        }
    }
}
