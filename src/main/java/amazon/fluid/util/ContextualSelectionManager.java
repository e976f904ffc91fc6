package amazon.fluid.util;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;

/**
 * ActionBar module specific version of {@link SelectionManager}.
 * <p/>
 * Items can only be selected while an action mode is active. The action mode is
 * started with one of the startActionMode methods using the registered
 * {@link SelectionActionModeCallback}, and ending it clears all selections.
 */
public class ContextualSelectionManager extends SelectionManager {

    /**
     * At most one of the two modes is expected to be set; both null means not in action mode.
     */
    private ActionMode mActionMode;
    private SelectionActionModeCallback mActionModeCallback;
    private android.support.v7.view.ActionMode mSupportMode;

    /**
     * Constructor for {@link ContextualSelectionManager}.
     * @param adapter the adapter using this class
     * @param callback the callback handling the action mode
     */
    public ContextualSelectionManager(RecyclerView.Adapter adapter, SelectionActionModeCallback callback) {
        super(adapter);
        // The callback must be non-null: the setter dereferences it, so a null callback throws
        // here.
        setSelectionActionModeCallback(callback);
    }

    @Override
    public void setItemSelected(int position, boolean selected) {
        // Only allow setting items to selected if we are currently in action mode.
        if (isInActionMode()) {
            super.setItemSelected(position, selected);
        }
    }

    /**
     * Sets callbacks to handle the ActionBar.
     * @param callback the callback to register.
     */
    public void setSelectionActionModeCallback(
            SelectionActionModeCallback callback) {
        mActionModeCallback = callback;
        // Links the callback back to this manager so it can act on the selections.
        mActionModeCallback.setMultiSelector(this);
    }

    /**
     * Tells whether action mode is currently started.
     * @return whether action mode is currently started or not
     */
    public boolean isInActionMode() {
        return  mSupportMode != null || mActionMode != null;
    }

    /**
     * Starts the app specific action mode.
     * @param activityHostingView the view used to start action mode
     */
    public void startActionMode(View activityHostingView) {
        verifyStartActionModeValid();
        // If the view does not start an action mode, null is stored and the manager stays out of
        // action mode.
        mActionMode = activityHostingView.startActionMode(mActionModeCallback);
    }

    public void startActionMode(Activity activity) {
        verifyStartActionModeValid();
        // AppCompatActivity gets the support action mode, kept in mSupportMode; any other activity
        // gets the platform mode.
        if (activity instanceof AppCompatActivity) {
            mSupportMode = ((AppCompatActivity)activity).startSupportActionMode(mActionModeCallback);
        } else {
            mActionMode = activity.startActionMode(mActionModeCallback);
        }
    }

    private void verifyStartActionModeValid() {
        if (mActionModeCallback == null) {
            throw new IllegalStateException("To start an ActionMode, you must set a callback "
                    + "using the setSelectionActionModeCallback method.");
        }
    }

    /**
     * End the action mode and clear/unselect any currently selected items.
     */
    public void endActionMode() {
        // Both modes are finished if present; the internal reset below runs even when neither was
        // active.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        if (mSupportMode != null) {
            mSupportMode.finish();
        }

        endActionModeInternal();
    }

    /**
     * Package-private: only stores the mode, without touching selections.
     */
    void startActionModeInternal(android.support.v7.view.ActionMode mode) {
        mSupportMode = mode;
    }

    void startActionModeInternal(ActionMode mode) {
        mActionMode = mode;
    }


    void endActionModeInternal() {
        // Selections are cleared while the mode fields are still set, so any setItemSelected calls
        // made during clearing still pass the action-mode check.
        clearSelections();
        mActionMode = null;
        mSupportMode = null;
    }
}
