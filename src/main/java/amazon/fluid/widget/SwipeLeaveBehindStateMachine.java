/*
 * State machine for a leave-behind view. Each State may have one StateHandler, and process asks
 * the handler for the current state to compute the next state from a StateContext. That context
 * carries the touched view, the horizontal delta and the finish and dismiss flags. When the
 * current state has no handler, process does nothing. Callers can also force a state with setState
 * or return to the construction-time initial state with reset. With DEBUG on, every change is
 * logged and the state being left is kept in an audit history.
 */
package amazon.fluid.widget;

import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class SwipeLeaveBehindStateMachine {

    public enum State {
        HIDDEN, OPENING, CLOSING, FULLY_VISIBLE, FULLY_VISIBLE_BUT_SHOULD_BE_DISMISSED, PROGRAMMATIC_CLOSE
    }

    private static final boolean DEBUG = false;

    private static final String LOG_TAG = SwipeLeaveBehindStateMachine.class.getName();

    public interface StateHandler {
        public State process(StateContext stateContext);
    }

    /**
     * The constructor resets the context, so it starts with a null view, 0 delta and both flags
     * false; the same instance can be reused after reset.
     */
    public static class StateContext {

        private View mView;
        private float mDeltaX;
        private boolean mSwipeFinished;
        private boolean mDismissLeaveBehind;

        public StateContext() {
            reset();
        }

        public void setView(View mTouchedView) {
            this.mView = mTouchedView;
        }

        public void setDeltaX(float mDeltaX) {
            this.mDeltaX = mDeltaX;
        }

        public void setSwipeFinished(boolean mSwipeFinished) {
            this.mSwipeFinished = mSwipeFinished;
        }

        public void setDismissLeaveBehind(boolean mDismissLeaveBehind) {
            this.mDismissLeaveBehind = mDismissLeaveBehind;
        }

        public View getView() {
            return mView;
        }

        public float getDeltaX() {
            return mDeltaX;
        }

        public boolean isSwipeFinished() {
            return mSwipeFinished;
        }

        public boolean shouldDismissLeaveBehind() {
            return mDismissLeaveBehind;
        }

        public void reset() {
            mView = null;
            mDeltaX = 0;
            mSwipeFinished = false;
            mDismissLeaveBehind = false;
        }
    }

    /**
     * One handler per state; adding another for the same state replaces the earlier one.
     */
    private final Map<State, StateHandler> mStateHandlers = new HashMap<State, StateHandler>();
    private final State mInitialState;
    private State mState;

    private final List<State> mStateAuditHistory = new LinkedList<State>();

    public SwipeLeaveBehindStateMachine(State initialState) {
        this.mInitialState = initialState;
        this.mState = initialState;
    }

    public void addStateHandler(State desiredState, StateHandler stateHandler) {
        mStateHandlers.put(desiredState, stateHandler);
    }

    public void process(StateContext stateContext) {
        StateHandler stateHandler = mStateHandlers.get(mState);
        if (stateHandler != null) {
            State state = stateHandler.process(stateContext);
            // Whatever the handler returns, including the current state, becomes the new state.
            setState(state);
        }
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        // Only actual changes are recorded, so repeated calls with the same state do not grow the
        // history.
        if (DEBUG && mState != state) {
            mStateAuditHistory.add(mState);
            Log.d(LOG_TAG, "State transition from " + mState + " to " + state);
        }

        mState = state;

        if (DEBUG) dumpStateHistory();
    }

    public void dumpStateHistory() {
        if (DEBUG) {
            Log.d(LOG_TAG, "Current state: " + mState + ", state history: " + mStateAuditHistory);
        }
    }

    public void reset() {
        if (DEBUG) {
            Log.d(LOG_TAG, "Resetting state to initial state: " + mInitialState);
            // The history is cleared only when DEBUG is on, matching the only path that fills it.
            mStateAuditHistory.clear();
        }

        setState(mInitialState);
    }
}
