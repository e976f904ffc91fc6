/*
 * Attaches the bounce over-scroll to ViewPager and HorizontalScrollView horizontally, and to
 * ListView and ScrollView vertically, using the same default ratios each time. Each call creates a
 * new decorator, which replaces the view's touch listener.
 */
package amazon.fluid.motion.overscroll;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Puts the bounce over-scroll on the common scrolling views.
 */
final class OverScrollDecoratorHelper {
    /**
     * Outward drags move the view one third of the finger's travel; dragging back moves it one to
     * one.
     */
    static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD = 3f;
    static final float DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK = 1f;
    /**
     * The decorator uses only the absolute value, so the bounce-back decelerates with a factor of
     * 2.
     */
    static final float DEFAULT_DECELERATE_FACTOR = -2f;

    private OverScrollDecoratorHelper() {
    }

    static IOverScrollDecor setUpOverScroll(ViewPager view) {
        return horizontal(view);
    }

    static IOverScrollDecor setUpOverScroll(ListView view) {
        return vertical(view);
    }

    static IOverScrollDecor setUpOverScroll(ScrollView view) {
        return vertical(view);
    }

    static IOverScrollDecor setUpOverScroll(HorizontalScrollView view) {
        return horizontal(view);
    }

    private static IOverScrollDecor horizontal(View view) {
        return new HorizontalOverScrollBounceEffectDecorator(new ScrollingViewOverScrollDecorAdapter(view, true),
                DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD, DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK, DEFAULT_DECELERATE_FACTOR);
    }

    private static IOverScrollDecor vertical(View view) {
        return new VerticalOverScrollBounceEffectDecorator(new ScrollingViewOverScrollDecorAdapter(view, false),
                DEFAULT_TOUCH_DRAG_MOVE_RATIO_FWD, DEFAULT_TOUCH_DRAG_MOVE_RATIO_BCK, DEFAULT_DECELERATE_FACTOR);
    }
}
