package amazon.fluid.widget;

import amazon.fluid.util.UnmodifiableStack;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Manages the data used in the {@link amazon.fluid.widget.FilterSortPopup}
 */
class FilterNavigationManager {
    /**
     * Negative values so they never collide with an adapter position, which navigateForward stores
     * in mLastAction as well.
     */
    final static int LAST_ACTION_BACK = -1;
    final static int LAST_ACTION_ROOT = -2;
    final static int LAST_ACTION_NONE = -3;
    private final static int UNKNOWN_POSITION = -1;
    private static final String LOG_TAG = FilterNavigationManager.class.getName();

    /**
     * Used to cancel pending model changes if a child creator or the {@link #mFilterItemCreator}
     * defers the navigation api call. In deferred calls, {@link #performNavigation()} will always
     * result in {@link amazon.fluid.widget.FilterNavigationManager.NavigationResult#DEFERRED}.
     */
    private boolean mIsLastActionDeferred;
    /**
     * The stack that must be pushed back onto {@link #mCurrentStack} if the {@link
     * #mLastAction} was {@link #LAST_ACTION_ROOT} and a deferral occurred.
     */
    private Stack<FilterItem> mPreviousStack;
    private Stack<FilterItem> mCurrentStack = new Stack<FilterItem>();

    private Collection<FilterItem> mSelectedItemsCollection = Collections.emptySet();

    /**
     * One of {@link #LAST_ACTION_BACK}, {@link #LAST_ACTION_ROOT}, or the position previously
     * passed to {@link #navigateForward(int)}, or {@link #LAST_ACTION_NONE} if a release
     * has occurred.
     */
    private int mLastAction = LAST_ACTION_NONE;
    /**
     * Set on a deferral and used to reverse the changes caused by {@link #navigateBack()}.
     */
    private FilterItem mPoppedItem;
    /**
     * The nextItems found after the latest stack update. This variable is nullified whenever
     * {@link #clearLastActionData} is invoked.
     */
    private List<FilterItem> mNextItems;
    /**
     * Wraps the adapter supplied through {@link #setAdapter(FilterItemAdapter)}.
     */
    private FilterItemRecyclerArrayAdapter<FilterItem> mRawAdapter;
    private FilterItemCreator mFilterItemCreator;
    private FilterItemSelectedListener mFilterItemSelectedListener;
    private FilterSortPopup.UpdateUiCallback mUpdateUiCallback;
    private final RecyclerArrayAdapter.OnItemClickListener<FilterItem> mItemClickListener =
            new RecyclerArrayAdapter.OnItemClickListener<FilterItem>() {
                @Override
                public void onItemClick(int position, FilterItem item, View view) {
                    navigateForward(position);
                }
            };

    /**
     * Create a new {@link amazon.fluid.widget.FilterNavigationManager}.
     */
    public FilterNavigationManager() {
        // Set the adapter to a dummy to prevent a null pointer exception.
        setAdapter(new FilterItemAdapter());
    }

    void setUpdateUiCallback(FilterSortPopup.UpdateUiCallback updateUiCallback) {
        mUpdateUiCallback = updateUiCallback;
    }

    /**
     * This method must be called whenever a stack update occurs, and ensures that the {@link
     * #mNextItems} list is up-to-date. Additionally, note that when
     * {@link FilterItemCreator#onNavigation(amazon.fluid.util.UnmodifiableStack)} returns null,
     * we must revert the last stack modification made by backwards stepping, root navigation, or
     * a sub-menu selection.
     *
     * @return {@link amazon.fluid.widget.FilterNavigationManager.NavigationResult#DEFERRED} if
     * {@link FilterItemCreator#onNavigation(amazon.fluid.util.UnmodifiableStack)} returned null,
     * {@link amazon.fluid.widget.FilterNavigationManager.NavigationResult#LEAF} if {@link #mNextItems}
     * was empty, and {@link amazon.fluid.widget.FilterNavigationManager.NavigationResult#SUBMENU}
     * if otherwise.
     */
    private NavigationResult performNavigation() {
        if (mFilterItemCreator == null) {
            Log.e(LOG_TAG, "Creator was not set while trying to get next list of items");
            mNextItems = Collections.emptyList();
        } else {
            // Returns null when the creator defers providing the next items.
            mNextItems = mFilterItemCreator.onNavigation(UnmodifiableStack.createUnmodifiableStack
                    (mCurrentStack));
        }
        NavigationResult result;
        // A null list from the creator means deferral; an empty list means the pushed item is a
        // leaf.
        if (mNextItems == null) {
            result = NavigationResult.DEFERRED;
        } else if (mNextItems != null && mNextItems.isEmpty()) {
            result = NavigationResult.LEAF;
        } else {
            result = NavigationResult.SUBMENU;
        }
        // The UI update is posted for every result, including a deferral, so pending state can be
        // shown.
        if (mUpdateUiCallback != null) {
            mUpdateUiCallback.postUpdateUi();
        }
        return result;
    }

