/*
 * Adapts the base swipe listener for swipe for action. It reads its fling velocity, swipe
 * threshold multiplier and maximum animation duration from resources, and caps animation length
 * with that maximum. It swaps any action delegate for the Alexa variant, which closes the row
 * automatically. It reports drag progress and release distance to an optional progress listener.
 * It also lets the touched view be any ancestor of a HorizontalSwipeLayout, locating the layout
 * beneath it and storing that layout as the swiped view.
 */
package amazon.fluid.widget;

import amazon.fluid.alexa.R;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A listener to be set on swipe views that creates a gesture.
 */
public class AlexaSwipeListener extends SwipeListener {

    private float mMinSwipeThresholdMultiplier;
    private int mSwipeForActionAnimationMaxDuration;
    private AlexaSwipeProgressListener mSwipeProgressListener;

    public AlexaSwipeListener(Context context) {
        super(context);
        mMinFlingVelocity = context.getResources().getInteger(R.integer.f_swipe_for_action_min_fling_velocity);
        TypedValue minMultiplierValue = new TypedValue();
        // The multiplier is stored as a float-typed dimen resource, so it is read raw through
        // TypedValue rather than as a scaled dimension; the true flag resolves references.
        context.getResources().getValue(R.dimen.f_swipe_for_action_min_swipe_multiplier, minMultiplierValue, true);
        mMinSwipeThresholdMultiplier = minMultiplierValue.getFloat();
        mSwipeForActionAnimationMaxDuration = context.getResources().getInteger(R.integer.f_swipe_for_action_animation_max_duration);
    }

    @Override
    int getSwipeThreshold(View v) {
        // A value of -1 marks the threshold as not yet computed; once set, it is returned
        // unchanged. For example, a 1080-pixel view with a multiplier of 0.25 gives
        // Math.round(270.0) = 270. A null view caches 0, and later calls return 0 even when given
        // a view.
        if (mSwipeThreshold == -1) {
            if (v != null) {
                mSwipeThreshold = Math.round(v.getWidth() * mMinSwipeThresholdMultiplier);
            } else {
                mSwipeThreshold = 0;
            }
        }
        return mSwipeThreshold;
    }

    public void setMinFlingVelocity(int minFlingVelocity) {
        mMinFlingVelocity = minFlingVelocity;
    }

    /**
     * Takes effect only when getSwipeThreshold next computes the threshold, that is, while the
     * cached value is still -1.
     */
    public void setMinSwipeThresholdMultiplier(float minSwipeThresholdMultiplier) {
        mMinSwipeThresholdMultiplier = minSwipeThresholdMultiplier;
    }

    public void setSwipeProgressListener(AlexaSwipeProgressListener swipeProgressListener) {
        mSwipeProgressListener = swipeProgressListener;
    }

    @Override
    SwipeState getSwipeState(float deltaX) {
        // Progress is reported each time the state is derived from a drag delta, before the base
        // class decides the state; positive deltaX means movement to the right.
        if (mSwipeProgressListener != null && mContentView != null) {
            mSwipeProgressListener.onProgress(mContentView, deltaX);
        }

        return super.getSwipeState(deltaX);
    }

    @Override
    protected SwipeDelegate getSwipeDelegateForStrategy(SwipeStrategy strategy) {
        SwipeDelegate swipeDelegate = super.getSwipeDelegateForStrategy(strategy);
        // Any action delegate from the base class is replaced by a new AlexaSwipeActionDelegate
        // tied to this listener; other delegates pass through unchanged.
        if (swipeDelegate instanceof SwipeActionDelegate) {
            return new AlexaSwipeActionDelegate(this) ;
        }
        return swipeDelegate;
    }

    @Override
    SwipeVisualUpdater instantiateVisualUpdater(int containerWidth, View contentView) {
        return new SwipeVisualUpdater(containerWidth, contentView) {
            @Override
            protected int calculateDuration(float targetTranslationX) {
                int actualDuration = super.calculateDuration(targetTranslationX);
                // Caps the base duration, so a computed 600 ms with a maximum of 300 ms animates
                // in 300 ms, while shorter durations stay as they are.
                return Math.min(mSwipeForActionAnimationMaxDuration, actualDuration);
            }
        };
    }

    @Override
    void doUp(View view, MotionEvent event) {
        // The base release handling runs first, and the progress listener then receives the total
        // horizontal distance from the down point.
        super.doUp(view, event);

        if (mSwipeProgressListener != null && mContentView != null) {
            final float deltaX = event.getX() - getDownX();
            mSwipeProgressListener.onUp(mContentView, deltaX);
        }
    }

    @Override
    boolean isValidLeftToRight(float deltaX) {
        boolean valid = false;
        if (mCurrentDelegate != null) {
            valid = mCurrentDelegate.isSwipeValidLeftToRight();
        }

        // hasSwipingView always runs first and may replace the stored view. A left-to-right swipe
        // is allowed when the drag is rightward, a start delegate exists and the LEFT strategy is
        // valid, or when the current delegate already accepts the direction.
        return hasSwipingView() && ((deltaX > 0 && mStartSwipeDelegate != null
                && isStrategyValid(getStrategyForSwipe(SwipeState.LEFT))) || valid);
    }

    @Override
    boolean isValidRightToLeft(float deltaX) {
        boolean valid = false;
        if (mCurrentDelegate != null) {
            valid = mCurrentDelegate.isSwipeValidRightToLeft();
        }

        // Mirrors the left-to-right check: a leftward drag needs an end delegate and a valid RIGHT
        // strategy, unless the current delegate already accepts the direction.
        return hasSwipingView() && ((deltaX < 0 && mEndSwipeDelegate != null
                && isStrategyValid(getStrategyForSwipe(SwipeState.RIGHT))) || valid);
    }

    /**
     * Returns whether there is a view to swipe.
     *
     * @return true if swiping view was found
     */
    boolean hasSwipingView() {
        View v = getView();
        if (!(v instanceof HorizontalSwipeLayout)) {
            // When no HorizontalSwipeLayout is found, setView receives null and this returns
            // false.
            v = findHorizontalSwipeLayout(v);
            setView(v);
        }
        return v instanceof HorizontalSwipeLayout;
    }

    /**
     * Recursively finds the first HorizontalSwipeLayout downwards in the view hierarchy.
     *
     * @param view The View you need a HorizontalSwipeLayout for.
     * @return The first HorizontalSwipeLayout found at or below the given view, or null.
     */
    View findHorizontalSwipeLayout(View view) {
        // The search is depth-first and visits children in index order, so for a row holding a
        // TextView and then a HorizontalSwipeLayout, the layout is returned. A
        // HorizontalSwipeLayout is returned as soon as it is reached, without searching its own
        // children.
        if (view == null) {
            return null;
        } else if (view instanceof HorizontalSwipeLayout) {
            return view;
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View found = findHorizontalSwipeLayout(vg.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Callbacks for drag progress and release, both given the swiped view and the horizontal
     * distance from the down point.
     */
    public interface AlexaSwipeProgressListener {
        void onProgress(View view, float deltaX);
        void onUp(View view, float deltaX);
    }
}
