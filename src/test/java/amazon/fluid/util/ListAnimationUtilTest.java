/*
 * Tests ListAnimationUtil.animateRemoveItem on ListViews backed by a removable, stable-id adapter
 * and laid out in the example activity. Each test starts a removal and advances the main looper
 * two seconds so every animation ends. It then checks the end state: the row is gone from the
 * backing list, the rest close the gap, the list is enabled, and removed views hold no transient
 * state. Separate cases cover removing the last row, where no row below moves, and removals
 * running on two lists at once.
 */
package amazon.fluid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAnimationUtilTest {

    /** A list whose rows keep their ids (their text's hash) and can be removed. */
    static class Rows extends ArrayAdapter<String> implements ListAnimationUtil.RemoveItemAdapter {
        Rows(Activity activity, List<String> rows) {
            super(activity, android.R.layout.simple_list_item_1, rows);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the row text's hashCode, so equal texts would share an id; the names
            // in each test are all distinct.
            return getItem(position).hashCode();
        }

        @Override
        public void remove(int position) {
            // The position is turned into its item and passed to ArrayAdapter.remove(Object),
            // which removes the first equal element from the list the adapter was given. That is
            // why the test's own rows list shrinks.
            remove(getItem(position));
        }
    }

    @Test
    public void removedRowGoesAndTheOthersMoveUp() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        ListView list = new ListView(activity);
        // The rows are copied into an ArrayList because a List.of list is immutable and the
        // removal would throw.
        List<String> rows = new ArrayList<>(List.of("Kitchen", "Hall", "Porch", "Garage"));
        list.setAdapter(new Rows(activity, rows));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(list, 300, 600);
        // Idling lays out the rows as children, which getChildAt depends on.
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing has scrolled, so child 1 is the row for position 1, "Hall".
        ListAnimationUtil.animateRemoveItem(list, list.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("Kitchen", "Porch", "Garage"), rows);
        assertEquals(3, list.getChildCount());
        assertTrue(list.isEnabled());
        // After the removal, "Porch" sits directly under "Kitchen". The 2 px delta allows for
        // rounding in the final positions.
        assertEquals(list.getChildAt(0).getBottom(), list.getChildAt(1).getTop(), 2);
    }

    @Test
    public void removingTheLastRowWhereNoRowMovesReleasesIt() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        ListView list = shown(activity, new ArrayList<>(List.of("Kitchen", "Hall", "Porch")));
        // With three short rows in a 600 px list, child 2 is the last row, so no row below it has
        // to slide up.
        View last = list.getChildAt(2);

        ListAnimationUtil.animateRemoveItem(list, last);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The removed view must not be left holding transient state once its animation is over.
        assertFalse(last.hasTransientState());
        assertTrue(list.isEnabled());
    }

    @Test
    public void removalsOnTwoListsAtOverlappingTimesEachFinish() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        ListView first = shown(activity, new ArrayList<>(List.of("Kitchen", "Hall", "Porch")));
        ListView second = shown(activity, new ArrayList<>(List.of("Den", "Attic", "Garage")));
        View firstRemoved = first.getChildAt(0);
        View secondRemoved = second.getChildAt(0);

        // Both removals start before the looper advances, so their animations run over the same
        // time span.
        ListAnimationUtil.animateRemoveItem(first, firstRemoved);
        ListAnimationUtil.animateRemoveItem(second, secondRemoved);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (ListView list : List.of(first, second)) {
            assertTrue(list.isEnabled());
        }
        assertFalse(firstRemoved.hasTransientState());
        assertFalse(secondRemoved.hasTransientState());
    }

    /** The rows in a list laid out on the activity's screen. */
    private static ListView shown(Activity activity, List<String> rows) {
        ListView list = new ListView(activity);
        list.setAdapter(new Rows(activity, rows));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(list, 300, 600);
        // Idling here lays out the rows so callers can pick children right away.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
