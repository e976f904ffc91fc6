package amazon.fluid.widget;

/**
 * Hears an observed scrolling view's scroll state, one of the
 * {@link android.widget.AbsListView.OnScrollListener} SCROLL_STATE_ values.
 */
public interface ScrollStateChangeListener {
    void onScrollStateChanged(int scrollState);
}
