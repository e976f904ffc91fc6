package amazon.fluid.widget;

/**
 * An entry of a {@link FilterSortPopup} level: a title, and whether picking it as a leaf takes the
 * popup back to its root level.
 */
public class FilterItem {
    private CharSequence mTitle;
    private boolean mAutoResetToRootIfLeaf;

    public FilterItem(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public boolean getAutoResetToRootIfLeaf() {
        return mAutoResetToRootIfLeaf;
    }

    public void setAutoResetToRootIfLeaf(boolean autoResetToRootIfLeaf) {
        mAutoResetToRootIfLeaf = autoResetToRootIfLeaf;
    }

    @Override
    public String toString() {
        return String.valueOf(mTitle);
    }
}
