package amazon.fluid.widget;

import android.os.Handler;

/**
 * A state applied to a {@link StateContainer} (selected, downloading, a badge...): an id that picks
 * its presenter, and a content description read out with the container. A state whose data
 * changes calls {@link #invalidate()} and its presenter updates.
 */
public class State {
    private final int mStateId;
    private Handler mHandler;
    private CharSequence mContentDescription;
    private Integer mContentDescriptionResourceId;

    public State(int stateId) {
        mStateId = stateId;
    }

    public int getStateId() {
        return mStateId;
    }

    /** The container's UI handler, given when the state is applied. */
    void setHandler(Handler handler) {
        mHandler = handler;
    }

    /** Asks the presenter of this state to update from it. */
    public void invalidate() {
        if (mHandler != null) {
            mHandler.obtainMessage(StateTransactionManager.INVALIDATE_MSG, mStateId).sendToTarget();
        }
    }

    public CharSequence getContentDescription() {
        return mContentDescription;
    }

    public void setContentDescription(CharSequence contentDescription) {
        mContentDescription = contentDescription;
    }

    public Integer getContentDescriptionResourceId() {
        return mContentDescriptionResourceId;
    }

    public void setContentDescriptionResourceId(Integer contentDescriptionResourceId) {
        mContentDescriptionResourceId = contentDescriptionResourceId;
    }

    @Override
    public String toString() {
        return "State{id=" + mStateId + ", contentDescription=" + mContentDescription + '}';
    }
}
