/*
 * Picks the adapter position whose item should be stuck to the top of a RecyclerView laid out by a
 * LinearLayoutManager, allowing for a top offset in pixels. It returns -1 when the list is pulled
 * down by more than 4 px, or when, near the start, the first visible item still sits below the
 * offset. Otherwise it finds the first visible item reaching the offset line and walks back from
 * there to the nearest item of the sticky view type.
 */
package amazon.fluid.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

/**
 * Class to find an item that needs to be stuck to top of RecyclerView.
 */
class StickyItemFinder {
    private static final String TAG = StickyItemFinder.class.getName();

    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final int mViewTypeSticky;
    private final int mStickyBadgeTopOffset;

    StickyItemFinder(RecyclerView recyclerView, LinearLayoutManager layoutManager,
            int viewTypeSticky,int stickyBadgeTopExtraSpace) {
        mRecyclerView = recyclerView;
        mLayoutManager = layoutManager;
        mViewTypeSticky = viewTypeSticky;
        mStickyBadgeTopOffset = stickyBadgeTopExtraSpace;
    }

    /**
     * Finds the position of the item to stick to the top.
     *
     * @return the sticky item position, or -1 if there is none
     */
    public int findStickyItemPosition() {
        int itemPosition = -1;

        if (!isOverScrollingFromBottom()) {
            int firstVisibleItemPosition =
                    mLayoutManager.findFirstVisibleItemPosition();

            View firstVisibleItem =
                    mLayoutManager.findViewByPosition(firstVisibleItemPosition);
            if ( areAllItemsBelowOffset(firstVisibleItemPosition, firstVisibleItem)) {
                Log.d(TAG, "all items below offset: Returning no position");
            } else {
                int firstVisibleItemPositionBelowOffset = getFirstPositionBelowOffsetFromTop(firstVisibleItemPosition);

                itemPosition = getNearestStickyItemAbovePosition(firstVisibleItemPositionBelowOffset);
            }
        }

        return itemPosition;
    }

    boolean areAllItemsBelowOffset(int firstVisibleItemPosition, View firstVisibleItem) {
        float firstVisibleItemY = firstVisibleItem == null ? 0 : firstVisibleItem.getY();

        // True only for first visible positions of 1 or less, -1 included, whose top lies below
        // the offset; without a view the Y counts as 0.
        return firstVisibleItemPosition - 1 <= 0 && firstVisibleItemY > mStickyBadgeTopOffset;
    }

    private int getFirstPositionBelowOffsetFromTop(int startFrom) {
        int last = mLayoutManager.findLastVisibleItemPosition();
        int first = -1;

        for (int i=startFrom;i <= last; i++) {
            View v = mLayoutManager.findViewByPosition(i);
            // Picks the first item whose bottom reaches the offset line. Example: with an offset
            // of 50, an item at Y -10 with height 40 ends at 30 and is skipped, while the next at
            // Y 30 with height 40 ends at 70 and is chosen.
            if (v.getY() + v.getHeight() >= mStickyBadgeTopOffset) {
                first = i;
                break;
            }
        }

        // If no visible item reaches the line, the last visible position is used.
        if (first == -1) {
            first = last;
            Log.w(TAG, "could not find any item below offsetFromTop, it may be too large: " + mStickyBadgeTopOffset);
        }

        return first;
    }

    boolean isOverScrollingFromBottom() {
        return mRecyclerView.getTranslationY() > 4.0 /* safe offset */;
    }

    boolean canScrollThroughTopPadding() {
        return !mRecyclerView.getClipToPadding() && mRecyclerView.getPaddingTop() > 0;
    }

    /**
     *
     * @param startFrom position to search from
     * @return nearest sticky item position at or above startFrom, or -1 if there is none
     */
    int getNearestStickyItemAbovePosition(int startFrom) {
        RecyclerView.Adapter recyclerViewAdapter = mRecyclerView.getAdapter();
        // TODO: this can be optimized.
        int pos = startFrom;
        // The search includes startFrom itself and moves backward until the view type matches; any
        // negative start gives -1.
        while (pos >= 0 && recyclerViewAdapter.getItemViewType(pos) != mViewTypeSticky) {
            pos--;
        }
        if (pos < 0) {
            Log.d(TAG, "getNearestStickyItemAbovePosition: Returning no position");
            pos = -1;
        }
        return pos;
    }
}