    public int getLastAction() {
        return mLastAction;
    }

    /**
     * Returns true if either the adapter has data in it or {@link #mNextItems} is not null.
     *
     * @return true if either the adapter has data in it or {@link #mNextItems} is not null.
     */
    public boolean hasData() {
        // A non-null mNextItems counts as data even when it is empty, because it means a
        // navigation is waiting for updateAdapter.
        return (mRawAdapter != null && mRawAdapter.getItemCount() != 0) || mNextItems != null;
    }

    public void applyDeferredAction() {
        if (mIsLastActionDeferred) {
            // Copied and cleared first because each navigate method returns early unless
            // mLastAction is LAST_ACTION_NONE.
            int deferredAction = mLastAction;
            mLastAction = LAST_ACTION_NONE;
            mIsLastActionDeferred = false;
            switch (deferredAction) {
                case LAST_ACTION_BACK:
                    navigateBack();
                    break;
                case LAST_ACTION_ROOT:
                    navigateRoot();
                    break;
                case LAST_ACTION_NONE:
                    Log.w(LOG_TAG, "Deferred FilterSortPopup navigation detected, but no action was" +
                            " requested.");
                    break;
                // Any non-negative value is the adapter position of a deferred forward navigation,
                // replayed here.
                default:
                    navigateForward(deferredAction);
            }
        }
    }

    private void invokeSelected(int position) {
        boolean gotoRoot = false;
        if (mFilterItemSelectedListener != null) {
            // Read before the listener runs, since the listener receives the live stack and could
            // change it.
            if (!mCurrentStack.isEmpty() && mCurrentStack.peek().getAutoResetToRootIfLeaf()) {
                gotoRoot = true;
            }
            mFilterItemSelectedListener.onLeafItemSelected(mCurrentStack);
        }
        // A leaf is never kept on the stack: the pushed item is popped and mLastAction returns to
        // NONE, which also lets navigateRoot below proceed.
        revertLastUpdate(false);
        if (gotoRoot && !mCurrentStack.isEmpty()) {
            navigateRoot();
        } else if (mRawAdapter != null){
            // The single row is refreshed only when the position is known; otherwise the whole
            // list is refreshed.
            if (position != UNKNOWN_POSITION) {
                mRawAdapter.notifyItemChanged(position);
            } else {
                mRawAdapter.notifyDataSetChanged();
            }
        }
    }

    public FilterItemCreator getFilterItemCreator() {
        return mFilterItemCreator;
    }

    /**
     * @return True if there is a last action that was deferred.
     */
    public boolean hasDeferredAction() {
        // Both checks are needed because clearLastActionData resets the flag and the action
        // together, while a deferral sets both.
        return mLastAction != LAST_ACTION_NONE && mIsLastActionDeferred;
    }

    public void cancelLoad() {
        if (hasDeferredAction()) {
            if (mUpdateUiCallback != null) {
                mUpdateUiCallback.postUpdateUi();
            }
            // The stack was already restored when the deferral happened, so clearing the pending
            // action is enough to cancel.
            clearLastActionData();
        }
    }

