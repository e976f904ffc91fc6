package amazon.fluid.motion.overscroll;

import android.view.View;

/**
 * A view that scrolls along one axis: it is at its start (end) when it can scroll no further back
 * (forward).
 */
class ScrollingViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    private final View mView;
    private final boolean mHorizontal;

    ScrollingViewOverScrollDecorAdapter(View view, boolean horizontal) {
        mView = view;
        mHorizontal = horizontal;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        return mHorizontal ? !mView.canScrollHorizontally(-1) : !mView.canScrollVertically(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return mHorizontal ? !mView.canScrollHorizontally(1) : !mView.canScrollVertically(1);
    }
}
