package amazon.fluid.widget;

import java.util.Stack;

/**
 * Hears that a leaf of a {@link FilterSortPopup} was chosen.
 */
public interface FilterItemSelectedListener {
    /** @param fullFilterStack the path to the leaf, root first; the leaf is on top */
    void onLeafItemSelected(Stack<FilterItem> fullFilterStack);
}
