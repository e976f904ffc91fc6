/*
 * Registers a test presenter for the badge state id on the example activity's cover and applies
 * that state. It checks the view the presenter adds: its text, the content description given to
 * the state, its placement in the cover's top right corner, and that the cover's accessibility
 * description includes it. Removing the state detaches the view and leaves the cover with no
 * states.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverStateContainerTest {

    /** A badge in the cover's top right corner, counting its states. */
    public static class BadgePresenter extends AbstractViewStatePresenter<TextView, State> {
        @Override
        public void create(Context context) {
            // create builds the presentation view and anchors it to the right and top edges at
            // wrap-content size.
            mStatePresentation = new TextView(context);
            setAnchorPoint(new AnchorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, AnchorLayout.LayoutParams.Horizontal.RIGHT,
                    AnchorLayout.LayoutParams.Vertical.TOP));
        }

        @Override
        public void update(Context context) {
            // The base update runs first, then the text is overwritten with the state count, which
            // is 1 after a single apply.
            super.update(context);
            mStatePresentation.setText(String.valueOf(getStateCount()));
        }
    }

    @Test
    public void appliedStateShowsItsPresenterOnTheCoverUntilRemoved() {
        CoverStateContainer cover = Robolectric.buildActivity(FluidExampleActivity.class).setup().get()
                .findViewById(R.id.f_example_cover);
        // The presenter class is registered for the badge id before the state is fetched and
        // applied.
        cover.getStatePresenterFactory().addPresenterCreator(R.id.f_state_badge, BadgePresenter.class);
        State badge = cover.getStateFactory().getState(R.id.f_state_badge);
        badge.setContentDescription("2 new");
        cover.applyState(badge);
        shadowOf(Looper.getMainLooper()).idle();

        // The presentation is the cover's last child, the one most recently added.
        TextView presentation = (TextView) cover.getChildAt(cover.getChildCount() - 1);
        assertEquals("1", presentation.getText().toString());
        assertEquals("2 new", presentation.getContentDescription().toString());
        assertEquals(cover.getWidth(), presentation.getRight());
        // A right edge equal to the cover's width, with a top of 0, places the badge in the top
        // right corner.
        assertEquals(0, presentation.getTop());
        AccessibilityNodeInfo info = cover.createAccessibilityNodeInfo();
        assertTrue(info.getContentDescription().toString().contains("2 new"));

        cover.removeState(badge);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(presentation.getParent());
        // After removal the view has no parent and the state list is empty.
        assertTrue(cover.getStates().isEmpty());
    }
}
