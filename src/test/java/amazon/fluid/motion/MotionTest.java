/*
 * Tests the SoftStagger, Wake and BackgroundAnimator helpers on views added to the example
 * screen's content frame. startDelayOf walks an animator tree to find when one view's animation
 * starts, so the stagger and line timings are checked before anything runs. run then plays an
 * animator by advancing the main looper five seconds, after which the final alpha and translation
 * are checked.
 */
package amazon.fluid.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.activity.FluidExampleActivity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The motion helpers, run on the example screen's views. */
@RunWith(RobolectricTestRunner.class)
public class MotionTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own example activity
     * and fresh views.
     */
    private final Activity mActivity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();

    private View view() {
        View view = new View(mActivity);
        ((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(view, 100, 100);
        return view;
    }

    private static void run(Animator animator) {
        animator.start();
        // Five seconds of looper time are meant to outlast every animation and its delays, so end
        // values can be asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The delay before the target's animation starts, summed down the nested sets. */
    private static long startDelayOf(Animator animator, View target) {
        // Delays add up down the tree: a set delayed by 50 holding a child delayed by 33 gives 83.
        // The first child that contains the target wins, and -1 means the view was not found in
        // that branch.
        if (animator instanceof AnimatorSet) {
            for (Animator child : ((AnimatorSet) animator).getChildAnimations()) {
                long delay = startDelayOf(child, target);
                if (delay >= 0) {
                    return animator.getStartDelay() + delay;
                }
            }
        } else if (animator instanceof ObjectAnimator && ((ObjectAnimator) animator).getTarget() == target) {
            return animator.getStartDelay();
        }
        return -1;
    }

    @Test
    public void softStaggerEntersRowAfterRowAndExits() {
        View title = view();
        View first = view();
        View third = view();
        View chrome = view();
        SoftStagger stagger = new SoftStagger.Builder(mActivity)
                .addView(SoftStagger.ViewType.TITLE, title)
                .addView(SoftStagger.ViewType.CHROME, chrome)
                .addStaggerItem(first, 0)
                .addStaggerItem(third, 2)
                .build();
        Animator enter = stagger.enter(SoftStagger.EnterDirection.FROM_LEFT);
        // Row 0 starts with no delay.
        assertEquals(0, startDelayOf(enter, first));
        // the empty row 1 takes no step: row 2 comes second
        assertEquals(33, startDelayOf(enter, third));
        run(enter);
        // After entering, every view is fully opaque and back at zero horizontal offset.
        for (View view : List.of(title, first, third, chrome)) {
            assertEquals(1f, view.getAlpha(), 0.01f);
            assertEquals(0f, view.getTranslationX(), 0.01f);
        }
        // The FADE exit must leave the items fully transparent.
        run(stagger.exit(SoftStagger.ExitDirection.FADE));
        assertEquals(0f, first.getAlpha(), 0.01f);
    }

    @Test
    public void wakeGivesEachLineItsStepAndTheOverflowTheLastLine() {
        Wake.Builder builder = new Wake.Builder(mActivity);
        List<View> lines = new ArrayList<>();
        // Six line views, with line indices 0 to 5.
        for (int i = 0; i < 6; i++) {
            View line = view();
            lines.add(line);
            builder.addLineItem(line, i);
        }
        View overflow = view();
        View time = view();
        builder.addView(Wake.ViewType.LINE, overflow).addView(Wake.ViewType.TIME, time);
        Animator enter = builder.build().enter();
        assertEquals(50, startDelayOf(enter, lines.get(0)));
        assertEquals(217, startDelayOf(enter, lines.get(5)));
        // all six lines are taken: the next line view joins the last line
        assertEquals(217, startDelayOf(enter, overflow));
        run(enter);
        assertEquals(1f, time.getAlpha(), 0.01f);
        assertEquals(1f, overflow.getAlpha(), 0.01f);
    }

    @Test
    public void backgroundFadesInWithTheChildrenTakenOutMeanwhile() {
        FrameLayout group = new FrameLayout(mActivity);
        ((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(group);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View child = new View(mActivity);
            children.add(child);
            group.addView(child);
        }
        ColorDrawable background = new ColorDrawable(0xFF102030);
        Animator fade = BackgroundAnimator.build(mActivity, group, background, null);
        fade.addListener(BackgroundAnimator.createViewChildListener(group));
        // Starting with the child listener attached takes all four children out of the group at
        // once.
        fade.start();
        assertEquals(0, group.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(background, group.getBackground());
        assertEquals(1f, group.getAlpha(), 0.01f);
        // Once the fade has ended, the children are back, and in their original order.
        assertEquals(4, group.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(children.get(i), group.getChildAt(i));
        }
        // applyVignette must return a drawable that carries a colour filter.
        assertNotEquals(null, BackgroundAnimator.applyVignette(mActivity, new ColorDrawable(0xFFFFFFFF)).getColorFilter());
    }
}
