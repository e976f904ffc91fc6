/*
 * Robolectric tests of the floating action menu inside the example activity's content frame. The
 * first test checks three things: clicking the base item expands the menu, item clicks reach the
 * listener, and Back or a tap in a corner collapses it. The second test checks that a snackbar
 * added to a linked SnackbarLayout raises the menu's bottom margin by the snackbar's height. The
 * third checks that the button controller places a button astride an anchor's bottom edge. Each
 * test builds its views and calls settle() before asserting, so that layout and animations have
 * run.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.activity.FluidExampleActivity;
import amazon.fluid.util.FloatingActionButtonController;
import amazon.fluid.util.SnackbarLayoutUtility;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuTest {
    /**
     * JUnit makes a new test instance per test method, so each test starts from a freshly set-up
     * activity and adds its views to that activity's android.R.id.content frame.
     */
    private final Activity mActivity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
    private final FrameLayout mContent = mActivity.findViewById(android.R.id.content);

    /**
     * Runs the main-looper tasks due within two seconds of fake time; the tests assume this is
     * long enough for the expand, collapse and snackbar motion to finish.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Builds a three-item menu with ids 1, 2 and 3, the values the tests later pass to get(). The
     * listener appends each clicked item's id to the given list and returns true to mark the click
     * handled.
     */
    private FloatingActionMenu menu(List<Integer> clicked) {
        FloatingActionMenu menu = new FloatingActionMenu(mActivity);
        menu.add("Home", 1, 0xFF00A8E1, new ColorDrawable(0xFFFFFFFF));
        menu.add("Lights", 2, 0xFFFFC107, new ColorDrawable(0xFFFFFFFF));
        menu.add("Locks", 3, 0xFFE53935, new ColorDrawable(0xFFFFFFFF));
        menu.setOnMenuItemClickListener(new FloatingActionMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                clicked.add(item.getItemId());
                return true;
            }
        });
        return menu;
    }

    @Test
    public void menuExpandsRunsItemsAndCollapsesOnBackOrOutside() {
        List<Integer> clicked = new ArrayList<>();
        FloatingActionMenu menu = menu(clicked);
        // The menu fills the content frame, so the later touch at (5, 5) is dispatched to the menu
        // itself, in a corner the test treats as outside its items.
        mContent.addView(menu, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        settle();
        View base = menu.get(1).getItemView();
        // Clicking the base item while collapsed expands the menu, and the last item then becomes
        // visible.
        base.performClick();
        settle();
        assertTrue(menu.isExpanded());
        assertEquals(View.VISIBLE, menu.get(3).getItemView().getVisibility());

        // With the menu expanded, both clicks reach the listener in order, giving the list [2, 1].
        menu.get(2).getItemView().performClick();
        base.performClick();
        assertEquals(List.of(2, 1), clicked);

        // Only a key-up Back event is dispatched; after settling, the menu must be collapsed.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(menu.isExpanded());

        // expand() reopens the menu in code, so the corner tap has something to close.
        menu.expand();
        settle();
        long now = SystemClock.uptimeMillis();
        // A down/up pair at the same instant and point, with zero meta state, forms a tap at (5,
        // 5).
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        assertFalse(menu.isExpanded());
    }

    @Test
    public void snackbarLiftsTheMenu() {
        // The menu sits inside a SnackbarLayout and is linked to it, so views added at the
        // layout's bottom change the menu's bottom margin; with no snackbar the margin is 0.
        SnackbarLayout snackbarLayout = new SnackbarLayout(mActivity);
        mContent.addView(snackbarLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FloatingActionMenu menu = menu(new ArrayList<Integer>());
        snackbarLayout.addView(menu, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        SnackbarLayoutUtility.linkFloatingActionMenu(snackbarLayout, menu);
        settle();
        assertEquals(0, menu.getMenuMarginBottom());

        View snackbar = new View(mActivity);
        // A full-width view 100 px tall, at bottom gravity, acts as the snackbar; the menu margin
        // must become exactly its height.
        snackbarLayout.addView(snackbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100,
                Gravity.BOTTOM));
        settle();
        View fab = menu.get(1).getFloatingActionButton();
        int[] fabPos = new int[2];
        int[] snackPos = new int[2];
        fab.getLocationOnScreen(fabPos);
        snackbar.getLocationOnScreen(snackPos);
        assertEquals(100, menu.getMenuMarginBottom());
        // Screen positions test the real layout: the button's top y plus its height must not pass
        // the snackbar's top y.
        assertTrue(fabPos[1] + fab.getHeight() <= snackPos[1]);
    }

    @Test
    public void controllerSnapsTheButtonOntoItsAnchorEdge() {
        FrameLayout frame = new FrameLayout(mActivity);
        mContent.addView(frame, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View anchor = new View(mActivity);
        frame.addView(anchor, new FrameLayout.LayoutParams(200, 120));
        FloatingActionButton fab = new FloatingActionButton(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The starting margins put the button well away from the anchor, so a match afterwards
        // shows that snapToView moved it.
        params.leftMargin = 30;
        params.topMargin = 250;
        frame.addView(fab, params);
        // BOTTOM centers the button vertically on the anchor's bottom edge; RIGHT aligns it toward
        // the anchor's right side.
        FloatingActionButtonController.create(fab).snapToView(anchor, Gravity.BOTTOM, Gravity.RIGHT);
        settle();
        int[] anchorPos = new int[2];
        int[] fabPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);
        fab.getLocationOnScreen(fabPos);
        // the button straddles the anchor's bottom edge, at its right margin
        assertEquals(anchorPos[1] + 120, fabPos[1] + fab.getHeight() / 2);
        // Horizontally, x is the anchor's x plus its width of 200, minus a 16 px inset, minus the
        // button width, plus the shadow padding truncated to int. For example, an anchor at x 0
        // with a 56 px button and 4 px padding gives 200 − 16 − 56 + 4 = 132.
        assertEquals(anchorPos[0] + 200 - 16 - fab.getWidth() + (int) fab.getShadowPadding(), fabPos[0]);
    }
}
