/*
 * Drives a swipe whose release either runs the row's first action or springs the row back. While
 * dragging, swipeView moves the current visual updater in LEFT or RIGHT states and hides the
 * swiping views in any other state. On release, finishSwipe measures the distance from the down
 * point and the horizontal fling velocity. If the row passed the threshold or was flung open, and
 * was not flung closed, it animates fully open. When that animation ends it animates closed, fires
 * the strategy's end callback and runs the first action's listener. Otherwise the row animates
 * straight back to closed.
 */
package amazon.fluid.widget;

import android.animation.Animator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.List;

class SwipeActionDelegate extends SwipeDelegate {

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = SwipeActionDelegate.class.getName();

    SwipeActionDelegate(SwipeListener swipeListener) {
        super(swipeListener);
    }

    @Override
    public void swipeView(float deltaX) {
        if (DEBUG) Log.d(LOG_TAG, "swiping view by: " + deltaX);

        SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
        switch(swipeState) {
            case LEFT:
            case RIGHT:
                SwipeVisualUpdater currentAnimator = mSwipeListener.getCurrentAnimator();

                if (currentAnimator != null) {
                    currentAnimator.translateTo(deltaX, swipeState);
                }
                break;
            default:
                mSwipeListener.hideSwipingViews();
        }
    }

    @Override
    public void finishSwipe(MotionEvent e) {
        final View viewOnUp = mSwipeListener.getView();

        // Nothing is settled when no swipe is in progress or no view is attached.
        if (!mSwipeListener.isSwiping() || viewOnUp == null) {
            return;
        }

        final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
        SwipeStrategy actionStrategy = mSwipeListener.getStrategyForSwipe(swipeState);

        // With no strategy for this direction, no animation is started here.
        if (actionStrategy == null) {
            return;
        }

        final VelocityTracker velocity = mSwipeListener.getVelocity();
        // Units of 1000 make getXVelocity report pixels per second, the scale the minimum fling
        // velocity is compared in.
        velocity.computeCurrentVelocity(PIXELS_PER_SECOND);

        float x = e.getX();
        // Example: down at x=100 and up at x=340 gives 240; the absolute value is used, so either
        // direction can pass the per-view threshold.
        float finalDeltaX = x - mSwipeListener.getDownX();
        float finalDeltaXAbs = Math.abs(finalDeltaX);
        boolean meetsActionThreshold = false;
        if (finalDeltaXAbs > mSwipeListener.getSwipeThreshold(viewOnUp)) {
            meetsActionThreshold = true;
        }

        final float velocityX = velocity.getXVelocity();
        SwipeDelegate.FlingContext flingContext =
            new SwipeDelegate.FlingContext(velocityX, mSwipeListener.getMinFlingVelocity(), swipeState);

        boolean closingFling = flingContext.isClosingFling();
        boolean openingFling = flingContext.isOpeningFling();

        final SwipeVisualUpdater animatorOnUp = mSwipeListener.getCurrentAnimator();
        List<SwipeAction> actions = actionStrategy.getActions();

        // The strategy must supply at least one action; only the first one is ever run.
        SwipeAction swipeAction = actions.get(0);

        final SwipeAction.SwipeActionListener listenerOnUp = swipeAction.getSwipeActionListener();

        animatorOnUp.setVelocity(velocityX);

        // Example: a drag below the threshold still opens on an opening fling, while a closing
        // fling cancels the open even past the threshold.
        if ((meetsActionThreshold || openingFling) && !closingFling) {
            // animate fully open, then close again and run the action
            if (DEBUG) Log.d(LOG_TAG, "meetsActionThreshold: " + meetsActionThreshold
                    + ", openingFling: " + openingFling
                    + ", closingFling: " + closingFling);

            animatorOnUp.setAnimatorListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancelled open animation skips both the closing animation and the action.
                    if (!mCancelled) {
                        // Remove listener
                        animatorOnUp.setAnimatorListener(null);

                        // translate post action
                        animatorOnUp.setVelocity(velocityX);
                        // The listener was cleared just above, so this block is not run again when
                        // the closing animation ends.
                        animatorOnUp.animateTranslateTo(getClosedPositionForSwipe(swipeState),
                                swipeState);

                        // callSwipeEnd looks up the strategy by the swipe state current at this
                        // moment, not the swipeState captured on release.
                        callSwipeEnd();

                        if (listenerOnUp != null) {
                            listenerOnUp.onAction(viewOnUp);
                        }
                    }

                    // super resets mCancelled, so this check has to run before it.
                    super.onAnimationEnd(animation);

                }
            });

            // Example: with a 400 px content view, LEFT opens to 400 and RIGHT to -400.
            animatorOnUp.animateTranslateTo(getOpenPositionForSwipe(swipeState), swipeState);
        } else {
            animatorOnUp.animateTranslateTo(getClosedPositionForSwipe(swipeState), swipeState);
        }
    }

    @Override
    public SwipeLayoutDelegate createLayoutDelegate() {
        // Returns the instance from ActionSwipeLayoutDelegate.getInstance rather than a new
        // delegate per call.
        return ActionSwipeLayoutDelegate.getInstance();
    }

    @Override
    public boolean isSwipeValidRightToLeft() {
        return false;
    }

    @Override
    public boolean isSwipeValidLeftToRight() {
        return false;
    }

    @Override
    public boolean shouldReassessSwipeState() {
        return true;
    }

    /**
     * Returns the translation of the content view when it is
     * completely open.
     *
     * @param swipeState The current swipe state.
     * @return the content view's width if {@link SwipeListener.SwipeState#LEFT},
     * minus the content view's width if {@link SwipeListener.SwipeState#RIGHT}, otherwise 0
     */
    @Override
    protected int getOpenPositionForSwipe(SwipeListener.SwipeState swipeState) {
        // Any state other than LEFT or RIGHT stays 0, the same as the closed position.
        int positionX = 0;
        View contentView = mSwipeListener.getContentView();
        switch (swipeState) {
            case LEFT:
                positionX = contentView.getWidth();
                break;
            case RIGHT: // move content by width to the left
                positionX = -contentView.getWidth();
                break;
        }

        return positionX;
    }

}
