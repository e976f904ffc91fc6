/*
 * Turns a drag past a scrolling view's first or last position into a translation of the whole
 * view, then animates it back to rest on release. The decorator installs itself as the view's
 * touch listener. onTouch records the down position, onMove starts, moves or ends a drag, and a
 * release during a drag calls bounceBack. mState goes from idle to a drag side, then to
 * bounce-back, then back to idle, and a new drag can cut a bounce-back short. Subclasses supply
 * the axis through the four abstract methods.
 */
package amazon.fluid.motion.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Bounce over-scroll: a drag past the view's start or end moves the whole view along the drag
 * (damped by the touch-drag ratio), and letting go bounces it back. The axis comes from the
 * subclass.
 */
abstract class OverScrollBounceEffectDecorator implements IOverScrollDecor, View.OnTouchListener {
    private static final long MAX_BOUNCE_BACK_DURATION_MS = 800;
    private static final long MIN_BOUNCE_BACK_DURATION_MS = 200;

    private final IOverScrollDecoratorAdapter mViewAdapter;
    private final float mTouchDragRatioFwd;
    private final float mTouchDragRatioBck;
    private final float mDecelerateFactor;
    /**
     * The setters swap a null listener for a stub, so these fields are never null and the calls
     * below need no checks.
     */
    private IOverScrollStateListener mStateListener = new ListenerStubs.OverScrollStateListenerStub();
    private IOverScrollUpdateListener mUpdateListener = new ListenerStubs.OverScrollUpdateListenerStub();
    private int mState = IOverScrollState.STATE_IDLE;
    /**
     * Position of the previous event along the axis; each move's delta is measured from it and
     * then replaces it.
     */
    private float mLastPosition;
    private ObjectAnimator mBounceBack;

    OverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter, float touchDragRatioFwd,
            float touchDragRatioBck, float decelerateFactor) {
        mViewAdapter = viewAdapter;
        mTouchDragRatioFwd = touchDragRatioFwd;
        mTouchDragRatioBck = touchDragRatioBck;
        mDecelerateFactor = decelerateFactor;
        View view = viewAdapter.getView();
        // Replaces any touch listener the view had; the platform's own over-scroll effect is
        // turned off so that only this one shows.
        view.setOnTouchListener(this);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** @return the touch position along the axis. */
    abstract float getPosition(MotionEvent event);

    /** @return the name of the view property that moves it along the axis. */
    abstract String getTranslationProperty();

    /**
     * The view's current offset along the axis; 0 is its resting place.
     */
    abstract float getTranslation(View view);

    abstract void setTranslation(View view, float offset);

    @Override
    public View getView() {
        return mViewAdapter.getView();
    }

    @Override
    public void setOverScrollStateListener(IOverScrollStateListener listener) {
        mStateListener = listener != null ? listener : new ListenerStubs.OverScrollStateListenerStub();
    }

    @Override
    public void setOverScrollUpdateListener(IOverScrollUpdateListener listener) {
        mUpdateListener = listener != null ? listener : new ListenerStubs.OverScrollUpdateListenerStub();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastPosition = getPosition(event);
                // Returning false leaves the down event to the view, so normal scrolling still
                // works.
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(v, event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release is consumed only when a drag is under way, so the view does not also
                // handle it.
                if (mState == IOverScrollState.STATE_DRAG_START_SIDE || mState == IOverScrollState.STATE_DRAG_END_SIDE) {
                    bounceBack(v);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(View v, MotionEvent event) {
        float position = getPosition(event);
        float delta = position - mLastPosition;
        mLastPosition = position;
        float offset = getTranslation(v);
        // A drag starts only when the finger pulls away from an end the view has already reached:
        // a positive delta at the start, a negative one at the end. Otherwise returning false lets
        // the view scroll.
        if (mState != IOverScrollState.STATE_DRAG_START_SIDE && mState != IOverScrollState.STATE_DRAG_END_SIDE) {
            if (delta > 0 && mViewAdapter.isInAbsoluteStart()) {
                setState(IOverScrollState.STATE_DRAG_START_SIDE);
            } else if (delta < 0 && mViewAdapter.isInAbsoluteEnd()) {
                setState(IOverScrollState.STATE_DRAG_END_SIDE);
            } else {
                return false;
            }
            // State is set before cancelling because cancel fires onAnimationEnd; its check then
            // sees a drag state and does not drop to idle.
            cancelBounceBack();
        }
        boolean outward = (mState == IOverScrollState.STATE_DRAG_START_SIDE) == (delta > 0);
        // Example with the helper's ratios (forward 3, back 1) on the start side: offset 0 and
        // delta +30 gives 10. A later delta of -15 is inward, gives -5 and crosses zero, so the
        // drag ends below.
        float next = offset + delta / (outward ? mTouchDragRatioFwd : mTouchDragRatioBck);
        // the drag ends where it crosses back over the view's resting place
        if (mState == IOverScrollState.STATE_DRAG_START_SIDE ? next <= 0 : next >= 0) {
            setTranslation(v, 0);
            mUpdateListener.onOverScrollUpdate(this, mState, 0);
            setState(IOverScrollState.STATE_IDLE);
            // Returning false hands the rest of the gesture back to the view's own scrolling.
            return false;
        }
        setTranslation(v, next);
        mUpdateListener.onOverScrollUpdate(this, mState, next);
        return true;
    }

    private void bounceBack(View v) {
        setState(IOverScrollState.STATE_BOUNCE_BACK);
        float offset = getTranslation(v);
        // Two milliseconds per pixel of offset, kept between 200 and 800. For example, 150 px
        // gives 300 ms, 50 px gives 200 ms, and 500 px gives 800 ms. The cast truncates before
        // doubling.
        long duration = Math.max(MIN_BOUNCE_BACK_DURATION_MS,
                Math.min(MAX_BOUNCE_BACK_DURATION_MS, (long) Math.abs(offset) * 2));
        mBounceBack = ObjectAnimator.ofFloat(v, getTranslationProperty(), offset, 0f);
        mBounceBack.setDuration(duration);
        // Math.abs turns the helper's default of -2 into a deceleration factor of 2.
        mBounceBack.setInterpolator(new DecelerateInterpolator(Math.abs(mDecelerateFactor)));
        mBounceBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mUpdateListener.onOverScrollUpdate(OverScrollBounceEffectDecorator.this,
                        IOverScrollState.STATE_BOUNCE_BACK, (Float) animation.getAnimatedValue());
            }
        });
        mBounceBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs after a cancel. If a new drag has already taken over the state,
                // it is left as it is.
                if (mState == IOverScrollState.STATE_BOUNCE_BACK) {
                    setState(IOverScrollState.STATE_IDLE);
                }
            }
        });
        mBounceBack.start();
    }

    private void cancelBounceBack() {
        if (mBounceBack != null) {
            mBounceBack.cancel();
            mBounceBack = null;
        }
    }

    private void setState(int state) {
        int old = mState;
        mState = state;
        // Listeners hear only real changes; setting the same state again is silent.
        if (old != state) {
            mStateListener.onOverScrollStateChange(this, old, state);
        }
    }
}
