package amazon.fluid.motion.overscroll;

import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView, along the axis that its layout manager scrolls.
 */
class RecyclerViewOverScrollDecorAdapter extends ScrollingViewOverScrollDecorAdapter {

    RecyclerViewOverScrollDecorAdapter(RecyclerView view) {
        super(view, view.getLayoutManager() != null && view.getLayoutManager().canScrollHorizontally());
    }
}
