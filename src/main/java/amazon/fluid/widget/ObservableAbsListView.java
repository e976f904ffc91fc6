package amazon.fluid.widget;

/**
 * A scrolling view that reports its scroll deltas and scroll state to listeners.
 */
public interface ObservableAbsListView {
    void addScrollChangeListener(ScrollChangeListener listener);

    void removeScrollChangeListener(ScrollChangeListener listener);

    void addScrollStateChangeListener(ScrollStateChangeListener listener);

    void removeScrollStateChangeListener(ScrollStateChangeListener listener);

    /**
     * @return how far the content's top is below the view's top, or -1 when it has scrolled away.
     */
    int getDistanceFromTop();
}