    public void setFilterItemCreator(FilterItemCreator filterItemCreator) {
        if (mFilterItemCreator != filterItemCreator) {
            // Old items are dropped first so no rows from the previous creator stay visible while
            // the new root loads.
            mRawAdapter.clear();
            mFilterItemCreator = filterItemCreator;
            // Without this reset, a pending action would make navigateRoot return without doing
            // anything.
            if (hasDeferredAction()) {
                // The stack was already restored when the deferral happened.
                clearLastActionData(); // Discards any pending action.
            } else {
                revertLastUpdate(false); // Discards any pending action.
            }
            navigateRoot();
        }
    }

    public void setSelectedItemsCollection(Collection<FilterItem> selectedItemsCollection) {
        if (selectedItemsCollection == null) {
            mSelectedItemsCollection = Collections.emptySet();
        } else {
            mSelectedItemsCollection = selectedItemsCollection;
        }
    }

    public Collection<FilterItem> getSelectedItemsCollection() {
        return mSelectedItemsCollection;
    }

    /**
     * Recreates the {@link #mRawAdapter} from the given {@link
     * FilterItemAdapter}.
     *
     * @param adapter - the FilterItemAdapter to be wrapped by {@link #mRawAdapter}.
     */
    public void setAdapter(FilterItemAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter cannot be null");
        }
        // Each call builds a new wrapper, so any RecyclerView holding the previous raw adapter
        // must be given getRawAdapter() again.
        mRawAdapter = new FilterItemRecyclerArrayAdapter<FilterItem>(adapter);
        mRawAdapter.setOnItemClickListener(mItemClickListener);
    }

    public void clearAdapterData() {
        mRawAdapter.clear();
    }


    public FilterItemAdapter getAdapter() {
        return mRawAdapter.mInternalAdapter;
    }

    public RecyclerView.Adapter getRawAdapter() {
        return mRawAdapter;
    }

    /**
     * Moves the items found by the last navigation into the adapter, unless that navigation was
     * deferred.
     */
    public void updateAdapter() {
        // A deferred action has no items yet, so the adapter keeps its current contents until the
        // action is applied.
        if (mLastAction == LAST_ACTION_NONE || mIsLastActionDeferred) {
            return;
        }
        if (mRawAdapter != null) {
            mRawAdapter.clear();
            // mNextItems is non-null here because only a non-deferred navigation leaves
            // mLastAction set, and it sets the list.
            mRawAdapter.addAll(mNextItems);
        }
        clearLastActionData();
    }

    /**
     * Undoes the latest update to {@link #mCurrentStack}.
     *
     * @param deferredAction - true if this reverting occurred due to a deferred action.
     */
    void revertLastUpdate(boolean deferredAction) {
        switch (mLastAction) {
            case LAST_ACTION_NONE:
                return;
            case LAST_ACTION_BACK:
                mCurrentStack.add(mPoppedItem);
                break;
            case LAST_ACTION_ROOT:
                // Restores the stack object saved by navigateRoot; mPreviousStack is cleared right
                // after, so this happens only once per action.
                mCurrentStack = mPreviousStack;
                break;
            default:
                // A forward action pushed exactly one item, so one pop undoes it.
                if (!mCurrentStack.isEmpty()) {
                    mCurrentStack.pop();
                } else {
                    Log.w(LOG_TAG, "Tried to revert navigateForward action, but stack was empty.");
                }
        }
        int storedLastAction = mLastAction;
        clearLastActionData();
        // mLastAction and the deferred flag are put back so applyDeferredAction can replay the
        // same step later.
        if (deferredAction) {
            mLastAction = storedLastAction;
            mIsLastActionDeferred = true;
        }
    }

    void clearLastActionData() {
        mLastAction = LAST_ACTION_NONE;
        mIsLastActionDeferred = false;
        mPreviousStack = null;
        mPoppedItem = null;
        mNextItems = null;
    }

    /**
     * Go one level back if {@link #mLastAction} is {@link #LAST_ACTION_NONE} and
     * {@link #mCurrentStack} is not empty. Will call {@link #performNavigation()}
     * and revert last update if deferral occurs.
     *
     * @return Whether the "back pressed" was handled.
     */
    boolean navigateBack() {
        // Only one action may be pending; a deferred or unapplied action blocks new navigation
        // until it is applied, cancelled or reverted.
        if (mLastAction != LAST_ACTION_NONE || mCurrentStack.isEmpty()) {
            return false;
        }
        mLastAction = LAST_ACTION_BACK;
        mPoppedItem = mCurrentStack.pop();
        NavigationResult result = performNavigation();
        if (result == NavigationResult.DEFERRED) {
            // "Reject" the update since the choice was deferred.
            revertLastUpdate(true);
        }
        return true;
    }

    /**
     * Go to the root level if {@link #mLastAction} is {@link #LAST_ACTION_NONE}. Will call
     * {@link #performNavigation()} and revert last update if deferral occurs.
     */
    void navigateRoot() {
        if (mLastAction != LAST_ACTION_NONE) {
            return;
        }
        // The old stack is kept rather than copied so a deferral can restore it unchanged.
        mPreviousStack = mCurrentStack;
        mCurrentStack = new Stack<FilterItem>();
        mLastAction = LAST_ACTION_ROOT;
        NavigationResult result = performNavigation();
        if (result == NavigationResult.DEFERRED) {
            // "Reject" the update since the choice was deferred.
            revertLastUpdate(true);
        }
    }

    /**
     * Stack navigation logic. Will update current selection model based on result. Will call
     * {@link #performNavigation()} and revert last update if navigation or selection occurs.
     *
     * @param position - the position of the selected item
     */
    void navigateForward(int position) {
        // Clicks that arrive while an earlier navigation is still unapplied or deferred are
        // ignored.
        if (mLastAction != LAST_ACTION_NONE) {
            return;
        }
        mCurrentStack.push(mRawAdapter.getItem(position));
        // The position itself is the action code so that applyDeferredAction can replay the same
        // click.
        mLastAction = position;
        NavigationResult navigationResult = performNavigation();

        // If the navigation was deferred, then "reject" the modification to the stack.
        if (navigationResult == NavigationResult.DEFERRED) {
            revertLastUpdate(true);
        } else if (navigationResult == NavigationResult.LEAF) {
            invokeSelected(position);
        }
    }

    public Stack<FilterItem> getCurrentStack() {
        return mCurrentStack;
    }

    public FilterItemSelectedListener getFilterItemSelectedListener() {
        return mFilterItemSelectedListener;
    }

    /**
     * Listener to trigger when the leaf is selected.
     */
    public void setFilterItemSelectedListener(FilterItemSelectedListener filterItemSelectedListener) {
        this.mFilterItemSelectedListener = filterItemSelectedListener;
    }

    private static enum NavigationResult {
        SUBMENU,
        LEAF,
        DEFERRED
    }

    /**
     * Wrapper class between {@link RecyclerArrayAdapter} and {@link amazon.fluid.widget.FilterItemAdapter}.
     * <p/>
     * Only used so that {@link android.support.v7.widget.RecyclerView.Adapter#notifyDataSetChanged()}, ... ,
     * {@link android.support.v7.widget.RecyclerView.Adapter#notifyItemRemoved(int)} do not need to be
     * exposed.
     *
     * @param <FI> FilterItem that must have a registered {@link amazon.fluid.widget.ViewTypeCreator}
     *             in the {@code mInternalAdapter}.
     */
    final class FilterItemRecyclerArrayAdapter<FI extends FilterItem> extends RecyclerArrayAdapter<FI,
            RecyclerView.ViewHolder> {

        private final FilterItemAdapter<FI> mInternalAdapter;

        private FilterItemRecyclerArrayAdapter(FilterItemAdapter<FI> customAdapter) {
            mInternalAdapter = customAdapter;
        }

        @Override
        public int getItemViewType(int position) {
            FI filterItem = getItem(position);
            return mInternalAdapter.getViewType(filterItem);
        }

        @Override
        public void onBindViewHolder(FI filterItem, RecyclerView.ViewHolder viewHolder, int position) {
            // The current selection is passed at bind time, so later changes show up once the rows
            // are rebound.
            mInternalAdapter.onBindViewHolder(filterItem, viewHolder, mSelectedItemsCollection);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolderObject(ViewGroup parent, int viewType) {
            return mInternalAdapter.onCreateViewHolderObject(parent, viewType);
        }
    }
}
