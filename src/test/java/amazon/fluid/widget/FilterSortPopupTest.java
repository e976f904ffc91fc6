/*
 * Tests FilterSortPopup's filter menu and sort list on the example activity, with animations off
 * and the main looper idled after each click so the popup's posted updates complete. The menu
 * creator supplies the levels: the root holds a preloaded Rooms item and a Type item, Type yields
 * null until mTypesLoaded is set, and every other level goes to the base creator. One test walks
 * down and back through levels, picks a leaf into the tag cloud, waits on the deferred level,
 * deletes the tag and backs out until the popup closes. The other picks a sort entry and checks
 * that the popup and listener both report it.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
public class FilterSortPopupTest {
    private final Activity mActivity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
    /**
     * Rooms carries its two children from the start; opening it lists them through the base
     * creator's handling.
     */
    private final FilterItemPreloaded mRooms = new FilterItemPreloaded("Rooms")
            .addChild(new FilterItem("Kitchen")).addChild(new FilterItem("Hall"));
    private final FilterItem mType = new FilterItem("Type");
    /**
     * This stays false until the test flips it, so the first attempt to open Type finds nothing to
     * show.
     */
    private boolean mTypesLoaded;

    private final FilterItemCreator mCreator = new FilterItemCreator() {
        @Override
        public List onNavigation(Stack<FilterItem> filterStack) {
            // The stack holds the items navigated into: empty is the root, and peek is the item
            // being opened.
            if (filterStack.isEmpty()) {
                return Arrays.asList(mRooms, mType);
            }
            if (filterStack.peek() == mType) {
                // the types come later, from a load
                return mTypesLoaded ? Arrays.asList(new FilterItem("Lights"), new FilterItem("Locks")) : null;
            }
            // Any other item, such as Rooms, is left to the base creator.
            return super.onNavigation(filterStack);
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(FilterSortPopup popup) {
        // Titles are read from the adapter rather than from views, so rows not on screen still
        // count.
        RecyclerView menu = popup.getContentView().findViewById(R.id.f_filtersort_menu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            rows.add(((FilterItem) ((RecyclerArrayAdapter) menu.getAdapter()).getItem(i)).getTitle().toString());
        }
        return rows;
    }

    private static void click(FilterSortPopup popup, int position) {
        RecyclerView menu = popup.getContentView().findViewById(R.id.f_filtersort_menu);
        // findViewHolderForAdapterPosition needs the row laid out; the idle afterwards runs
        // whatever the click posted.
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String title(FilterSortPopup popup) {
        return ((TextView) popup.getContentView().findViewById(R.id.f_filtersort_title)).getText().toString();
    }

    @Test
    public void navigatesLevelsLoadsDeferredOnesAndSelectsLeavesIntoTheTagCloud() {
        FilterSortPopup popup = new FilterSortPopup(mActivity);
        // With animations off, each level change is complete after a single idle.
        popup.setAnimationsEnabled(false);
        popup.setMenuCreator(mCreator);
        // The popup drops down below the example's tabs view.
        popup.showAsDropDown(mActivity.findViewById(R.id.f_example_tabs));
        idle();
        assertEquals(List.of("Rooms", "Type"), rows(popup));

        click(popup, 0);
        assertEquals(List.of("Kitchen", "Hall"), rows(popup));
        // The popup's title shows the level that was opened.
        assertEquals("Rooms", title(popup));
        click(popup, 0);
        assertEquals(1, popup.getTagCloudItems().size());
        // Clicking a leaf adds it to the tag cloud, whose single item is "Kitchen".
        assertEquals("Kitchen", popup.getTagCloudItems().get(0).getTitle());

        popup.getContentView().findViewById(R.id.f_filtersort_back).performClick();
        idle();
        // Back from the Rooms level returns to the root rows.
        assertEquals(List.of("Rooms", "Type"), rows(popup));

        // a level that is not there yet: the popup waits, showing that it loads
        click(popup, 1);
        // Type's level is null on the first try, so the root rows stay and the loading view is
        // visible.
        assertEquals(List.of("Rooms", "Type"), rows(popup));
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.f_filtersort_loading).getVisibility());
        mTypesLoaded = true;
        // Once the data is ready, readyToNavigate retries the waiting navigation, and the creator
        // now returns Lights and Locks.
        popup.readyToNavigate();
        idle();
        assertEquals(List.of("Lights", "Locks"), rows(popup));

        // the tag's delete mark takes it out of the cloud
        TagItem tag = (TagItem) ((TagLayout) popup.mTagCloudContainer.getChildAt(0)).getChildAt(0);
        // The tag's last child is its delete mark.
        tag.getChildAt(tag.getChildCount() - 1).performClick();
        idle();
        assertTrue(popup.getTagCloudItems().isEmpty());

        // back twice: to the root, then out
        popup.getContentView().findViewById(R.id.f_filtersort_back).performClick();
        idle();
        // The first back went from Type to the root; back at the root dismisses the popup.
        popup.getContentView().findViewById(R.id.f_filtersort_back).performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void sortChoiceShowsInTheSortEntry() {
        FilterSortPopup popup = new FilterSortPopup(mActivity);
        popup.setAnimationsEnabled(false);
        final List<FilterItem> sorted = new ArrayList<>();
        popup.setSortChangedListener(new FilterSortPopup.SortItemChangedListener() {
            @Override
            public void onSortItemChanged(FilterItem sortItem) {
                sorted.add(sortItem);
            }
        });
        // Each sort item is built from a title and a description.
        SortFilterItem byName = new SortFilterItem("Name", "Sort by name");
        SortFilterItem byRecent = new SortFilterItem("Recent", "Sort by recent");
        // The sort items are given before the popup is shown.
        popup.setSortItems(byName, byRecent);
        popup.showAsDropDown(mActivity.findViewById(R.id.f_example_tabs));
        idle();
        RecyclerView sort = popup.getContentView().findViewById(R.id.f_filtersort_sort);
        // Position 1 is byRecent, the second item passed to setSortItems.
        sort.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(byRecent, popup.getSortByFilterItem());
        // The listener hears the choice exactly once.
        assertEquals(List.of(byRecent), sorted);
    }
}
