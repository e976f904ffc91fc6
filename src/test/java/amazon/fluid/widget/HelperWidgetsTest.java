/*
 * Checks several smaller widgets against the example activity: the tab bar's selection and click
 * listener, and the volume button's popup slider driving the music stream volume. It also covers
 * the press animations of a ShadowFrame, a sticky section header kept outside a RecyclerView, and
 * a layout manager reading its fast-scroll attribute. Views built here go into the activity's
 * content frame. idle() runs one second of queued main-looper work between steps, so that layout
 * and animators complete.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The smaller widgets, on the example screen. */
@RunWith(RobolectricTestRunner.class)
public class HelperWidgetsTest {
    private final Activity mActivity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
    private final FrameLayout mContent = mActivity.findViewById(android.R.id.content);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tabBarSelectsTheClickedTabAndTellsTheListener() {
        // The example layout's tab bar has three tabs, with the first selected at start.
        TabBar tabs = mActivity.findViewById(R.id.f_example_tabs);
        final List<Integer> clicked = new ArrayList<>();
        tabs.setOnTabClickListener(new TabBar.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View tabView) {
                clicked.add(position);
            }
        });
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        // The third tab, at position 2, is checked for its content description, its selection on
        // click and the position the listener receives.
        View routines = tabs.getTabHorizontalScrollView().getTab(2);
        assertEquals("Routines tab", routines.getContentDescription());
        routines.performClick();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(routines.isSelected());
        // The listener is told exactly once, with the clicked position.
        assertEquals(List.of(2), clicked);
        // AUTO: the tabs share the bar's width
        View devices = tabs.getTabHorizontalScrollView().getTab(0);
        assertEquals(devices.getWidth(), routines.getWidth());
    }

    @Test
    public void volumeButtonOpensItsSliderThatSetsTheMusicVolume() throws Exception {
        // The 80 by 80 px button is laid out by idle() before it is clicked.
        VolumeButton volume = new VolumeButton(mActivity);
        mContent.addView(volume, 80, 80);
        idle();
        volume.performClick();
        // mPopup is read directly, since the test shares VolumeButton's package.
        assertTrue(volume.mPopup.isShowing());
        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        VerticalSeekBar slider = volume.mPopup.getContentView().findViewById(R.id.volume_vertical_seekbar);
        // Moving the slider to its top end should set the music stream to its highest volume.
        slider.setProgress(slider.getMax(), false);
        // The test does not assume the change is immediate. It polls every 20 ms for up to 100
        // tries, about two seconds, and stops as soon as the stream reaches the maximum. The
        // assertion after it reports the final state either way.
        for (int i = 0; i < 100 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max; i++) {
            Thread.sleep(20);
        }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A second click on the button closes the popup.
        volume.performClick();
        assertTrue(!volume.mPopup.isShowing());
    }

    @Test
    public void shadowFramePressAnimatesTheChild() {
        ShadowFrame frame = new ShadowFrame(mActivity);
        TextView child = new TextView(mActivity);
        child.setText("Kitchen");
        frame.addView(child);
        mContent.addView(frame, 200, 100);
        // These four animator resources decide how the shadow and the child scale on press and on
        // release.
        frame.setShadowPressDownAnimator(R.animator.f_horizontal_list_shadow_press_down);
        frame.setShadowPressUpAnimator(R.animator.f_horizontal_list_shadow_press_up);
        frame.setChildPressDownAnimator(R.animator.f_horizontal_list_image_press_down);
        frame.setChildPressUpAnimator(R.animator.f_horizontal_list_image_press_up);
        idle();
        // After one idle pass the frame must already hold its bitmap in cache.
        assertTrue(frame.bitmapInCache());
        long now = SystemClock.uptimeMillis();
        // A down at the center, (50, 50) of the 200 by 100 frame, runs the press-down animators:
        // the child scales to 0.95 and the shadow to 0.9.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        idle();
        assertEquals(0.95f, child.getScaleX(), 0.01f);
        assertEquals(0.9f, frame.getShadowScale(), 0.01f);
        // The up, 100 ms after the down, runs the press-up animators, which bring the child back
        // to scale 1.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 50, 0));
        idle();
        assertEquals(1f, child.getScaleX(), 0.01f);
    }

    @Test
    public void stickyHeaderFollowsTheFirstVisibleSection() {
        RecyclerView list = new RecyclerView(mActivity);
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager(mActivity);
        layoutManager.setStickyViewType(1);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Every tenth position (0, 10, 20 and 30) is a section row of type 1, the sticky
                // type set above; all other positions are plain items.
                return position % 10 == 0 ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                // Every row is 40 px high, so scrolling 440 px moves rows 0 to 10 off the top. Row
                // 11 then leads the 200 px window, and its section is section 10.
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText((position % 10 == 0 ? "Section " : "Item ") + position);
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        FrameLayout root = new FrameLayout(mActivity);
        mContent.addView(root, 300, 200);
        // The RecyclerView sits in its own FrameLayout, so a header placed beside the list can be
        // found by searching that frame.
        root.addView(list, 300, 200);
        idle();
        list.scrollBy(0, 440);
        idle();
        TextView header = (TextView) findText(root, "Section 10");
        assertNotNull(header);
        // The header's parent is not the list, so the header is a separate view and not one of the
        // list's rows.
        assertTrue(header.getParent() != list);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; it returns
     * null when nothing matches. It never descends into a RecyclerView, so the list's own rows are
     * never matched.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void speechLayoutManagerTakesItsFastScrollAttribute() {
        // An attribute set with fastScrollModeEnabled set to false must make the layout manager
        // scroll one item at a time.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fastScrollModeEnabled, "false").build();
        SpeechHorizontalLayoutManager off = new SpeechHorizontalLayoutManager(mActivity, attrs, 0, 0);
        assertEquals(SpeechHorizontalLayoutManager.ScrollMode.SINGLE_ITEM, off.getScrollMode());
    }
}
