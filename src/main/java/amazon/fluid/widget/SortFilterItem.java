package amazon.fluid.widget;

/**
 * A sort choice: its title in the list of choices, and the text the popup's sort entry shows once
 * it is chosen (e.g. "Sort by: Name").
 */
public class SortFilterItem extends FilterItemPreloaded {
    private final CharSequence mSortByString;

    public SortFilterItem(CharSequence title, CharSequence sortByString) {
        super(title);
        mSortByString = sortByString;
    }

    public CharSequence getSortByString() {
        return mSortByString;
    }
}
