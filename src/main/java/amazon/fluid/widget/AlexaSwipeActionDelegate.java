/*
 * Decides what happens when the finger lifts during a swipe-for-action gesture. A short or closing
 * swipe is animated back shut. A long enough swipe, or an opening fling, is animated fully open,
 * and once that animation ends the action's listener fires. A close is then posted to run two
 * seconds later, so the row slides back by itself.
 */
package amazon.fluid.widget;

import android.animation.Animator;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * The delegate to handle swipes involving a {@link SwipeAction}.
 */
public class AlexaSwipeActionDelegate extends SwipeActionDelegate {
    private static final String TAG = AlexaSwipeActionDelegate.class.getSimpleName();
    
    private static final long RESET_DELAY = 2000L;

    /**
     * A Handler built with no arguments posts to the looper of the thread that creates this
     * delegate, so the delayed close runs on that thread.
     */
    private Handler mHandler = new Handler();

    AlexaSwipeActionDelegate(SwipeListener swipeListener) {
        super(swipeListener);
    }

    @Override
    public void finishSwipe(MotionEvent event) {
        final View viewOnUp = mSwipeListener.getView();
        // Nothing happens unless a swipe is in progress and the listener still holds a view; the
        // view is captured here so the delayed callbacks act on the same view.
        if (mSwipeListener.isSwiping() && viewOnUp != null) {
            final SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();
            SwipeStrategy actionStrategy = mSwipeListener.getStrategyForSwipe(swipeState);

            if (actionStrategy != null) {
                final VelocityTracker velocity = mSwipeListener.getVelocity();
                velocity.computeCurrentVelocity(PIXELS_PER_SECOND);
                float x = event.getX();
                float deltaX = x - mSwipeListener.getDownX();
                float absDeltaX = Math.abs(deltaX);
                // The threshold comes from the listener, for example 270 pixels for a
                // 1080-pixel-wide view, so a drag of -300 pixels from the down point meets it.
                boolean meetsActionThreshold =
                        absDeltaX > mSwipeListener.getSwipeThreshold(viewOnUp);
                final float velocityX = velocity.getXVelocity();
                FlingContext flingContext =
                        new FlingContext(velocityX, mSwipeListener.getMinFlingVelocity(), swipeState);
                final boolean closingFling = flingContext.isClosingFling();
                boolean openingFling = flingContext.isOpeningFling();
                final SwipeVisualUpdater animatorOnUp = mSwipeListener.getCurrentAnimator();
                final SwipeAction.SwipeActionListener listenerOnUp =
                        actionStrategy.getActions().get(0).getSwipeActionListener();

                animatorOnUp.setVelocity(velocityX);

                // Since && binds tighter than ||, this closes when the swipe is both too short and
                // not an opening fling, or whenever it is a closing fling, even past the
                // threshold.
                if (!meetsActionThreshold && !openingFling || closingFling) {
                    mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
                    animatorOnUp.animateTranslateTo(getClosedPositionForSwipe(swipeState), swipeState);
                } else if (meetsActionThreshold || openingFling) {
                    Log.d(TAG, "meetsActionThreshold: " + meetsActionThreshold + ", openingFling: " + openingFling + ", closingFling: " + closingFling);

                    animatorOnUp.setAnimatorListener(new SwipeDelegate.AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A cancelled open animation skips the action and the automatic close.
                            if (!mCancelled) {
                                // Slide the view back closed after a short delay.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing the listener first keeps the closing
                                        // animation's end from running this callback again, which
                                        // would post another close and fire the action a second
                                        // time.
                                        animatorOnUp.setAnimatorListener(null);
                                        // The close reuses the velocity captured at release, since
                                        // the delayed run has no newer motion data.
                                        animatorOnUp.setVelocity(velocityX);
                                        animatorOnUp.animateTranslateTo(getClosedPositionForSwipe(swipeState), swipeState);
                                    }
                                }, RESET_DELAY);
                                // The swipe end is reported before the action listener runs.
                                callSwipeEnd();

                                if (listenerOnUp != null) {
                                    listenerOnUp.onAction(viewOnUp);
                                }
                            }
                            super.onAnimationEnd(animation);
                        }
                    });
                    // Opening starts only after the end listener is attached, so its end is always
                    // observed.
                    animatorOnUp.animateTranslateTo(getOpenPositionForSwipe(swipeState), swipeState);
                }
            }
        }
    }
}
