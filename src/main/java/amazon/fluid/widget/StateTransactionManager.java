package amazon.fluid.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Controls the process of applying state transactions to State Presenters. This is important as
 * this process has to be aligned with when adapter items are added and removed. See
 * {@link AnchoringDelegate}
 */
class StateTransactionManager<CONTAINER extends View & StateContainer<? extends AbstractStateFactory>>
{

    private static final boolean DEBUG = false;


    private static final String LOG_TAG = StateTransactionManager.class.getName();

    /**
     * States applied from the caller's point of view, including the ones still pending.
     */
    private final ArrayList<State> mVirtualAppliedStates = new ArrayList<State>();

    /**
     * Set of all the presenters that are currently active
     */
    private final SparseArray<AbstractViewStatePresenter> mPresenters =
            new SparseArray<AbstractViewStatePresenter>();

    /**
     * A set of states to add. These states haven't yet been added to the adapter or layout yet.
     */
    private final ArrayList<State> mStatesToAdd = new ArrayList<State>();

    /**
     * A set of states that haven't been removed yet. Any states in this list exist in the
     * presenters as well as exist in the adapter.
     */
    private final HashSet<State> mStatesToRemove = new HashSet<State>();

    /**
     * BadgeAdapter that anchors the presenters
     */
    private final WeakReference<AnchoringDelegate> mAnchoringDelegate;

    private final WeakReference<CONTAINER> mStateContainer;

    /**
     * Policy for tracking and supporting caching policy
     */
    private final PresenterCachePolicy mCachePolicy;

    /**
     * UI thread handler used to batch state updates and to process state invalidations.
     */
    private final StateHandler mUiHandler = new StateHandler();


    /**
     * Internal constructor.
     */
    public StateTransactionManager(CONTAINER stateContainer, AnchoringDelegate anchoringDelegate,
            PresenterCachePolicy cachePolicy)
    {
        mAnchoringDelegate = new WeakReference<AnchoringDelegate>(anchoringDelegate);
        mStateContainer = new WeakReference<CONTAINER>(stateContainer);
        mCachePolicy = cachePolicy;
    }

    /**
     * Applies a state object to the view. State updates must be made from the UI thread.
     * 
     * @param state
     *            The new state to apply.
     */
    public void applyState(State state)
    {

        if (state == null)
        {
            return;
        }

        // A state whose id is already applied is accepted only if it equals the tracked object; a
        // different object with the same id is rejected and nothing changes.
        boolean existingState = false;
        for (State s : mVirtualAppliedStates)
        {
            if (s.getStateId() == state.getStateId())
            {
                if (s.equals(state))
                {
                    existingState = true;
                    break;
                }
                else
                {
                    Log.e(LOG_TAG, "Tried to add a state that was already applied but "
                            + "from a different source object: " + state + ", had: " + s);
                    return;
                }
            }
        }

        // Re-applying a state that is pending removal cancels that removal, so the presenter keeps
        // it.
        mStatesToRemove.remove(state);

        if (!existingState)
        {
            mVirtualAppliedStates.add(state);
        }

        // If this state is not already in the StatesToAdd, let's add it.
        if (!mStatesToAdd.contains(state))
        {
            mStatesToAdd.add(state);
            triggerApplyStates();
        }
    }

    /**
     * Removes this state from the list of applied states. State updates must be made from the UI
     * thread.
     * 
     * @param state
     *            The state element to remove.
     */
    public void removeState(State state)
    {
        if (state == null)
        {
            return;
        }


        // Only a state already tracked can be removed; otherwise only a log entry is written.
        if (mVirtualAppliedStates.remove(state))
        {
            // success! It was in that virtual array!
            // At this point we migt have a state that hasn't been applied yet. So, let's not
            // apply this one now.
            mStatesToAdd.remove(state);

            // A presenter exists only once a flush has run for this id; if none exists the state
            // was never rendered, so dropping it from the pending adds is enough and no removal is
            // queued.
            if (mPresenters.get(state.getStateId()) != null)
            {
                // We're good, we know that state is being rendered at this punt.
                mStatesToRemove.add(state);
                triggerApplyStates();
            }
        }
        else
        {
            Log.i(LOG_TAG, "Tried to remove state that wasn't applied: " + state);
        }
    }

    /**
     * Clear all applied states.
     */
    public void clearStates()
    {
        // removeState shrinks the list each pass, so taking index 0 until empty visits every state
        // once.
        while (!mVirtualAppliedStates.isEmpty())
        {
            removeState(mVirtualAppliedStates.get(0));
        }
    }

