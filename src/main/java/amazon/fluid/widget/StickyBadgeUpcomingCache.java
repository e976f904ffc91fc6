package amazon.fluid.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Caches badge views by position. Entries can be invalidated, validated again while laying out,
 * and the ones left invalidated can be removed from their container.
 */
class StickyBadgeUpcomingCache {
    private final Map<Integer, CachedBadgeView> mCachedBadgeViewsMap = new HashMap<Integer, CachedBadgeView>();

    /**
     * Invalidates all of the views in the BadgeUpcomingView cache.
     *
     */
    void invalidateCache() {
        // Marks every entry stale; entries not validated or re-cached before
        // removeInvalidatedBadgeViews are dropped.
        for (CachedBadgeView cachedBadgeView : mCachedBadgeViewsMap.values()) {
            cachedBadgeView.mInLayout = false;
        }
    }

    /**
     * Mark the given cache entry as validated.
     *
     * @param stickyPosition
     *            The sticky position that must be validated.
     *
     */
    void validateCachedBadgeView(int stickyPosition) {
        // Throws NullPointerException if the position is not cached; check isCached first.
        mCachedBadgeViewsMap.get(stickyPosition).mInLayout = true;
    }

    /**
     * Goes through each cache entry and removes the ones that were not validated.
     */
    void removeInvalidatedBadgeViews(ViewGroup badgeContainer) {
        // Keys are collected first so the map is not changed while iterating its entries.
        List<Integer> mRemovedItems = new LinkedList<Integer>();
        for (Map.Entry<Integer, CachedBadgeView> cachedBadgeViewEntry : mCachedBadgeViewsMap
                .entrySet()) {
            CachedBadgeView cachedBadgeView = cachedBadgeViewEntry.getValue();
            if (!cachedBadgeView.mInLayout) {
                badgeContainer.removeView(cachedBadgeView.mView);
                mRemovedItems.add(cachedBadgeViewEntry.getKey());
            }
        }

        for (int mRemovedItem : mRemovedItems) {
            mCachedBadgeViewsMap.remove(mRemovedItem);
        }
    }


    /**
     * Caches the given Badge View at the supplied sticky position, replacing any previous entry
     * for that position, and marks it as in the layout.
     *
     * @param stickyPosition
     *            The position to be cached.
     * @param badgeView
     *            The view associated with that sticky position.
     *
     */
    void cacheBadgeView(int stickyPosition, View badgeView) {
        CachedBadgeView cachedBadgeView = new CachedBadgeView();
        cachedBadgeView.mInLayout = true;
        cachedBadgeView.mView = badgeView;
        mCachedBadgeViewsMap.put(stickyPosition, cachedBadgeView);
    }

    /**
     * Returns the Badge View for the sticky position supplied.
     *
     * @param stickyPosition
     *            The position to look up.
     *
     * @return The cached BadgeUpcomingView.
     */
    View getCachedBadgeView(int stickyPosition) {
        // Throws NullPointerException for an uncached position; check isCached first.
        return mCachedBadgeViewsMap.get(stickyPosition).mView;
    }

    /**
     * Returns true if the cache has the Badge Upcoming View for the position supplied.
     *
     * @param stickyPosition
     *            The position to check.
     *
     * @return True if the position can be found in the cache.
     */
    boolean isCached(int stickyPosition) {
        return mCachedBadgeViewsMap.containsKey(stickyPosition);
    }

    /**
     * A cached view and whether it is part of the current layout.
     *
     */
    private static class CachedBadgeView {
        boolean mInLayout;

        View mView;
    }
}
