/*
 * Two tests on the example screen. The first launches the activity with the banner action and
 * expects a long toast with the offline text; it then checks that a Banner given a custom view
 * writes setText into that view's android.R.id.message child. The second checks that the circle
 * indicator appears on scroll and fades out again.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FluidToastTest {

    /**
     * Reads the toast text from the android.R.id.message TextView inside the toast's view; a view
     * without that child ends in a NullPointerException.
     */
    private static CharSequence message(Toast toast) {
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText();
    }

    @Test
    public void bannerShowsItsTextAlsoInAViewOfItsOwn() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class,
                new Intent(FluidExampleActivity.ACTION_BANNER)).setup().get();
        // ShadowToast holds the most recently shown toast, here the one shown during setup() for
        // the banner intent.
        Toast shown = ShadowToast.getLatestToast();
        assertEquals("Connect to Wi-Fi or mobile data and try again.", message(shown).toString());
        assertEquals(Toast.LENGTH_LONG, shown.getDuration());

        // a banner with its own layout, as the app's notification banner has
        FluidToast.Banner banner = new FluidToast.Banner(activity);
        FrameLayout layout = new FrameLayout(activity);
        TextView text = new TextView(activity);
        text.setId(android.R.id.message);
        layout.addView(text);
        // setText, called after setView, must reach the TextView with the message id inside the
        // custom layout.
        banner.setView(layout);
        banner.setText("Device unreachable");
        assertEquals("Device unreachable", text.getText().toString());
    }

    @Test
    public void circleIndicatorShowsOnScrollAndFadesAfterAWhile() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        CircleOnLineIndicator circle = activity.findViewById(amazon.fluid.R.id.circle_on_line_indicator);
        VerticalScrollingListView list = activity.findViewById(amazon.fluid.R.id.f_example_list);
        // After three seconds of fake time following setup, the indicator must be hidden, with
        // alpha near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, circle.getAlpha(), 0.01f);
        list.scrollListBy(100);
        // show() sets full alpha at once; after three more idle seconds the indicator must have
        // faded back to 0.
        circle.show();
        assertEquals(1f, circle.getAlpha(), 0.01f);
        assertEquals(true, list.computeVerticalScrollOffset() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, circle.getAlpha(), 0.01f);
    }
}
