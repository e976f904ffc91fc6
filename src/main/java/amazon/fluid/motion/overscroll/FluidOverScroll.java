package amazon.fluid.motion.overscroll;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public final class FluidOverScroll {

    private FluidOverScroll() {
    }

    private static final float TOUCH_DRAG_MOVE_RATIO = 2.0F;
    private static final float DECELERATE_FACTOR = -2;

    /**
     * The decorator built here isn't kept or returned, so no listener can be attached for
     * RecyclerView through this class.
     */
    public static void setOverScroll(final RecyclerView view, final boolean horizontal) {
        RecyclerViewOverScrollDecorAdapter viewAdapter = new RecyclerViewOverScrollDecorAdapter(view);
        if (horizontal) {
            // The same ratio is passed for both ratio arguments of each decorator.
            new HorizontalOverScrollBounceEffectDecorator(viewAdapter, TOUCH_DRAG_MOVE_RATIO, TOUCH_DRAG_MOVE_RATIO, DECELERATE_FACTOR);
        } else {
            new VerticalOverScrollBounceEffectDecorator(viewAdapter, TOUCH_DRAG_MOVE_RATIO, TOUCH_DRAG_MOVE_RATIO, DECELERATE_FACTOR);
        }
    }

    /**
     * Set up a {@link ViewPager} object for bouncy over-scroll events, without a listener.
     * <p>
     * If you want to do additional tasks (say for example, dimming the view for the secondary panel during over-scrolling),
     * then use this method with a second parameter {@link Listener}.
     */
    public static void setOverScroll(final ViewPager view) {
        setOverScroll(view, null);
    }

    /**
     * Set up a {@link ViewPager} object for bouncy over-scroll events.
     *
     * @param listener An {@link FluidOverScroll.Listener} that lets you get notified
     *                 of changes in the offsets of over-scrolling.
     */
    public static void setOverScroll(final ViewPager view, final Listener listener) {
        // The returned decor is kept only so a listener can be attached. The ListView and
        // ScrollView overloads discard it.
        IOverScrollDecor overScrollDecor = OverScrollDecoratorHelper.setUpOverScroll(view);
        if (listener != null) {
            initListener(overScrollDecor, listener);
        }
    }

    /**
     * Set up a {@link ListView} object for bouncy over-scroll events. Animation defaults to default
     * over-scroll animation.
     */
    public static void setOverScroll(final ListView view) {
        OverScrollDecoratorHelper.setUpOverScroll(view);
    }

    /**
     * Set up a {@link ScrollView} object for bouncy over-scroll events. Animation defaults to default
     * over-scroll animation.
     */
    public static void setOverScroll(final ScrollView view) {
        OverScrollDecoratorHelper.setUpOverScroll(view);
    }


    /**
     * Set up a {@link HorizontalScrollView} object for bouncy over-scroll events. Animation defaults to default
     * over-scroll animation.
     */
    public static void setOverScroll(final HorizontalScrollView view) {
        OverScrollDecoratorHelper.setUpOverScroll(view);
    }

    private static void initListener(final IOverScrollDecor overscrollDecor, final Listener listener) {
        overscrollDecor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                // Only the offset is forwarded. The state argument is dropped.
                listener.onUpdateOffset(offset);
            }
        });
    }

    /**
     * Listen to the events of FluidOverScroll updates.
     */
    public interface Listener {
        /**
         * @param offset the current over-scroll offset.
         */
        void onUpdateOffset(float offset);
    }
}
