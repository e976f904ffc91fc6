/*
 * Checks that ContextualSelectionManager ignores selection calls until an action mode is started
 * on the example activity. It records selections while the mode is on and empties them when the
 * mode ends. The adapter is a stub reporting five positions, and the selection callback's action
 * always reports success.
 */
package amazon.fluid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ContextualSelectionManagerTest {

    @Test
    public void selectionWorksOnlyInActionMode() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        // The stub is never attached to a RecyclerView; it only serves as the five-item source the
        // manager is built on, so its null view holder is never used.
        RecyclerView.Adapter adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        };
        SelectionActionModeCallback callback = new SelectionActionModeCallback(R.menu.f_example_selection, "Select") {
            @Override
            public boolean executeActionForSelectedItems(Integer[] positions, int actionId) {
                return true;
            }
        };
        ContextualSelectionManager selection = new ContextualSelectionManager(adapter, callback);
        selection.setItemSelected(1, true);
        // Selecting before startActionMode is dropped rather than remembered for later.
        assertFalse(selection.isItemSelected(1));

        selection.startActionMode(activity);
        assertTrue(selection.isInActionMode());
        selection.setItemSelected(1, true);
        selection.setItemSelected(3, true);
        // Positions come back as 3 then 1, the reverse of the order they were selected, not sorted
        // ascending.
        assertArrayEquals(new Integer[] {3, 1}, selection.getSelectedPositions());

        selection.endActionMode();
        assertFalse(selection.isInActionMode());
        // Ending the mode leaves an empty array, not null.
        assertEquals(0, selection.getSelectedPositions().length);
    }
}
