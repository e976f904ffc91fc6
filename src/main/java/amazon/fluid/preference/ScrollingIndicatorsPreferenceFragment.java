/*
 * Builds a preference list screen whose list is paired with two scroll indicators that follow it.
 * onCreateView inflates the layout, pads the list's top, finds both indicators and passes all
 * three to setUpScrollingIndicators. That helper makes one scroll listener that pushes the list's
 * offset, extent and range into both indicators. The listener is registered on the view tree only
 * while the list is attached to a window.
 */
package amazon.fluid.preference;

import amazon.fluid.alexa.R;
import amazon.fluid.widget.CircleOnLineIndicator;
import amazon.fluid.widget.EyeIndicator;
import amazon.fluid.widget.VerticalScrollingListView;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A preference fragment whose list is accompanied by scrolling indicators
 * that follow the list's scroll position.
 */
public class ScrollingIndicatorsPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Adds no preferences itself.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not here.
        View root = inflater.inflate(R.layout.f_preference_list_fragment, container, false);

        // The cast requires the layout's list to be a VerticalScrollingListView, or a
        // ClassCastException is thrown.
        VerticalScrollingListView listView = (VerticalScrollingListView)root.findViewById(android.R.id.list);
        // getDimension gives pixels as a float; the cast truncates, so 12.7 becomes 12.
        int paddingTop = (int) getResources().getDimension(R.dimen.f_preferenceListPaddingTop);
        // setPadding replaces all four sides, so left, right and bottom padding become 0.
        listView.setPadding(0, paddingTop, 0, 0);

        EyeIndicator listViewIndicator = (EyeIndicator)root.findViewById(R.id.eye_indicator);
        CircleOnLineIndicator circleOnLineIndicator =
                (CircleOnLineIndicator) root.findViewById(R.id.circle_on_line_indicator);

        setUpScrollingIndicators(listViewIndicator, circleOnLineIndicator, listView);

        return root;
    }

    // Keeps both indicators in sync with the list's scroll extent, offset and range.
    private static void setUpScrollingIndicators(final EyeIndicator eyeIndicator,
            final CircleOnLineIndicator circleOnLineIndicator, final VerticalScrollingListView listView) {
        // A single instance is kept so the detach handler removes the same object the attach
        // handler added.
        final ViewTreeObserver.OnScrollChangedListener l =
                new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                final int extent = listView.computeVerticalScrollExtent();
                final int offset = listView.computeVerticalScrollOffset();
                final int range = listView.computeVerticalScrollRange();
                eyeIndicator.setExtents(offset, extent, range);
                // The circle indicator is shown on every scroll change before its extents are
                // updated.
                circleOnLineIndicator.show();
                circleOnLineIndicator.setExtents(offset, extent, range);
            }
        };
        listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The observer is fetched at attach time so the listener lands on the current
                // window's view tree.
                v.getViewTreeObserver().addOnScrollChangedListener(l);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing on detach stops scroll callbacks into the indicators once the list
                // leaves the window.
                v.getViewTreeObserver().removeOnScrollChangedListener(l);
            }
        });
    }

}
