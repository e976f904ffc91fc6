/*
 * Robolectric tests that drive FluidOverScroll with synthetic touch events on views placed in the
 * example activity. They check the translation the over-scroll applies while the finger drags, and
 * that the translation returns to zero after release once the main looper has run the bounce back.
 * The list case drags vertically past the top. The pager case drags horizontally and also checks
 * that the listener hears every offset, not just the first and last.
 */
package amazon.fluid.motion.overscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
public class FluidOverScrollTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own freshly set-up
     * activity and content frame.
     */
    private final Activity mActivity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();

    /**
     * Each synthetic event uses the current uptime as both down time and event time, with meta
     * state 0. It goes straight to the view's dispatchTouchEvent, and the pooled event is recycled
     * once dispatch returns.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private <T extends View> T add(T view) {
        ((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(view, 300, 300);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void listDraggedPastItsTopFollowsDampedAndBouncesBack() {
        RecyclerView list = add(new RecyclerView(mActivity));
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        FluidOverScroll.setOverScroll(list, false);

        touch(list, MotionEvent.ACTION_DOWN, 100, 100);
        touch(list, MotionEvent.ACTION_MOVE, 100, 200);
        // A 100 px drag downward (y from 100 to 200) gives a 50 px translation, half the finger's
        // travel.
        assertEquals(50f, list.getTranslationY(), 0.01f);
        // back toward the start at the backward ratio
        touch(list, MotionEvent.ACTION_MOVE, 100, 180);
        // Moving the finger back 20 px (200 to 180) takes 10 px off the translation, so it goes
        // from 50 to 40.
        assertEquals(40f, list.getTranslationY(), 0.01f);
        touch(list, MotionEvent.ACTION_UP, 100, 180);
        // The main looper's clock is paused, so idleFor advances it by two seconds, enough for the
        // bounce-back animation to reach zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, list.getTranslationY(), 0.01f);
    }

    @Test
    public void pagerReportsItsOffsetsToTheListener() {
        ViewPager pager = add(new ViewPager(mActivity));
        final List<Float> offsets = new ArrayList<>();
        FluidOverScroll.setOverScroll(pager, new FluidOverScroll.Listener() {
            @Override
            public void onUpdateOffset(float offset) {
                offsets.add(offset);
            }
        });
        touch(pager, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pager, MotionEvent.ACTION_MOVE, 40, 100);
        // A 60 px drag to the left (x from 100 to 40) gives -20 px, a third of the finger's
        // travel.
        assertEquals(-20f, pager.getTranslationX(), 0.01f);
        // The listener's first value equals the translation the view took.
        assertEquals(-20f, offsets.get(0), 0.01f);
        touch(pager, MotionEvent.ACTION_UP, 40, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, offsets.get(offsets.size() - 1), 0.01f);
        // More than two values means the bounce back reported in-between offsets, not only the
        // drag value and the final zero.
        assertTrue(offsets.size() > 2);
    }
}
