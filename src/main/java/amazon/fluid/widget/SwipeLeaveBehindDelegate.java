/*
 * Drives a swipe-to-reveal row in which the content view slides sideways over a start or end view
 * that stays in place, then either settles open over it or slides back. Touch callbacks from the
 * owning SwipeListener (down, move, up) fill a shared StateContext with the current x delta and a
 * finished flag, and each call runs the state machine, whose handlers pick the next state.
 * Handlers move the content through the listener's current visual updater: by direct translation
 * while dragging, or by a velocity-matched animation once the finger lifts. The animation
 * listeners end the cycle: a completed open sets FULLY_VISIBLE, and a completed close notifies the
 * dismiss listener and resets all delegate state.
 */
package amazon.fluid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class is operated upon by its owning {@link SwipeListener} class, and assumes the role
 * of generating an animator for the view(s) in a 'leave behind' behaviour (i.e. the top view
 * moves but the bottom view stays where it is).
 *
 * This class also handles matching a velocity to the current animator, after retrieving said
 * animator from {@link SwipeListener#getCurrentAnimator()}.
 *
 * The side to animate is chosen from whichever of the start or end view is currently visible.
 */
class SwipeLeaveBehindDelegate extends SwipeDelegate {

    /**
     * Compile-time switch for the verbose logging below; while false, every guarded log call is
     * skipped.
     */
    private static final boolean DEBUG = false;

    private static final String LOG_TAG = SwipeLeaveBehindDelegate.class.getName();

    /**
     * Upper bound handed to VelocityTracker.computeCurrentVelocity, so every fling speed read
     * through getXVelocity has an absolute value of at most 1000 in the tracker's units.
     */
    private static final float MAX_DISMISS_VELOCITY = 1000f;
    /**
     * Fixed, slow velocity used for closes that no finger drives, such as a vertical scroll, a
     * change of touched row, or dismissLeaveBehind.
     */
    private static final float PROGRAMMATIC_VELOCITY = .5f;

    /**
     * Package-private so the owning listener can read the state; each state has exactly one
     * handler, registered in the constructor.
     */
    final SwipeLeaveBehindStateMachine mStateMachine;
    /**
     * One context is reused for every touch; it is reset on each down event and on programmatic
     * dismissal, so no delta or finished flag leaks from one gesture into the next.
     */
    private final SwipeLeaveBehindStateMachine.StateContext mStateContext;
    /**
     * Scratch rect and location array are reused by every hit test, so no objects are allocated
     * per touch event.
     */
    private final Rect mTouchInLeaveBehindRect = new Rect();
    private final int[] mLocationOnScreen = new int[2];

    /**
     * Content translation captured on the down event; the close paths add the finger's relative
     * delta to it to get an absolute position. Example: open at 120, then a drag of -30 gives 90.
     */
    private float mDownContentTranslationX;

    SwipeLeaveBehindDelegate(final SwipeListener swipeListener) {
        super(swipeListener);

        // Start in HIDDEN: nothing is revealed until the first horizontal drag chooses a side.
        mStateContext = new SwipeLeaveBehindStateMachine.StateContext();
        mStateMachine = new SwipeLeaveBehindStateMachine(SwipeLeaveBehindStateMachine.State.HIDDEN);

        // Each handler returns the state the machine moves to next; the handler bodies live in the
        // doState methods further down.
        mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.HIDDEN, new SwipeLeaveBehindStateMachine.StateHandler() {
            @Override
            public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
                return doStateHidden(stateContext);
            }
        });

        mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.OPENING, new SwipeLeaveBehindStateMachine.StateHandler() {
            @Override
            public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
                return doStateOpening(stateContext);
            }
        });

        mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.CLOSING, new SwipeLeaveBehindStateMachine.StateHandler() {
            @Override
            public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
                return doStateClosing(stateContext);
            }
        });

        mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE, new SwipeLeaveBehindStateMachine.StateHandler() {
            @Override
            public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
                return doStateFullyVisible(stateContext);
            }
        });

        mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE_BUT_SHOULD_BE_DISMISSED, new SwipeLeaveBehindStateMachine.StateHandler() {
            @Override
            public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
                // The forced-close states clear the swipe direction before closing, so a later
                // drag cannot reopen the row in the old direction.
                mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
                return doStateFullyVisibleButShouldBeDismissed(stateContext);
            }
        });

        mStateMachine.addStateHandler(SwipeLeaveBehindStateMachine.State.PROGRAMMATIC_CLOSE, new SwipeLeaveBehindStateMachine.StateHandler() {
            @Override
            public SwipeLeaveBehindStateMachine.State process(SwipeLeaveBehindStateMachine.StateContext stateContext) {
                mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
                return doStateProgrammaticClose(stateContext);
            }
        });
    }

    @Override
    public void resetDelegateState() {
        // Resets the base delegate first, then the captured translation, the shared context and
        // the machine; this is also the last step of a completed close animation.
        if (DEBUG) Log.d(LOG_TAG, "Reset state: " + mStateMachine.getState());

        super.resetDelegateState();
        mDownContentTranslationX = 0f;

        mStateContext.reset();
        mStateMachine.reset();
    }

    /* SwipeDelegate methods */

    @Override
    public boolean initializeNewSwipe(View oldView, View touchedView, MotionEvent event) {
        // The base result is kept unless the leave-behind is fully open, in which case only where
        // the touch lands decides.
        boolean newSwipe = super.initializeNewSwipe(oldView, touchedView, event);

        // A fresh gesture starts with no delta, no finished flag and no dismiss request, bound to
        // the row just touched.
        mStateContext.reset();
        mStateContext.setView(touchedView);

        // Records where the content sits right now, so that a drag starting on an open row is
        // measured from its open offset and not from zero.
        View contentView = mSwipeListener.getContentView();
        if (contentView != null) {
            mDownContentTranslationX = contentView.getTranslationX();
        }

        if (SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState())) {
            // A touch inside the revealed view is left to that view's own children, such as its
            // buttons; a touch elsewhere is taken so it can close the row.
            if (isTouchInLeaveBehindView(event)) {
                if (DEBUG) Log.d(LOG_TAG, "touch: INSIDE leave behind view. NOT Intercepting touch events.");
                newSwipe = false;
            } else {
                if (DEBUG) Log.d(LOG_TAG, "touch: OUTSIDE leave behind view. Intercepting touch events.");
                newSwipe = true;
            }
        }

        if (DEBUG) Log.d(LOG_TAG, "initializeNewSwipe (on Down event): state=" + mStateMachine.getState());
        return newSwipe;
    }

    @Override
    public boolean shouldSwipe(MotionEvent event) {
        // Only a clearly horizontal move starts a swipe. Example with a slop of 8: dx 12 and dy 3
        // gives a horizontal swipe; dx 3 and dy 12 gives a vertical move, which closes an open
        // leave-behind and returns false.
        boolean shouldSwipe = false;

        boolean touchedOnLeaveBehindView =
                SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState()) &&
                isTouchInLeaveBehindView(event);

        if (!touchedOnLeaveBehindView) { // not touching the leave-behind view
            float dx = event.getX() - mSwipeListener.getDownX();
            float adx = Math.abs(dx);
            float dy = event.getY() - mSwipeListener.getDownY();
            float ady = Math.abs(dy);
            float slop = mSwipeListener.getSwipeSlop();
            // The slop must be passed on at least one axis; moves within it on both axes count as
            // neither horizontal nor vertical.
            boolean swipeSlopIsValid = (adx > slop || ady > slop);
            boolean shouldSwipeHorizontally = adx > ady && swipeSlopIsValid;
            boolean shouldSwipeVertically = ady > adx && swipeSlopIsValid;

            shouldSwipe = shouldSwipeHorizontally;

            // Vertical moves only matter while the leave-behind is fully open; in every other
            // state they simply return false.
            if (SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState())) {
                if (DEBUG) {
                    SwipeLogUtil.dumpTouchInfo(LOG_TAG, "shouldSwipe", event, mSwipeListener.getDownX(), mSwipeListener.getDownY());
                    Log.d(LOG_TAG, "shouldSwipe: Swiping horizontally? " + shouldSwipe + ", vertically? " + shouldSwipeVertically
                        + ". state is FULLY_VISIBLE");
                }
                if (shouldSwipeVertically) {
                    if (DEBUG) Log.d(LOG_TAG, "shouldSwipe: Scrolling vertically. Closing leave behind.");
                    // scrolling vertically while leave-behind is open, close leave-behind
                    mStateMachine.setState(close(PROGRAMMATIC_VELOCITY));

                    // Returning false leaves the vertical gesture to the parent, for example so a
                    // list can scroll while the row closes.
                    shouldSwipe = false;
                }
            }
        }

        return shouldSwipe;
    }

    @Override
    public void swipeView(float dx) {
        if (DEBUG) Log.d(LOG_TAG, "swiping view by: " + dx + ", swipe state: " + mSwipeListener.getSwipeState());

        // Each move replaces the stored delta instead of adding to it, because dx is measured from
        // the down point and not from the previous move.
        mStateContext.setDeltaX(dx);

        // The handler for the current state uses this delta to translate the content and returns
        // the state to enter next.
        mStateMachine.process(mStateContext);
    }

    @Override
    public boolean shouldFinishSwipe(View swipedView, MotionEvent event) {
        // There are three outcomes: a touch inside the open leave-behind is ignored, states other
        // than FULLY_VISIBLE and CLOSING use the base rule, and any remaining touch forces the
        // dismiss path.
        boolean finishSwipe = false;

        if (SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState()) && isTouchInLeaveBehindView(event)) {
            if (DEBUG) Log.d(LOG_TAG, "shouldFinishSwipe: state: "
                    + mStateMachine.getState() + ", touch: INSIDE leave behind view. NOT intercepting touch events. event: " + event);
        } else if (!SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE.equals(mStateMachine.getState()) &&
                !SwipeLeaveBehindStateMachine.State.CLOSING.equals(mStateMachine.getState())) {
            Log.d(LOG_TAG, "shouldFinishSwipe: state: " + mStateMachine.getState());
            finishSwipe = super.shouldFinishSwipe(swipedView, event);
        } else {
            if (DEBUG) Log.d(LOG_TAG, "shouldFinishSwipe: state: "
                    + mStateMachine.getState() + ", touch: OUTSIDE leave behind view. NOT Intercepting touch events. event: " + SwipeLogUtil.actionToString(event.getAction()));
            // touching outside of revealed leave-behind view
            // inform state machine to close leave-behind
            mStateMachine.setState(SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE_BUT_SHOULD_BE_DISMISSED);

            finishSwipe(event);
        }

        // False is returned even on the dismiss path, because the close has already been started
        // here.
        return finishSwipe;
    }

    @Override
    public void finishSwipe(MotionEvent event) {
        if (DEBUG) Log.d(LOG_TAG, "finishSwipe: " + mSwipeListener.getView());
        // Nothing is processed unless the listener still holds a swiped view and has a strategy
        // for the current direction.
        if (mSwipeListener.getView() != null) {
            if (DEBUG) Log.d(LOG_TAG, "finishSwipe: Processing event... " + SwipeLogUtil.actionToString(event.getAction())
                    + ", state: " + mStateMachine.getState());

            SwipeStrategy swipeStrategy = mSwipeListener.getStrategyForSwipe(mSwipeListener.getSwipeState());
            if (swipeStrategy != null) {
                // The final delta runs from the down X to this event's X, the same measure
                // swipeView receives.
                float dx = event.getX() - mSwipeListener.getDownX();
                mStateContext.setDeltaX(dx);
                // The finished flag sends the open, close and fully-visible handlers into their
                // release branches, which decide between settling open and closing.
                mStateContext.setSwipeFinished(true);
                mStateMachine.process(mStateContext);
            }
        }
    }

    @Override
    public SwipeLayoutDelegate createLayoutDelegate() {
        return LeaveBehindSwipeLayoutDelegate.getInstance();
    }

    @Override
    public boolean isSwipeValidLeftToRight() {
        // Left-to-right is valid only while the row is out of HIDDEN and the start view is the
        // revealed one.
        return !SwipeLeaveBehindStateMachine.State.HIDDEN.equals(mStateMachine.getState()) && isStartViewVisible();
    }

    @Override
    public boolean isSwipeValidRightToLeft() {
        return !SwipeLeaveBehindStateMachine.State.HIDDEN.equals(mStateMachine.getState()) && isEndViewVisible();
    }

    @Override
    public boolean shouldReassessSwipeState() {
        // The swipe direction is re-chosen only while nothing is revealed; during any other state
        // the side already in use is kept.
        return mStateMachine.getState() == SwipeLeaveBehindStateMachine.State.HIDDEN;
    }

    @Override
    protected void touchedViewChanged() {
        if (DEBUG) Log.d(LOG_TAG, "SwipeLeaveBehindDelegate, touchViewChanged");

        // A row that is open or opening is closed slowly when another row is touched; a row
        // already HIDDEN or CLOSING falls through to the base handling.
        if (mSwipeListener.getContentView() != null &&
                (!SwipeLeaveBehindStateMachine.State.HIDDEN.equals(mStateMachine.getState())) &&
                (!SwipeLeaveBehindStateMachine.State.CLOSING.equals(mStateMachine.getState()))) {
            if (DEBUG) Log.d(LOG_TAG, "touchedViewChanged: Closing leave behind since it was open. state: " + mStateMachine.getState());

            // Close the leave behind.  When it is closed, the view will be updated.
            mStateMachine.setState(close(PROGRAMMATIC_VELOCITY));
            // The listener is reset right after starting the close, so the next gesture starts
            // from a clean state while the close animation keeps running.
            mSwipeListener.resetState(false);
        } else {
            super.touchedViewChanged();
        }
    }

    /**
     * For a leave behind, the open position will depend on which side of the front view is
     * showing, and the shown views width.
     *
     * @param swipeState - the swipe direction
     * @return - the open position
     */
    @Override
    protected int getOpenPositionForSwipe(SwipeListener.SwipeState swipeState) {
        // The leave-behind view is measured at wrap-content, limited by the content's width and
        // height, and its measured width is the open offset. Example: a start view 120 wide gives
        // +120, an end view 120 wide gives -120, and NONE or a missing view gives 0.
        View contentView = mSwipeListener.getContentView();
        int containerWidth = contentView.getWidth();
        int viewWidth = 0;
        int msw = View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.AT_MOST);
        int msh = View.MeasureSpec.makeMeasureSpec(contentView.getHeight(), View.MeasureSpec.AT_MOST);

        View startView = mSwipeListener.getStartView();
        View endView = mSwipeListener.getEndView();

        if (swipeState == SwipeListener.SwipeState.LEFT && startView != null) {
            // This rewrites the view's layout params to WRAP_CONTENT before measuring, so the
            // width comes from the view's own content and not from an earlier fixed size.
            startView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            startView.measure(msw, msh);
            viewWidth = startView.getMeasuredWidth();
        } else if (swipeState == SwipeListener.SwipeState.RIGHT && endView != null) {
            endView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            endView.measure(msw, msh);
            // animating to position, must return as negative
            viewWidth = -endView.getMeasuredWidth();
        }

        return viewWidth;
    }

    //region Leave Behind UI methods

    private void translateTo(float deltaX) {
        // If the listener currently has no visual updater, the move is skipped.
        SwipeVisualUpdater animator = mSwipeListener.getCurrentAnimator();
        if (animator != null) {
            animator.translateTo(deltaX, mSwipeListener.getSwipeState());
        }
    }

    private void animateTranslateTo(float velocity , int position, AnimatorListenerAdapter adapter, SwipeListener.SwipeState visibleSide) {
        // If the listener currently has no visual updater, no animation starts and the listener
        // passed in is never called back.
        SwipeVisualUpdater animator = mSwipeListener.getCurrentAnimator();
        if (animator != null) {
            animator.setVelocity(velocity);
            animator.setAnimatorListener(adapter);

            // The passed-in side is only a fallback; the side actually shown wins, with the end
            // view checked first. The passed-in value is used only when neither view is visible.
            if (isEndViewVisible()) {
                visibleSide = SwipeListener.SwipeState.RIGHT;
            } else if (isStartViewVisible()) {
                visibleSide = SwipeListener.SwipeState.LEFT;
            }

            animator.animateTranslateTo(position, visibleSide);
        }
    }

    private float getXVelocity() {
        // Velocity is computed over everything the tracker has recorded for this gesture, capped
        // by MAX_DISMISS_VELOCITY in either direction.
        VelocityTracker velocityTracker = mSwipeListener.getVelocity();
        velocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND, MAX_DISMISS_VELOCITY);
        return velocityTracker.getXVelocity();
    }

    private SwipeLeaveBehindStateMachine.State openStartView(float deltaX) {
        SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.OPENING;

        if (DEBUG) Log.d(LOG_TAG, "openStartView: deltaX: " + deltaX + ", translation x: " +
            mSwipeListener.getContentView().getTranslationX() + ", next state: " + nextState);

        // The translation is clamped at zero so a start-side drag cannot push the content past its
        // resting place. Example: deltaX -20 becomes 0.
        translateTo(Math.max(0, deltaX));

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State closeStartView(float deltaX) {
        SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.CLOSING;

        // adjust the delta from the finish event
        float adjustedDeltaX = Math.max(0, mDownContentTranslationX + deltaX);

        if (DEBUG) Log.d(LOG_TAG, "closeStartView: deltaX: " + deltaX + ", original translation x: "
                + mDownContentTranslationX + ", content view translation x: " + mSwipeListener.getContentView().getTranslationX()
                + ", adjustedDeltaX: " + adjustedDeltaX
                + ", mDownX: " + mSwipeListener.getDownX() + ", adjusted delta x: " + adjustedDeltaX
                + ", next state: " + nextState);

        translateTo(adjustedDeltaX);

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State openEndView(float deltaX) {
        SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.OPENING;
        // End-side drags are clamped at zero from above, so the content can only move left.
        // Example: deltaX 15 becomes 0.
        float adjustedDeltaX = Math.min(0, deltaX);

        if (DEBUG) Log.d(LOG_TAG, "openEndView: deltaX: " + deltaX + ", translation x: " +
            mSwipeListener.getContentView().getTranslationX()
                + ", adjusted delta x: " + adjustedDeltaX + ", next state: " + nextState);

        // move the revealed leave-behind with the swipe
        translateTo(adjustedDeltaX);

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State closeEndView(float deltaX) {
        SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.CLOSING;

        SwipeListener.SwipeState visibleEdge = mSwipeListener.getSwipeState();
        // The drag is turned into an absolute translation from the down-time offset and clamped on
        // the side of the revealed view.
        float adjustedDeltaX = getAdjustedCloseDeltaX(visibleEdge, deltaX, mDownContentTranslationX);

        if (DEBUG) Log.d(LOG_TAG, "closeEndView: deltaX: " + deltaX + ", original translation x: "
                + mDownContentTranslationX + ", content view translation x: " + mSwipeListener.getContentView().getTranslationX()
                + ", adjustedDeltaX: " + adjustedDeltaX
                + ", mDownX: " + mSwipeListener.getSwipeState()
                + ", next state: " + nextState);

        translateTo(adjustedDeltaX);

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State hideViews() {
        SwipeLeaveBehindStateMachine.State nextState = SwipeLeaveBehindStateMachine.State.HIDDEN;

        if (DEBUG) Log.d(LOG_TAG, "hideViews: next state: " + nextState);

        // The swiping views are re-initialized before they are hidden, so a later reveal starts
        // from fresh views.
        mSwipeListener.initializeSwipingViews();
        mSwipeListener.hideSwipingViews();

        return nextState;
    }

    //endregion Leave Behind UI methods

    //region Leave Behind State Machine states
    private SwipeLeaveBehindStateMachine.State doStateHidden(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        if (DEBUG) Log.d(LOG_TAG, "doStateHidden");
        // A move while HIDDEN picks a side from the swipe direction: LEFT translates toward the
        // start view and RIGHT toward the end view.
        float deltaX = stateContext.getDeltaX();
        SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();

        SwipeLeaveBehindStateMachine.State nextState;

        switch (swipeState) {
            case LEFT:
                nextState = openStartView(deltaX);
                break;
            case RIGHT:
                nextState = openEndView(deltaX);
                break;
            case NONE:
            default:
                // With no direction there is nothing to reveal, so the views are hidden and the
                // state stays HIDDEN.
                nextState = hideViews();
                break;
        }

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State doStateOpening(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        if (DEBUG) Log.d(LOG_TAG, "doStateOpening");
        SwipeLeaveBehindStateMachine.State nextState;

        if (stateContext.isSwipeFinished()) {
            if (DEBUG) Log.d(LOG_TAG, "doStateOpening: Swipe is finished.");
            nextState = doOpenSwipeFinished(stateContext);
        } else {
            if (DEBUG) Log.d(LOG_TAG, "doStateOpening: Swipe is not finished. Still opening.");
            float deltaX = stateContext.getDeltaX();
            SwipeListener.SwipeState swipeState = mSwipeListener.getSwipeState();

            switch (swipeState) {
                case LEFT:
                    // Once a side is revealed, the drag keeps moving that side even if the
                    // reported direction changes; this is why LEFT can route to openEndView.
                    nextState = isStartViewVisible() ? openStartView(deltaX) : openEndView(deltaX);
                    break;
                case RIGHT:
                    nextState = isEndViewVisible() ? openEndView(deltaX) : openStartView(deltaX);
                    break;
                case NONE:
                default:
                    nextState = hideViews();
                    break;
            }
        }

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State doOpenSwipeFinished(SwipeLeaveBehindStateMachine.StateContext stateContext) {

        // Release rule while opening: close when there is a closing fling, or when the drag stayed
        // within the threshold and there was no opening fling; otherwise settle open.
        float deltaX = stateContext.getDeltaX();

        float adx = Math.abs(deltaX);

        SwipeListener.SwipeState visibleEdge = mSwipeListener.getSwipeState();
        // The threshold is taken for the revealed view, so wider leave-behinds can need a longer
        // drag.
        float threshold = mSwipeListener.getSwipeThreshold(getViewForSwipe(visibleEdge));
        boolean meetsLeaveBehindThreshold = adx > threshold;

        float velocity = getXVelocity();
        FlingContext flingContext = new FlingContext(velocity, mSwipeListener.getMinFlingVelocity(), visibleEdge);
        boolean closingFling = flingContext.isClosingFling();
        boolean openingFling = flingContext.isOpeningFling();

        SwipeLeaveBehindStateMachine.State nextState;

        // && binds tighter than ||, so a closing fling alone forces the close. Example with
        // threshold 100 and no fling: deltaX 40 closes, and deltaX 150 opens.
        if (!meetsLeaveBehindThreshold && !openingFling || closingFling) {
            if (DEBUG) Log.d(LOG_TAG, "doOpenSwipeFinished: Animate view closed. meetsLeaveBehindThreshold: " + meetsLeaveBehindThreshold
                    + ", openingFling: " + openingFling + ", closingFling: " + closingFling + ", translation x by: "
                    + -mSwipeListener.getContentView().getTranslationX()
                    + ", threshold: " + threshold + ", delta x: " + deltaX + ", velocity is: " + velocity
                    + ", state: " + visibleEdge);
            nextState = close(velocity);
        } else {
            if (DEBUG)
                Log.d(LOG_TAG, "doOpenSwipeFinished: Animate view open. meetsLeaveBehindThreshold: " + meetsLeaveBehindThreshold
                        + ", openingFling: " + openingFling + ", closingFling: " + closingFling
                        + ", threshold: " + threshold + ", delta x: " + deltaX + ", content translation x: "
                        + mSwipeListener.getContentView().getTranslationX()
                        + ", velocity is: " + velocity
                        + ", state: " + visibleEdge);
            nextState = open(velocity);
        }

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State doStateClosing(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        if (DEBUG) Log.d(LOG_TAG, "doStateClosing");
        SwipeLeaveBehindStateMachine.State nextState;
        if (stateContext.isSwipeFinished()) {
            if (DEBUG) Log.d(LOG_TAG, "doStateClosing: Swipe is finished.");
            nextState = doCloseSwipeFinished(stateContext);
        } else {
            // A drag while closing uses the same side routing as opening, but it moves relative to
            // the translation captured at down.
            float deltaX = stateContext.getDeltaX();
            SwipeListener.SwipeState visibleEdge = mSwipeListener.getSwipeState();

            switch (visibleEdge) {
                case LEFT:
                    nextState = isStartViewVisible() ? closeStartView(deltaX) : closeEndView(deltaX);
                    break;
                case RIGHT:
                    nextState = isEndViewVisible() ? closeEndView(deltaX) : closeStartView(deltaX);
                    break;
                case NONE:
                default:
                    nextState = hideViews();
                    break;
            }
        }

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State doCloseSwipeFinished(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        float deltaX = stateContext.getDeltaX();
        float adx = Math.abs(deltaX);

        SwipeListener.SwipeState visibleEdge = mSwipeListener.getSwipeState();
        // The release is judged on the absolute translation, the down-time offset plus the drag,
        // not on the raw drag alone.
        float adjustedDeltaX = getAdjustedCloseDeltaX(visibleEdge, deltaX, mDownContentTranslationX);

        View clickedView = getViewForSwipe(visibleEdge);
        float threshold = mSwipeListener.getSwipeThreshold(clickedView);
        // True when the content has come within the threshold of its rest position. Example: down
        // at 200, deltaX -150, threshold 100 gives 50, which is less than 100, so the row leans
        // toward closing.
        boolean meetsLeaveBehindThreshold = meetsClosingThreshold(adjustedDeltaX, threshold);

        float velocity = getXVelocity();
        FlingContext flingContext = new FlingContext(velocity, mSwipeListener.getMinFlingVelocity(), visibleEdge);

        // This checks where the gesture went down, using the raw down coordinates, not where it
        // was released.
        boolean touchedOutsideOfLeaveBehindView = false;
        if (clickedView != null) {
            clickedView.getLocationOnScreen(mLocationOnScreen);
            mTouchInLeaveBehindRect.set(mLocationOnScreen[0],
                    mLocationOnScreen[1],
                    mLocationOnScreen[0] + clickedView.getWidth(),
                    mLocationOnScreen[1] + clickedView.getHeight());

            touchedOutsideOfLeaveBehindView =
                    !mTouchInLeaveBehindRect.contains((int) mSwipeListener.getRawDownX(), (int) mSwipeListener.getRawDownY());
        }

        boolean closingFling = flingContext.isClosingFling();
        boolean openingFling = flingContext.isOpeningFling();

        SwipeLeaveBehindStateMachine.State nextState;

        // The row settles open on an opening fling, or else when it is still far from rest, there
        // was no closing fling, no dismissal was requested, and the touch did not begin outside
        // the leave-behind as a tap of under one pixel. A tap outside the revealed view therefore
        // closes it.
        if ((!meetsLeaveBehindThreshold && !closingFling)
                && (!touchedOutsideOfLeaveBehindView ||              // not touched outside the view
                    !(adx < 1))                                      // touched outside the view and has moved
                && !stateContext.shouldDismissLeaveBehind()          // should not dismiss the leave-behind
                || openingFling) {                                   // has opening fling
            if (DEBUG) Log.d(LOG_TAG, "doCloseSwipeFinished: Animate view open. meetsLeaveBehindThreshold: " + meetsLeaveBehindThreshold
                    + ", openingFling: " + openingFling + ", closingFling: " + closingFling
                    + ", touchedOutsideOfLeaveBehindView: " + touchedOutsideOfLeaveBehindView + ", shouldDismissLeaveBehind: " + stateContext.shouldDismissLeaveBehind()
                    + ", deltaX: " + deltaX + ", content translation x: "
                    + mSwipeListener.getContentView().getTranslationX()
                    + ", threshold: " + threshold + ", adjusted delta x: " + adjustedDeltaX + ", velocity is: " + velocity
                    + ", state: " + visibleEdge);
            nextState = open(velocity);
        } else {
            if (DEBUG) Log.d(LOG_TAG, "doCloseSwipeFinished: Animate view closed. meetsLeaveBehindThreshold: " + meetsLeaveBehindThreshold
                    + ", openingFling: " + openingFling + ", closingFling: " + closingFling
                    + ", touchedOutsideOfLeaveBehindView: " + touchedOutsideOfLeaveBehindView + ", shouldDismissLeaveBehind: " + stateContext.shouldDismissLeaveBehind()
                    + ", deltaX: " + deltaX + ", content translation x: "
                    + mSwipeListener.getContentView().getTranslationX()
                    + ", threshold: " + threshold + ", adjusted delta x: " + adjustedDeltaX + ", velocity is: " + velocity
                    + ", state: " + visibleEdge);
            nextState = close(velocity);
        }

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State doStateFullyVisible(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        // same as closing initially
        if (DEBUG) Log.d(LOG_TAG, "doStateFullyVisible");
        SwipeLeaveBehindStateMachine.State nextState;
        if (stateContext.isSwipeFinished()) {
            if (DEBUG) Log.d(LOG_TAG, "doStateFullyVisible: Swipe is finished.");
            nextState = doCloseSwipeFinished(stateContext);
        } else {
            // A drag on a fully open row is handled as a closing drag, so it returns CLOSING, and
            // a later release can still send it back open.
            float deltaX = stateContext.getDeltaX();
            SwipeListener.SwipeState visibleEdge = mSwipeListener.getSwipeState();

            switch (visibleEdge) {
                case LEFT:
                    nextState = isStartViewVisible() ? closeStartView(deltaX) : closeEndView(deltaX);
                    break;
                case RIGHT:
                    nextState = isEndViewVisible() ? closeEndView(deltaX) : closeStartView(deltaX);
                    break;
                case NONE:
                default:
                    nextState = hideViews();
                    break;
            }
        }

        return nextState;
    }

    private SwipeLeaveBehindStateMachine.State doStateFullyVisibleButShouldBeDismissed(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        if (DEBUG) Log.d(LOG_TAG, "doStateFullyVisibleButShouldBeDismissed");
        // The dismiss flag makes doCloseSwipeFinished close the row even if other checks would
        // reopen it.
        stateContext.setDismissLeaveBehind(true);
        mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
        // Closes with the live fling speed, so the animation matches the finger that tapped away.
        return close(getXVelocity());
    }

    private SwipeLeaveBehindStateMachine.State doStateProgrammaticClose(SwipeLeaveBehindStateMachine.StateContext stateContext) {
        if (DEBUG) Log.d(LOG_TAG, "doStateProgrammaticClose");
        mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
        // Always closes slowly, since no gesture supplies a speed.
        return close(PROGRAMMATIC_VELOCITY);
    }

    // open() and close() animate the content view to its open or closed position; the side
    // being animated is chosen from whichever of the start or end view is visible.

    private SwipeLeaveBehindStateMachine.State open(float velocity) {
        if (DEBUG) Log.d(LOG_TAG, "open");

        // The reveal listener is told before the open animation starts, not when it ends.
        notifyRevealListener();

        SwipeListener.SwipeState visibleEdge = mSwipeListener.getSwipeState();
        // The target is the measured width of the revealed view: positive for the start view,
        // negative for the end view.
        animateTranslateTo(velocity, getOpenPositionForSwipe(visibleEdge), mAnimatorListenerOpen, visibleEdge);

        return SwipeLeaveBehindStateMachine.State.OPENING;
    }

    private SwipeLeaveBehindStateMachine.State close(float velocity) {
        SwipeLeaveBehindStateMachine.State nextState;
        View contentView = mSwipeListener.getContentView();
        // If the content is not translated or neither side is visible, the row goes straight to
        // HIDDEN with no animation, so no close listener will run.
        if (contentView == null || contentView.getTranslationX() == 0f ||
                (!isStartViewVisible() && !isEndViewVisible())) {
            // content isn't translated or neither leave-behind view is visible
            if (DEBUG) Log.d(LOG_TAG, "close: already closed");

            mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);

            nextState = SwipeLeaveBehindStateMachine.State.HIDDEN;
        } else {
            if (DEBUG) Log.d(LOG_TAG, "close");
            SwipeListener.SwipeState visibleEdge = mSwipeListener.getSwipeState();

            // The direction is read for the closed position before it is cleared on the next line.
            animateTranslateTo(velocity, getClosedPositionForSwipe(visibleEdge), mAnimatorListenerClose, visibleEdge);
            mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);

            nextState = SwipeLeaveBehindStateMachine.State.CLOSING;
        }

        return nextState;
    }
    //endregion Leave Behind State Machine states

    //region Animation listeners

    private void notifyRevealListener() {
        // Only the strategy of the revealed side is notified; if it has no strategy or no
        // listener, nothing happens.
        SwipeStrategy strategy = getStrategyForVisibleLeaveBehind();
        if (strategy != null) {
            SwipeStrategy.SwipeListener swipeListener = strategy.getSwipeListener();
            if (swipeListener != null) {
                if (DEBUG) Log.d(LOG_TAG, "Notifying SwipeLeaveBehindRevealListener#onReveal");
                swipeListener.onReveal();
            }
        }
    }

    private void notifyDismissListener() {
        SwipeStrategy strategy = getStrategyForVisibleLeaveBehind();
        if (strategy != null) {
            SwipeStrategy.SwipeListener swipeListener = strategy.getSwipeListener();
            if (swipeListener != null) {
                if (DEBUG) Log.d(LOG_TAG, "Notifying SwipeLeaveBehindDismissListener#onDismiss");
                swipeListener.onDismiss();
            }
        }
    }

    private SwipeStrategy getStrategyForVisibleLeaveBehind() {
        SwipeStrategy strategy = null;
        // The start view is checked first, so it wins if both sides report visible.
        if (isStartViewVisible()) {
            strategy = mSwipeListener.getStartStrategy();
        } else if (isEndViewVisible()) {
            strategy = mSwipeListener.getEndStrategy();
        }

        return strategy;
    }

    private final AnimatorListenerAdapter mAnimatorListenerOpen = new SwipeDelegate.AnimationListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (DEBUG) Log.d(LOG_TAG, "Open animation: onAnimationEnd. mCancelled: " + mCancelled);

            // A cancelled open leaves the state unchanged; only a completed one marks the row
            // fully open and ends the swipe.
            if (!mCancelled) {
                mStateMachine.setState(SwipeLeaveBehindStateMachine.State.FULLY_VISIBLE);
                callSwipeEnd();
            }
        }
    };

    private final AnimatorListenerAdapter mAnimatorListenerClose = new SwipeDelegate.AnimationListenerAdapter() {

        /**
         * Marks the swiped view as having transient state while it animates closed.
         * @param animation - the starting animation
         */
        @Override
        public void onAnimationStart(Animator animation) {
            // Transient state stops a recycling parent from reusing the row for other data while
            // it animates.
            super.onAnimationStart(animation);
            View view = mSwipeListener.getView();
            if (view != null) {
                setHasTransientState(view, true);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (DEBUG) Log.d(LOG_TAG, "Close animation: onAnimationEnd. mCancelled: " + mCancelled);

            // Transient state is cleared even when the animation was cancelled, so the view is
            // never left pinned.
            View view = mSwipeListener.getView();
            if (view != null) {
                setHasTransientState(view, false);
            }

            // A completed close ends the swipe, notifies the dismiss listener while the side is
            // still known, and only then resets all state; resetting first would hide the strategy
            // to notify.
            if (!mCancelled) {
                callSwipeEnd();
                notifyDismissListener();
                resetDelegateState();
            }

            // The base adapter runs last, after mCancelled has been read.
            super.onAnimationEnd(animation);
        }
    };

    //endregion Animation listeners

    //region Util methods

    private boolean isTouchInLeaveBehindView(MotionEvent event) {
        boolean inside = false;
        // Raw screen coordinates are used so they can be compared with the on-screen rect from
        // getLocationOnScreen.
        float upX = event.getRawX();
        float upY = event.getRawY();

        View clickedView = null;
        if (isStartViewVisible()) {
            clickedView = mSwipeListener.getStartView();
        }

        // Checked after the start view, so the end view wins if both are visible.
        if (isEndViewVisible()) {
            clickedView = mSwipeListener.getEndView();
        }

        if (clickedView != null) {
            clickedView.getLocationOnScreen(mLocationOnScreen);
            mTouchInLeaveBehindRect.set(mLocationOnScreen[0],
                    mLocationOnScreen[1],
                    mLocationOnScreen[0] + clickedView.getWidth(),
                    mLocationOnScreen[1] + clickedView.getHeight());

            // The coordinates are cast to int, dropping fractions before the hit test; with no
            // visible view the result is false.
            inside = mTouchInLeaveBehindRect.contains((int) upX, (int) upY);
        }

        return inside;
    }

    /**
     * Ensure that we're not allowing the swipe to cross the left border, or right border.
     * @param swipeSate - the swipe direction
     * @param deltaX - the swipe distance
     * @param originalTranslationX - the content translation when the touch started
     * @return - the adjusted delta x
     */
    private float getAdjustedCloseDeltaX(SwipeListener.SwipeState swipeSate, float deltaX, float originalTranslationX) {
        // Both directions clamp on the side of the revealed view: max with 0 for the start view,
        // min with 0 for the end view. A NONE direction returns deltaX unchanged.
        float adjustedDeltaX = deltaX;

        switch (swipeSate) {
            case LEFT :
                adjustedDeltaX = isStartViewVisible() ? Math.max(0, originalTranslationX + deltaX) : Math.min(0, originalTranslationX + deltaX);
                break;
            case RIGHT :
                adjustedDeltaX = isStartViewVisible() ? Math.max(0, originalTranslationX + deltaX) : Math.min(0, originalTranslationX + deltaX);
                break;
        }

        return adjustedDeltaX;
    }

    private boolean meetsClosingThreshold(float adjustedDeltaX, float threshold) {
        // Example: adjustedDeltaX -30 with threshold 100 gives true, since only the distance from
        // rest matters and not its sign.
        return Math.abs(adjustedDeltaX) < threshold;
    }

    private View getViewForSwipe(SwipeListener.SwipeState swipeState) {
        View clickedView;

        switch (swipeState) {
            case LEFT:
                // The revealed side wins over the reported direction, matching how the drag
                // handlers pick a view; NONE gives null.
                clickedView = isStartViewVisible() ? mSwipeListener.getStartView() : mSwipeListener.getEndView();
                break;
            case RIGHT:
                clickedView = isEndViewVisible() ? mSwipeListener.getEndView() : mSwipeListener.getStartView();
                break;
            case NONE:
            default:
                clickedView = null;
                break;
        }

        return clickedView;
    }

    //endregion Util methods

    void dismissLeaveBehind() {
        // Close the leave behind programmatically.
        mStateContext.reset();
        // The state is forced and processed at once, so its handler clears the direction and
        // starts the slow close right away.
        mStateMachine.setState(SwipeLeaveBehindStateMachine.State.PROGRAMMATIC_CLOSE);
        mStateMachine.process(mStateContext);
        // The direction is cleared again after processing, so any state the close left behind does
        // not keep a direction.
        mSwipeListener.setSwipeState(SwipeListener.SwipeState.NONE);
    }

    @TargetApi(16)
    static void setHasTransientState(View view, boolean hasTransientState) {
        // View.setHasTransientState exists only from API 16 on; on older platforms the call is
        // skipped and nothing is marked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setHasTransientState(hasTransientState);
        }
    }
}
