/*
 * Implements both the framework and the support-library ActionMode callbacks with matching bodies,
 * so one subclass can drive either kind of contextual action mode. Creating a mode hides the
 * optional toolbar, inflates the menu and sets the title. Preparing it hands the mode to the
 * ContextualSelectionManager. A menu click passes the manager's selected positions and the item ID
 * to the subclass. Destroying the mode restores the toolbar and tells the manager the mode ended.
 */
package amazon.fluid.util;

import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public abstract class SelectionActionModeCallback implements ActionMode.Callback, android.view.ActionMode.Callback {

    private final int mModeMenuId;
    private final Toolbar mToolbar;
    /**
     * Set only through setMultiSelector. It must be set before the mode is prepared, because the
     * prepare, click and destroy callbacks use it without a null check.
     */
    private ContextualSelectionManager mSelectionManager;

    private final String mModeTitle;

    public SelectionActionModeCallback(int menuId, String title) {
        this(menuId, title, null);
    }

    public SelectionActionModeCallback(int menuId, String title, Toolbar toolbar) {
        mModeMenuId = menuId;
        mModeTitle = title;
        mToolbar = toolbar;
    }

    void setMultiSelector(ContextualSelectionManager cs) {
        mSelectionManager = cs;
    }

    //
    // Used for native ActionMode
    //

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
        if (mToolbar != null) {
            // INVISIBLE rather than GONE keeps the toolbar's space in the layout while the mode is
            // active.
            mToolbar.setVisibility(View.INVISIBLE);
        }
        mode.getMenuInflater().inflate(mModeMenuId, menu);
        mode.setTitle(mModeTitle);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        // Called on every prepare, not only the first, so the manager may receive the same mode
        // more than once.
        mSelectionManager.startActionModeInternal(mode);
        // Returning false tells the framework that this call did not change the menu.
        return false;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
        // The subclass's result is returned unchanged as the callback's result, so
        // executeActionForSelectedItems decides what the click reports.
        return executeActionForSelectedItems(mSelectionManager.getSelectedPositions(), item.getItemId());
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
        // Runs after the toolbar is restored, so the manager sees the mode ending with the toolbar
        // already visible.
        mSelectionManager.endActionModeInternal();
    }

    //
    // Used for Backported ActionMode
    //

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.INVISIBLE);
        }
        mode.getMenuInflater().inflate(mModeMenuId, menu);
        mode.setTitle(mModeTitle);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Mirrors the framework variant above; both paths must stay in step when either one
        // changes.
        mSelectionManager.startActionModeInternal(mode);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return executeActionForSelectedItems(mSelectionManager.getSelectedPositions(), item.getItemId());
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
        mSelectionManager.endActionModeInternal();
    }

    /**
     * Implement to make action from menu specified by ID.
     *
     * @param selectedPositions Currently selected positions.
     * @param actionId the ID of the selected action
     * @return True to exit actionMode after completing action.
     */
    public abstract boolean executeActionForSelectedItems(Integer[] selectedPositions, int actionId);
}
