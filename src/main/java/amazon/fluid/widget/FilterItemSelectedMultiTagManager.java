package amazon.fluid.widget;

import java.util.Stack;

/**
 * The menu's default leaf handling: a chosen leaf goes into the popup's tag cloud, or out of it
 * when it is there already, so that several filters can be on at once.
 */
public class FilterItemSelectedMultiTagManager implements FilterItemSelectedListener {
    private final FilterSortPopup mPopup;

    public FilterItemSelectedMultiTagManager(FilterSortPopup popup) {
        mPopup = popup;
    }

    @Override
    public void onLeafItemSelected(Stack<FilterItem> fullFilterStack) {
        if (fullFilterStack.isEmpty()) {
            return;
        }
        FilterItem leaf = fullFilterStack.peek();
        if (mPopup.containsTagCloudItem(leaf)) {
            mPopup.removeTagCloudItem(leaf);
        } else {
            mPopup.addTagCloudItem(leaf);
        }
    }
}
