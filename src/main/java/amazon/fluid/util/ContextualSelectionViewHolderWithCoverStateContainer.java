package amazon.fluid.util;

import amazon.fluid.widget.CoverStateContainer;
import amazon.fluid.widget.SelectableViewHolderWithCoverStateContainer;

import android.app.Activity;
import android.view.View;

/**
 * AbstractViewHolder implementation specific to the ActionBar module.
 * <p/>
 * A long press on the cover state container starts contextual action mode if it
 * is not already started and toggles the selection of the item. A click toggles
 * the selection of the item.
 */
public abstract class ContextualSelectionViewHolderWithCoverStateContainer extends SelectableViewHolderWithCoverStateContainer implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The constructor for ContextualSelectionViewHolderWithCoverStateContainer.
     * @param itemView the view to wrap
     * @param coverStateContainerRef the id of the cover state container inside the view
     */
    public ContextualSelectionViewHolderWithCoverStateContainer(View itemView, int coverStateContainerRef) {
        super(itemView, coverStateContainerRef);
        // Only the cover state container gets listeners; if the id is not found, neither click nor
        // long press is handled for this item.
        CoverStateContainer csi = (CoverStateContainer) itemView.findViewById(coverStateContainerRef);
        if (csi != null) {
            csi.setOnClickListener(this);
            csi.setOnLongClickListener(this);
        }
    }

    /**
     * An accessor for a ContextualSelectionManager object.
     * @return the selection manager to use
     */
    public abstract ContextualSelectionManager getSelectionManager();

    /**
     * An accessor for the current activity.
     * @return the current activity
     */
    public abstract Activity getActivity();

    @Override
    public boolean onLongClick(View v) {
        ContextualSelectionManager manager = getSelectionManager();
        Activity activity = getActivity();
        // If either accessor returns null, the long press does nothing but is still consumed.
        if (manager != null && activity != null) {
            // Action mode must be started before the toggle, because setItemSelected ignores
            // changes outside action mode.
            if (!manager.isInActionMode()) {
                manager.startActionMode(activity);
            }
            onClick(v);
        }
        // Always true so the long press is consumed and not also delivered as a click.
        return true;
    }

    @Override
    public void onClick(View v) {
        updateSelection();
    }

    private void updateSelection() {
        SelectionManager manager = getSelectionManager();
        if (manager != null) {
            // Toggles the selection at the holder's current position.
            manager.setItemSelected(getPosition(), !manager.isItemSelected(getPosition()));
        }
    }
}
