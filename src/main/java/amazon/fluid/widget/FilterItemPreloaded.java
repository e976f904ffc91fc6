package amazon.fluid.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter item whose next level is known up front: its children (none: it is a leaf).
 */
public class FilterItemPreloaded extends FilterItem {
    private final List<FilterItem> mChildren = new ArrayList<FilterItem>();

    public FilterItemPreloaded(CharSequence title) {
        super(title);
    }

    public List<FilterItem> getChildren() {
        return mChildren;
    }

    public FilterItemPreloaded addChild(FilterItem child) {
        mChildren.add(child);
        return this;
    }
}
