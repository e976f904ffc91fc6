package amazon.fluid.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder that looks up a nested cover state container inside the item (specified by its id)
 * and makes that container focusable instead of the root view.
 */
public class SelectableViewHolderWithCoverStateContainer extends RecyclerView.ViewHolder {

    public SelectableViewHolderWithCoverStateContainer(View itemView, int coverStateContainerId) {
        super(itemView);

        CoverStateContainer coverStateContainer = (CoverStateContainer) itemView.findViewById(coverStateContainerId);
        // A missing container id is ignored, and the item stays non-focusable.
        if (coverStateContainer != null) {
            coverStateContainer.setFocusable(true);
        }
    }
}
