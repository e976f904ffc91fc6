package amazon.fluid.widget;

/**
 * Hears how far an observed scrolling view has scrolled since the last call.
 */
public interface ScrollChangeListener {
    void onScrollChanged(int dx, int dy);
}
