package amazon.fluid.widget;

import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Gives the items of the next level of a {@link FilterSortPopup} for the path of items chosen so
 * far. An empty list makes the last chosen item a leaf (it is selected); null defers the level,
 * which is loaded later (the popup shows it is loading until
 * {@link FilterSortPopup#applyDeferredMenuAction()} or the like replays the step).
 * <p>
 * By default the root level is empty and a {@link FilterItemPreloaded} gives its children.
 */
public class FilterItemCreator {

    /**
     * @param filterStack the items chosen so far, root first; read-only
     * @return the next level's items, empty for a leaf, or null to defer
     */
    public List onNavigation(Stack<FilterItem> filterStack) {
        if (!filterStack.isEmpty() && filterStack.peek() instanceof FilterItemPreloaded) {
            return ((FilterItemPreloaded) filterStack.peek()).getChildren();
        }
        return Collections.emptyList();
    }
}
