package amazon.fluid.widget;

import java.util.ArrayList;
import java.util.Set;

/**
 * Places the presentations of a {@link StateTransactionManager}'s presenters: each flush of state
 * changes is bracketed by {@link #beginUpdate} and {@link #endUpdate}.
 */
interface AnchoringDelegate {
    void beginUpdate(Set<State> toRemove, ArrayList<State> toApply);

    void endUpdate();

    /** Puts the presenter's view where its anchor point says. */
    void anchorPresenter(AbstractViewStatePresenter presenter);

    void removePresenter(AbstractViewStatePresenter presenter);
}
