/*
 * Hosts ScrollingIndicatorsPreferenceFragment in an AppCompat activity themed dark Fluid and
 * checks the list and indicators it builds. The list takes its top padding from the preference
 * dimension. The view holds both an eye indicator and a circle-on-line indicator. The circle's
 * alpha goes from 0 to 1 once the list has scrolled and the view tree's scroll listeners have been
 * told.
 */
package amazon.fluid.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;
import amazon.fluid.widget.CircleOnLineIndicator;
import amazon.fluid.widget.EyeIndicator;
import amazon.fluid.widget.VerticalScrollingListView;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScrollingIndicatorsPreferenceFragmentTest {

    @Test
    public void indicatorsFollowTheListAsItScrolls() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the not-yet-created activity, before setup, so everything inflated
        // afterwards resolves the Fluid attributes.
        controller.get().setTheme(R.style.Theme_Fluid_Dark);
        AppCompatActivity activity = controller.setup().get();
        ScrollingIndicatorsPreferenceFragment fragment = new ScrollingIndicatorsPreferenceFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the following
        // lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        VerticalScrollingListView list = fragment.getView().findViewById(android.R.id.list);
        // Sixty rows give the list content to scroll through, so scrollListBy(400) actually moves
        // it.
        String[] rows = new String[60];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "Setting " + i;
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Idling lays out the list with its new adapter before padding and alpha are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.f_preferenceListPaddingTop), list.getPaddingTop());

        CircleOnLineIndicator circle = fragment.getView().findViewById(R.id.circle_on_line_indicator);
        assertTrue(fragment.getView().findViewById(R.id.eye_indicator) instanceof EyeIndicator);
        assertEquals(0f, circle.getAlpha(), 0.01f);
        list.scrollListBy(400);
        // as the next frame does, the tree's scroll listeners are told
        java.lang.reflect.Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        // dispatchOnScrollChanged is not public on ViewTreeObserver, so reflection is used and
        // accessibility must be granted before invoking it.
        dispatch.setAccessible(true);
        dispatch.invoke(list.getViewTreeObserver());
        assertEquals(1f, circle.getAlpha(), 0.01f);
    }
}
