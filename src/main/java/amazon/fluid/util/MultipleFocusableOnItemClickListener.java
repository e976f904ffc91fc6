package amazon.fluid.util;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Brokers ListView onClick events to contained views, by deferring to the
 * children of the selected row when a meaningful UI is achievable.
 *
 * In particular, this is helps with :child:focusDescendants behaviors, e.g.
 * radio groups.
 * <br /><br />
 *
 * Instructions for use:
 *
 * Set a MultipleFocusableOnItemClickListener using ListView#setOnItemClickListener().
 * Provide an AdapterView.OnItemClickListener as constructor argument to this object.
 * <br /><br />
 *
 * The issue with multi-focusable rows:
 *
 * ListView takes focus in touch mode, and refuses to give the focus to any child.
 * Because “:child:focusDescendants” causes the ListView to relinquish focus to any of its
 * children, the focus goes to the first radio button. So, if this button is checked,
 * ListView will light up (appear to be selected).
 * That means, if a user clicked on a row whose first RadioButton is unchecked, they will see
 * the the row high light correctly, but not its RadioButton child. In fact, if any child but the
 * first is clicked, the user will see no update in the UI. Even though the event handled properly
 * by the child, these view:selector updates normally happen as a response to the parent performing
 * the click.
 * <br /><br />
 *
 * The solution, based on experimentation:
 *
 * onItemClick should explicitly call onClick on the View that was pressed.
 */
public class MultipleFocusableOnItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Tag for the log written when there is no wrapped listener.
     */
    private static final String LOG_TAG = MultipleFocusableOnItemClickListener.class.getName();

    private final AdapterView.OnItemClickListener mWrappedItemClickListener;

    private String mRowDescription;

    /**
     * Creates an instance that will not pass the click along to anything.
     */
    public MultipleFocusableOnItemClickListener() {
        mWrappedItemClickListener = null;
    }

    /**
     * @param onItemClickListener
     *            {@link AdapterView.OnItemClickListener} instance which will be notified of
     *            click events that need to be handled.
     */
    public MultipleFocusableOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this(onItemClickListener, null);
    }

    /**
     * @param onItemClickListener
     *            {@link AdapterView.OnItemClickListener} instance which will be notified of
     *            click events that need to be handled.
     */
    public MultipleFocusableOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener, String rowDescription) {
        // A null listener is allowed here as well; doClick logs instead of throwing.
        mWrappedItemClickListener = onItemClickListener;
        mRowDescription = rowDescription;
    }

    public void setRowDescription(String rowDescription) {
        mRowDescription = rowDescription;
    }

    public String getRowDescription() {
        return mRowDescription;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View rowView, final int position, final long id) {
        // Only a second activation of the row that is already selected triggers the disambiguation
        // dialog; the first activation just selects the row.
        if (parent.getSelectedItemPosition() == position) {
            // When an item is already selected and chosen a second time, there is ambiguity as to what should
            // be activated. Defer to a common handling for both listview and recyclerview that
            // attempts to perform the intended click.
            MultipleFocusableOnClickListener.handleClick(rowView, mRowDescription, new MultipleFocusableOnClickListener.ClickCallback() {
                @Override
                public void performClickOnOriginalView(View originalView) {
                    doClick(parent, originalView, position, id);
                }
            });
        } else {
            // In all other cases, simply invoke the provided click callback
            doClick(parent, rowView, position, id);
        }
    }

    /**
     * Single point where a missing listener is tolerated and logged.
     */
    private void doClick(AdapterView<?> parent, final View rowView, final int position, final long id) {
        if (mWrappedItemClickListener == null) {
            Log.e(LOG_TAG, "No click listener to handle event position: " + position +
                    ", id: " + id + ", view: " + rowView);
        } else {
            mWrappedItemClickListener.onItemClick(parent, rowView, position, id);
        }
    }
}
