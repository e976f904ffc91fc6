/*
 * Drives swipe actions on a one-row RecyclerView. Each test gives a HorizontalSwipeUtility a start
 * strategy, an end strategy or both, builds the list with list() and swipes with drag(). Every
 * action's listener appends its name to mActed, so the assertions check which actions ran, in what
 * order, and where the row's content view ended up. The cases are: a single action firing with the
 * row snapping back, several actions staying revealed until one is tapped, actions offered to
 * accessibility, and an empty side ignoring the swipe.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Swipe-to-act rows of a list, as HorizontalSwipeUtility puts them on a RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalSwipeTest {
    private final Activity mActivity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
    private final List<String> mActed = new ArrayList<>();

    /**
     * Builds an action whose text and content description are both its name, with a fixed
     * background color and the given accessibility action id; running it adds the name to mActed.
     */
    private SwipeAction action(final String name, int accessibilityId) {
        return new SwipeAction().setText(name).setContentDescription(name).setBackgroundColor(0xFF37475A)
                .setAccessibilityActionId(accessibilityId)
                .setSwipeActionListener(new SwipeAction.SwipeActionListener() {
                    @Override
                    public void onAction(View swipedView) {
                        mActed.add(name);
                    }
                });
    }

    /**
     * attachToRecyclerView runs before the list joins the content frame at 300 by 300 px; idle()
     * then lays out its single row.
     */
    private RecyclerView list(HorizontalSwipeUtility swipe) {
        RecyclerView list = new RecyclerView(mActivity);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row is a HorizontalSwipeLayout holding a 60 px content view with id
                // f_list_content; the tests read translationX from that view.
                HorizontalSwipeLayout row = new HorizontalSwipeLayout(parent.getContext());
                TextView content = new TextView(parent.getContext());
                content.setId(R.id.f_list_content);
                content.setText("Kitchen light");
                content.setBackgroundColor(0xFF232F3E);
                row.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, 60);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        swipe.attachToRecyclerView(list);
        ((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(list, 300, 300);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Simulates a horizontal drag at y 30, the middle of the 60 px row. It sends one down, ten
     * moves in equal steps 50 ms apart, and an up at 'to', then idles three seconds so any settle
     * animation ends. For example, drag(list, 20, 260) advances 24 px per step: 44, 68, up to 260.
     */
    private static void drag(RecyclerView list, float from, float to) {
        long time = 1000;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 30, 0));
        for (int step = 1; step <= 10; step++) {
            time += 50;
            // Every move keeps downTime 1000, so all the events read as one gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(1000, time, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, 30, 0));
        }
        time += 50;
        list.dispatchTouchEvent(MotionEvent.obtain(1000, time, MotionEvent.ACTION_UP, to, 30, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void oneActionActsAndCloses() {
        HorizontalSwipeUtility swipe = new HorizontalSwipeUtility()
                .setStartStrategy(new SwipeStrategy().addAction(action("Turn off", 101)));
        RecyclerView list = list(swipe);
        // Swiping right by 240 px reveals the start side, and with a single action that action
        // runs at once.
        drag(list, 20, 260);
        assertEquals(List.of("Turn off"), mActed);
        // After the action the content is back at translation 0, within half a pixel.
        assertEquals(0f, list.getChildAt(0).findViewById(R.id.f_list_content).getTranslationX(), 0.5f);
    }

    @Test
    public void severalActionsStayBehindUntilOneIsTapped() {
        HorizontalSwipeUtility swipe = new HorizontalSwipeUtility()
                .setEndStrategy(new SwipeStrategy().addAction(action("Rename", 102)).addAction(action("Remove", 103)));
        RecyclerView list = list(swipe);
        // A leftward drag from 280 to 40 opens the end side; with two actions, neither runs yet.
        drag(list, 280, 40);
        View row = list.getChildAt(0);
        // The end leave-behind holds one child per action, in the order added, so child 1 is
        // Remove.
        ViewGroup leaveBehind = row.findViewById(R.id.f_swipe_leave_behind_end);
        assertEquals(View.VISIBLE, leaveBehind.getVisibility());
        assertEquals(2, leaveBehind.getChildCount());
        // The content stays shifted left, which keeps the actions uncovered.
        assertTrue(row.findViewById(R.id.f_list_content).getTranslationX() < 0);
        assertTrue(mActed.isEmpty());
        leaveBehind.getChildAt(1).performClick();
        assertEquals(List.of("Remove"), mActed);
    }

    @Test
    public void rowsOfferTheActionsToAccessibility() {
        HorizontalSwipeUtility swipe = new HorizontalSwipeUtility()
                .setStartStrategy(new SwipeStrategy().addAction(action("Turn off", 101)));
        View row = list(swipe).getChildAt(0);
        // The row's accessibility node must list id 101 labelled with the action's text.
        // Performing that id runs the action just as a swipe would.
        AccessibilityNodeInfo info = row.createAccessibilityNodeInfo();
        boolean offered = false;
        for (AccessibilityNodeInfo.AccessibilityAction action : info.getActionList()) {
            // The |= keeps offered true once any entry matches.
            offered |= action.getId() == 101 && "Turn off".contentEquals(action.getLabel());
        }
        assertTrue(offered);
        assertTrue(row.performAccessibilityAction(101, null));
        assertEquals(List.of("Turn off"), mActed);
    }

    @Test
    public void aSideWithNoActionsIgnoresTheSwipe() {
        // The start strategy is empty, so the rightward drag must neither run an action nor leave
        // the content moved, even though the end side has one.
        HorizontalSwipeUtility swipe = new HorizontalSwipeUtility().setStartStrategy(new SwipeStrategy())
                .setEndStrategy(new SwipeStrategy().addAction(action("Rename", 102)));
        RecyclerView list = list(swipe);
        drag(list, 20, 260);
        assertTrue(mActed.isEmpty());
        assertEquals(0f, list.getChildAt(0).findViewById(R.id.f_list_content).getTranslationX(), 0.5f);
    }
}
