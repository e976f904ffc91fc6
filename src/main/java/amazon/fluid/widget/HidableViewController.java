package amazon.fluid.widget;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Moves a hidable view (a toolbar above a scrolling view) up out of sight as the content scrolls
 * down, and back as it scrolls up; a finished scroll settles it fully shown or fully hidden.
 *
 * @param <T> the scrolling view
 */
public abstract class HidableViewController<T extends View> {
    private static final long SNAP_DURATION_MS = 200;

    protected T mScrollingView;
    protected View mHidableView;
    boolean mSnapToPlace = true;
    private int mMaxHideDistance = -1;
    private ObjectAnimator mAnimator;

    /** Called once a scrolling view is set: start observing it. */
    public abstract void onSetScrollingContainer();

    /** Called when the scrolling view is replaced: stop observing it. */
    public abstract void onScrollingContainerRemoved(T scrollingContainer);

    public void setScrollingContainer(T scrollingView) {
        if (mScrollingView != null) {
            onScrollingContainerRemoved(mScrollingView);
        }
        mScrollingView = scrollingView;
        onSetScrollingContainer();
    }

    public void setHidableView(View view) {
        mHidableView = view;
    }

    public void setMaxHideDistance(int maxHideDistance) {
        mMaxHideDistance = maxHideDistance;
    }

    /** The view's height, once it has one, is the distance; -1 until then. */
    public void setMaxHideDistance(View view) {
        mMaxHideDistance = view.getHeight() > 0 ? view.getHeight() : -1;
    }

    /** @return how far the hidable view can move, or -1 when not known yet. */
    public int getMaxHideDistance() {
        return mMaxHideDistance;
    }

    private int hideDistance() {
        return mMaxHideDistance >= 0 ? mMaxHideDistance : mHidableView.getHeight();
    }

    /** @return the height of the part of the hidable view that shows. */
    public int getHidableViewVisibleHeight() {
        return mHidableView == null ? 0 : Math.max(0, mHidableView.getHeight() + Math.round(mHidableView.getTranslationY()));
    }

    /** Content scrolled by dy (positive: down the content): the view moves up by as much, within its distance. */
    public void onScrollBy(int dy) {
        if (mHidableView != null && dy != 0) {
            float translation = Math.max(-hideDistance(), Math.min(0, mHidableView.getTranslationY() - dy));
            mHidableView.setTranslationY(translation);
        }
    }

    /** Settles the view to whichever end, shown or hidden, is nearer. */
    public void finishScroll() {
        if (mHidableView != null) {
            cancelAnimators();
            float hidden = -hideDistance();
            float target = mHidableView.getTranslationY() < hidden / 2 ? hidden : 0;
            mAnimator = ObjectAnimator.ofFloat(mHidableView, View.TRANSLATION_Y, target);
            mAnimator.setDuration(SNAP_DURATION_MS);
            mAnimator.start();
        }
    }

    public void cancelAnimators() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    protected void setScrollingViewPaddingTop(int top) {
        if (mScrollingView != null) {
            mScrollingView.setPadding(mScrollingView.getPaddingLeft(), top,
                    mScrollingView.getPaddingRight(), mScrollingView.getPaddingBottom());
        }
    }
}