    /**
     * Triggers the update of the states. However, should only be run on the UI thread.
     */
    private void triggerApplyStates()
    {
        // At most one UPDATE_MSG is queued at a time, so many applies and removes in one frame
        // collapse into a single flush.
        synchronized (mUiHandler)
        {
            if (!mUiHandler.hasMessages(UPDATE_MSG))
            {
                mUiHandler.sendEmptyMessage(UPDATE_MSG);
            }
        }
    }

    /**
     * Overrides any delay so that state updates happen immediately.
     */
    public void ensureStateTransactionsComplete()
    {
        // updateStates touches views and presenters, so it must run on the main looper just like
        // the handler.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            throw new IllegalStateException(
                    "ensureStateTransactionsComplete must be called from the UI thread");
        }
        synchronized (mUiHandler)
        {
            if (mUiHandler.hasMessages(UPDATE_MSG))
            {
                // Remove the message update immediately
                mUiHandler.removeMessages(UPDATE_MSG);
                updateStates();
            }
        }
    }

    /**
     * Returns the list of states that we track in this manager.
     */
    public List<State> getStates()
    {
        // This is the live list, not a copy; callers that modify it bypass the pending add and
        // remove bookkeeping.
        return mVirtualAppliedStates;
    }

    public SparseArray<AbstractViewStatePresenter> getPresenters(){
       return mPresenters;
    }
    
    /*
     * BEGIN - Logic for updating adapter, layout manager based on changes to the states.
     */

    /**
     * Applies the pending state removals and additions.
     */
    private void updateStates()
    {
        // With both queues empty nothing is flushed and the delegate sees no begin/end pair.
        if (!mStatesToAdd.isEmpty() || !mStatesToRemove.isEmpty())
        {
            AnchoringDelegate delegate = mAnchoringDelegate.get();
            StateContainer container = mStateContainer.get();
            // If either weak reference was cleared, the queues are kept as they are and nothing is
            // applied.
            if (delegate != null && container != null)
            {
                // Removals run before additions so a presenter emptied by a removal can be reused
                // or recycled before new states are anchored.
                delegate.beginUpdate(mStatesToRemove, mStatesToAdd);

                // Remove states that are no longer in the set of Applied States.
                for (State state : mStatesToRemove)
                {
                    processRemoveState(state);
                }

                // Add new states
                for (State state : mStatesToAdd)
                {
                    processApplyState(state);
                }
                // Finalize clears both queues, so it must stay after both loops and before
                // endUpdate.
                processsFinalizeUpdate();

                delegate.endUpdate();
            }
        }
    }


    // add / remove state and update presenters as appropriate.

    /**
     * Remove this state from the collection of applied states.
     * 
     * @param state
     *            The state to remove
     */
    private void processRemoveState(State state)
    {
        final int stateId = state.getStateId();
        // Assumes a presenter exists; removeState queues a removal only when one was present.
        AbstractViewStatePresenter statePresenter = mPresenters.get(stateId);
        statePresenter.removeState(state);
    }

    private void removeAndRecyclePresenter(AbstractViewStatePresenter statePresenter, int stateId)
    {
        // Remove it from the badge container
        AnchoringDelegate delegate = mAnchoringDelegate.get();
        if (delegate != null)
        {
            delegate.removePresenter(statePresenter);
        }

        // Send this to the recycle bin
        StateContainer stateContainer = mStateContainer.get();
        if (stateContainer != null)
        {
            stateContainer.getStatePresenterFactory().recyclePresenter(stateId, statePresenter);
        }

        // Associated ids share a presenter, so every association entry is dropped when it is
        // recycled.
        int[] associations = mCachePolicy.getStateAssociations(stateId);
        if (associations != null)
        {
            for (int association : associations)
            {
                mPresenters.remove(association);
            }
        }
    }

    /**
     * Adds the given newly applied state to its presenter.
     */
    private void processApplyState(State state)
    {
        // Assumes a non-null presenter; getStatePresenter returns null only if the container was
        // collected, which updateStates already checked.
        AbstractViewStatePresenter presenter = getStatePresenter(state);

        presenter.addState(state);
        // Gives the state the UI handler so it can post INVALIDATE_MSG for its own id.
        state.setHandler(mUiHandler);
    }

    /**
     * Gets the presenter for the given state, reusing an active presenter of an associated state
     * if there is one.
     * 
     * @param state
     *            The state to find the presenter for
     * @return A valid presenter or null if the state container is no longer available.
     */
    private AbstractViewStatePresenter getStatePresenter(State state)
    {
        int stateId = state.getStateId();
        AbstractViewStatePresenter statePresenter = mPresenters.get(stateId);

        int[] stateIds = mCachePolicy.getStateAssociations(stateId);

        // This is a group element and we know there are others we can render
        // with. So let's go look for it.
        if (statePresenter == null && stateIds != null)
        {
            for (int stateResId : stateIds)
            {
                if (stateResId != stateId)
                {
                    if ((statePresenter = mPresenters.get(stateResId)) != null)
                    {
                        break;
                    }
                }
            }
        }

        if (statePresenter == null)
        {
            CONTAINER container = mStateContainer.get();
            if (container == null)
            {
                return null;
            }
            else
            {
                StateContainer stateContainer = container;
                AbstractStatePresenterFactory stateFactory = stateContainer.getStatePresenterFactory();
                statePresenter =
                        stateFactory.getPresenter(stateContainer.getPresentationContext(), stateId);
                if (statePresenter == null)
                {
                    throw new IllegalStateException("Unable to locate presenter for state "
                            + state);
                }
            }
        }
        // Stores the presenter under this id even when it was borrowed from an associated id.
        mPresenters.put(stateId, statePresenter);
        return statePresenter;
    }

    /**
     * Invalidates all of the pending states based on the layout we set up.
     */
    protected void processsFinalizeUpdate()
    {
        CONTAINER container = mStateContainer.get();
        AnchoringDelegate delegate = mAnchoringDelegate.get();

        if (delegate != null && container != null)
        {
            // Let's unlink the Badge Presentation from the group.
            for (State state : mStatesToRemove)
            {
                final int stateId = state.getStateId();
                final AbstractViewStatePresenter statePresenter = mPresenters.get(stateId);
                if (statePresenter != null)
                {
                    // remove from the adapter. All the States that belong to this group are dormant
                    // and not updated anymore.
                    // This is the only place where we handle removing Badge Presentations. It means
                    // that have no smart position logic.
                    if (statePresenter.getStateCount() == 0)
                    {
                        removeAndRecyclePresenter(statePresenter, stateId);
                    }
                    if (!hasAppliedStateId(stateId))
                    {
                        mPresenters.remove(stateId);
                    }
                }
            }

            // Create badge elements for all the one in the badges map.
            for (State state : mVirtualAppliedStates)
            {
                final int stateId = state.getStateId();
                final AbstractViewStatePresenter statePresenter = mPresenters.get(stateId);
                // A presenter without a view is created here on first use, then anchored and
                // refreshed for every applied state on each flush.
                final View presentation = statePresenter.getStatePresentation();
                if (presentation == null)
                {
                    // We need to create a new view
                    statePresenter.create(container.getPresentationContext());
                }
                delegate.anchorPresenter(statePresenter);
                statePresenter.update(container.getPresentationContext());
            }

            mStatesToRemove.clear();
            mStatesToAdd.clear();
        }
    }

    /**
     * Returns true if an applied state uses the given id.
     */
    private boolean hasAppliedStateId(int stateId)
    {
        for (State s : mVirtualAppliedStates)
        {
            if (s.getStateId() == stateId)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list of states that are still to be added.
     */
    protected ArrayList<State> getStatesToAdd()
    {
        return mStatesToAdd;
    }

    /**
     * Returns the set of states that are scheduled to be removed.
     */
    protected HashSet<State> getStatesToRemove()
    {
        return mStatesToRemove;
    }


    /*
     * Handling messages coming from the States. Users of the States can request the States to
     * update their data. At that time, the StateHandler will call the update.
     */

    static final int INVALIDATE_MSG = 0;

    /**
     * Used both to coalesce flushes and as the guard in triggerApplyStates.
     */
    private final static int UPDATE_MSG = 1;

    class StateHandler extends Handler
    {

        /**
         * Constructs a new Handler for the UI thread.
         * 
         */
        public StateHandler()
        {
            // Bound to the main looper so flushes and invalidations run on the UI thread
            // regardless of where the manager was built.
            super(Looper.getMainLooper());
        }


        @Override
        public String getMessageName(Message message)
        {
            switch (message.what)
            {
                case INVALIDATE_MSG:
                    return "INVALIDATE_MSG";
                case UPDATE_MSG:
                    return "UPDATE_MSG";
            }
            return super.getMessageName(message);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {

            // INVALIDATE_MSG carries the state id as an Integer; messages without it are ignored.
            if (msg.what == INVALIDATE_MSG && msg.obj != null && msg.obj instanceof Integer)
            {
                // Update all of the based on state.
                Integer stateId = (Integer) msg.obj;

                // Trigger a state update
                final AbstractViewStatePresenter presenter = mPresenters.get(stateId);
                if (presenter != null)
                {
                    final CONTAINER stateContainer = mStateContainer.get();
                    if (stateContainer != null)
                    {
                        presenter.update(stateContainer.getPresentationContext());
                    }
                }
            }
            else if (msg.what == UPDATE_MSG)
            {
                updateStates();
            }

            super.handleMessage(msg);
        }
    }
}
