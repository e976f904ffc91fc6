package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * A class for visually updating the state of a swipe, based on the swipe's current state (position).
 */
class SwipeVisualUpdater {
    private static final String LOG_TAG = SwipeVisualUpdater.class.getName();
    private static final boolean DEBUG = false;
    private static final boolean FORCE_WIDTH_MANIPULATION = false;
    private static final float VELOCITY_FACTOR = 1000;
    private final int mDuration;
    private final View mContentView;
    private final Rect mGlobalClipRect = new Rect();
    private final Rect mTempRect = new Rect();
    private ValueAnimator mValueAnimator;
    private Animator.AnimatorListener mAnimatorListener;
    private View mStartView;
    private View mEndView;
    private float mVelocity;
    
    /**
     * contentView must not be null; start and end views are optional and skipped when null.
     */
    protected SwipeVisualUpdater(int animationDuration, View contentView) {
        if (contentView == null) {
            throw new IllegalArgumentException("Cannot have null content view");
        }
        mDuration = animationDuration;
        mContentView = contentView;
    }
    
    void setStartView(View startView) {
        mStartView = startView;
    }
    
    void setEndView(View endView) {
        mEndView = endView;
    }
    
    void animateTranslateTo(final float targetTranslationX, final SwipeListener.SwipeState startState) {
        if (mValueAnimator != null) {
            if (DEBUG) Log.d(LOG_TAG, "animateTranslateTo: cancel animation");
            mValueAnimator.cancel();
        }
        // The animation starts from wherever the content sits now, so a cancelled animation
        // continues smoothly from its current position.
        final float initialX = mContentView.getTranslationX();
        final float diffX = targetTranslationX - initialX;
        final int duration = calculateDuration(targetTranslationX);
        
        if (DEBUG) Log.d(LOG_TAG, "animateTranslateTo(" + targetTranslationX + "): oldValueAnim: " + mValueAnimator +
            ", state: " + startState + ", velocity: " + mVelocity +", duration: " + mDuration + ", initx: " + initialX + 
            ", listener: " + mAnimatorListener);
        
        // The animator runs 0 to 1 and each frame interpolates from initialX to the target.
        mValueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float val = (Float) animation.getAnimatedValue();
                final float translationX = initialX + diffX * val;
                // Only LEFT reveals the start view; any other state, including null, reveals the
                // end view.
                if (startState == SwipeListener.SwipeState.LEFT) {
                    swipeStartView(translationX);
                }
                else {
                    swipeEndView(translationX);
                }
            }
        });
        
        // The listener is read when the animation starts, so setAnimatorListener must come before
        // this call to apply.
        if (mAnimatorListener != null) {
            mValueAnimator.addListener(mAnimatorListener);
        }
        mValueAnimator.start();
    }
    
    void translateTo(float targetTranslationX, SwipeListener.SwipeState startState) {
        // Cancelling first stops a running animation from overwriting this position on its next
        // frame.
        if (mValueAnimator != null) {
            if (DEBUG) Log.d(LOG_TAG, "translateTo: cancel animation");
            mValueAnimator.cancel();
        }
        if (DEBUG) Log.d(LOG_TAG, "translateTo(" + targetTranslationX + "):, state: " + startState + ", velocity: " +
            mVelocity + ", duration: " + mDuration);
        if (startState == SwipeListener.SwipeState.LEFT) {
            swipeStartView(targetTranslationX);
        }
        else {
            swipeEndView(targetTranslationX);
        }
    }
    
    /**
     * Moves the content view and reveals the start view, hiding the end view.
     *
     * @param deltaX distance in pixels to move the swipe
     */
    void swipeStartView(float deltaX) {
        mContentView.setTranslationX(deltaX);
        if (mStartView != null) {
            mStartView.setVisibility(View.VISIBLE);
            updateClipBounds(mStartView, deltaX);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Moves the content view and reveals the end view, hiding the start view.
     *
     * @param deltaX distance in pixels to move the swipe
     */
    void swipeEndView(float deltaX) {
        mContentView.setTranslationX(deltaX);
        if (mEndView != null) {
            mEndView.setVisibility(View.VISIBLE);
            updateClipBounds(mEndView, deltaX);
        }
        if (mStartView != null) {
            mStartView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Called by {@link #swipeEndView(float)} and {@link #swipeStartView(float)} to update the position/state of the action
     * view based on the given distance the content view is moved.
     * 
     * @param actionView {@link View} to be updated based on the distance moved
     * @param deltaX distance in pixels the action view should be moved; a negative distance indicates the view moved
     *            in the negative direction
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void updateClipBounds(View actionView, float deltaX) {
        // The revealed width is the distance moved, whichever way the content slides.
        final int deltaNorm = (int) Math.abs(deltaX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !FORCE_WIDTH_MANIPULATION) {
            actionView.getGlobalVisibleRect(mGlobalClipRect);
            // The start view is revealed from its left edge, so the clip keeps the leftmost
            // deltaNorm pixels; the end view keeps the rightmost ones.
            final boolean leftSide = actionView == mStartView;
            if (leftSide) {
                mGlobalClipRect.right = mGlobalClipRect.left + deltaNorm;
            }
            else {
                mGlobalClipRect.left = mGlobalClipRect.right - deltaNorm;
            }
            recursiveUpdateClipBounds(actionView, leftSide);
        }
        else {
            // Without clip bounds support, resize the action view instead
            actionView.setVisibility(View.VISIBLE);
            actionView.getLayoutParams().width = deltaNorm;
            actionView.requestLayout();
        }
    }
    
    /**
     * Called by {@link #updateClipBounds(View, float)} to update the given {@link View} {@code viewToClip} and all
     * of its children
     * 
     * @param viewToClip action {@link View} to be updated
     * @param leftSide whether the {@code viewToClip} is the action view on the left side (i.e. the start
     *            view)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void recursiveUpdateClipBounds(View viewToClip, boolean leftSide) {
        // Each view is clipped against the same global rectangle, so children clip consistently
        // with the action view whatever their own offsets.
        viewToClip.getGlobalVisibleRect(mTempRect);
        if (mTempRect.intersect(mGlobalClipRect)) {
            // The intersection is in screen coordinates; it is moved to local coordinates and
            // given the full view height before being used as clip bounds.
            mTempRect.offsetTo(0, 0);
            mTempRect.bottom = viewToClip.getHeight();
            if (!leftSide) {
                // For the end view the visible strip sits at the right edge of the view, so the
                // local clip is shifted right by the hidden width.
                mTempRect.offset(viewToClip.getWidth() - mTempRect.width(), 0);
            }
            viewToClip.setClipBounds(mTempRect);
            viewToClip.setVisibility(View.VISIBLE);
        }
        else {
            // A view entirely outside the revealed strip loses its clip and is hidden while still
            // taking its layout space.
            viewToClip.setClipBounds(null);
            viewToClip.setVisibility(View.INVISIBLE);
        }
        
        if (viewToClip instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) viewToClip;
            final int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = vg.getChildAt(i);
                recursiveUpdateClipBounds(child, leftSide);
            }
        }
    }
    
    protected int calculateDuration(float targetTranslationX) {
        int durationCalc = mDuration;
        // Only a positive velocity shortens the duration; zero or a negative value keeps
        // mDuration. E.g. target 300 px at 1500 px/s gives 300*1000/1500 = 200 ms, capped at
        // mDuration.
        if (mVelocity > 0) { // prevent div by 0
            durationCalc = Math.min(durationCalc, (int) ((Math.abs(targetTranslationX) * VELOCITY_FACTOR) / Math
                .abs(mVelocity)));
        }
        // A target of 0 or a very small one truncates to 0 ms, which falls back to the full
        // duration.
        if (durationCalc <= 0) {
            durationCalc = mDuration;
        }
        return durationCalc;
    }
    
    /**
     * Returns this so setVelocity and setAnimatorListener can be chained before
     * animateTranslateTo.
     */
    public SwipeVisualUpdater setVelocity(float velocity) {
        mVelocity = velocity;
        return this;
    }
    
    public SwipeVisualUpdater setAnimatorListener(AnimatorListenerAdapter animatorListener) {
        mAnimatorListener = animatorListener;
        return this;
    }
    
    /**
     * Returns the content to rest with both action views gone and clears velocity and listener, so
     * later animations use the full duration.
     */
    public void reset() {
        if (DEBUG) Log.d(LOG_TAG, "reset animator");
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        mValueAnimator = null;
        mVelocity = 0;
        mAnimatorListener = null;
        mContentView.setTranslationX(0);
        if (mStartView != null) {
            mStartView.setVisibility(View.GONE);
        }
        if (mEndView != null) {
            mEndView.setVisibility(View.GONE);
        }
    }
}
