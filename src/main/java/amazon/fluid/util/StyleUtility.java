package amazon.fluid.util;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A utility class for styling various view components from the project.
 */
public final class StyleUtility {

    /** Grid spacing scale flag; currently off. */
    private static final boolean SCALE = false;

    /** Decoration tag for RecyclerViews handled by {@link #styleGridItems(RecyclerView)}. */
    private static final int DECORATION_TAG = R.id.f_recycler_grid_style_tag;

    /** Previous view left padding. */
    private static final int PREV_LEFT_PADDING_TAG =
            R.id.f_recycler_grid_style_previous_left_padding_tag;

    /** Previous view right padding. */
    private static final int PREV_RIGHT_PADDING_TAG =
            R.id.f_recycler_grid_style_previous_right_padding_tag;

    /**
     * Create a new instance of {@link StyleUtility}, which is a private method
     * meant to prevent unnecessary instantiation. This is a collection
     * of static methods for styling various Fluid components.
     */
    private StyleUtility() {
    }

    /**
     * A convenience method to style a {@link SwipeRefreshLayout} at startup.
     * Styling parameters are drawn from the {@link R.styleable#f_SwipeRefresh}
     * attributes.
     *
     * @param swipeRefreshLayout a {@link SwipeRefreshLayout} into which we inject the specified
     *                           properties.
     */
    public static void style(final SwipeRefreshLayout swipeRefreshLayout) {
        // Null attribute set with f_swipeRefreshStyle as the default style means values come only
        // from the theme; missing colors fall back to light gray.
        final TypedArray a = swipeRefreshLayout.getContext().obtainStyledAttributes(
                null, R.styleable.f_SwipeRefresh,
                R.attr.f_swipeRefreshStyle, 0);

        final int firstColor = a.getColor(
                R.styleable.f_SwipeRefresh_f_refresh_first_color, Color.LTGRAY);
        final int secondColor = a.getColor(
                R.styleable.f_SwipeRefresh_f_refresh_second_color, Color.LTGRAY);
        final int thirdColor = a.getColor(
                R.styleable.f_SwipeRefresh_f_refresh_third_color, Color.LTGRAY);
        final int forthColor = a.getColor(
                R.styleable.f_SwipeRefresh_f_refresh_fourth_color, Color.LTGRAY);

        // Read as a resource id, not a resolved color, because setProgressBackgroundColor is given
        // the id.
        final int backgroundColor = a.getResourceId(
                R.styleable.f_SwipeRefresh_f_processBackground, R.color.f_gray_50);

        final int distanceToTriggerSync = a.getDimensionPixelSize(
                R.styleable.f_SwipeRefresh_f_distanceToTriggerSync, 0);
        final int startOffset = a.getDimensionPixelSize(
                R.styleable.f_SwipeRefresh_f_startOffset, 0);
        final int endOffset = a.getDimensionPixelSize(
                R.styleable.f_SwipeRefresh_f_endOffset, 0);

        // The TypedArray must be recycled only after every value above has been read from it.
        a.recycle();

        swipeRefreshLayout.setColorSchemeColors(
                firstColor, secondColor, thirdColor, forthColor);
        swipeRefreshLayout.setProgressBackgroundColor(backgroundColor);
        // A value of 0 means unset, so the layout's own default trigger distance and progress
        // offset are kept. The offset is applied only when an end offset is present.
        if (distanceToTriggerSync > 0) {
            swipeRefreshLayout.setDistanceToTriggerSync(distanceToTriggerSync);
        }
        if (endOffset > 0) {
            swipeRefreshLayout.setProgressViewOffset(false, startOffset, endOffset);
        }
    }

    /**
     * Styles the grid items such that they find themselves mostly centered
     * on the provided {@link RecyclerView}. Only to be used with
     * {@link GridLayoutManager}.
     *
     * @param rv the RecyclerView we're styling.
     */
    public static void styleGridItems(final RecyclerView rv) {
        styleGridItems(rv, false);
    }

    /**
     * Styles the grid items such that they find themselves mostly centered
     * on the provided {@link RecyclerView}. Only to be used with
     * {@link GridLayoutManager}.
     *
     * @param rv the RecyclerView we're styling.
     * @param useWideCards Set to true if wide cards will be used
     */
    public static void styleGridItems(final RecyclerView rv, final boolean useWideCards) {
        styleGridItems(rv, useWideCards, false);
    }

    /**
     * Styles the grid items such that they find themselves mostly centered
     * on the provided {@link RecyclerView}. Only to be used with
     * {@link GridLayoutManager}. The downloaded toggle can be added with a flag.
     *
     * @param rv the RecyclerView we're styling.
     * @param useWideCards Set to true if wide cards will be used
     * @param useDownloadedToggle Whether a downloaded toggle exists
     */
    public static void styleGridItems(final RecyclerView rv,
                                      final boolean useWideCards,
                                      final boolean useDownloadedToggle) {
        final RecyclerView.LayoutManager manager = rv.getLayoutManager();
        // Any other layout manager is left untouched, including earlier styling.
        if (manager instanceof GridLayoutManager) {
            final Context c = rv.getContext();
            // Earlier decoration and padding are removed first so styling twice does not stack
            // decorations or save already-adjusted padding as the original.
            removeGridStyling(rv);
            final Resources r;
            r = c.getResources();

            final int expNumColumns;
            final int expGridItemWidth;
            final int expHorizontalMargin;

            if (useWideCards) {
                expNumColumns = r.getInteger(R.integer.f_grid_item_num_columns_wide);
                expGridItemWidth = r.getDimensionPixelSize(R.dimen.f_grid_item_wide_width);
                expHorizontalMargin = r.getDimensionPixelSize(
                        R.dimen.f_grid_horizontal_margins_wide_item);
            } else {
                expNumColumns = r.getInteger(R.integer.f_grid_item_num_columns);
                expGridItemWidth = r.getDimensionPixelSize(R.dimen.f_grid_item_standard_width);
                expHorizontalMargin = r.getDimensionPixelSize(R.dimen.f_grid_horizontal_margins);
            }

            // 0) Calculate the expected horizontal padding as-initially-dimensioned
            final int screenWidthPx = r.getDisplayMetrics().widthPixels;
            // Space left over after the expected columns. Example: width 1280, 4 columns of 300
            // gives 80 px.
            int horPadPx = screenWidthPx - expNumColumns * expGridItemWidth;
            int numColumns = expNumColumns;
            // 1) Decrement the number of columns if we have negative horizontal padding
            while (numColumns > 1
                    && (horPadPx - (expHorizontalMargin * 2)) < 0) {
                numColumns--;
                horPadPx = screenWidthPx - numColumns * expGridItemWidth;
            }
            // 2) Distribute the horizontal margins as so...
            final int hackedLeftRightPadding;
            final RecyclerView.ItemDecoration hackedDecoration;
            if (numColumns > 1) {
                // Whatever remains beyond the two margins is split over the (n-1)*2 inner
                // half-gaps between cards. Example: 100 leftover, margin 20, 3 columns: tmp = 60/4
                // = 15, side padding = 5. Integer division drops the remainder.
                final int tmp = (horPadPx - (2 * expHorizontalMargin)) / ((numColumns - 1) * 2);
                hackedLeftRightPadding = expHorizontalMargin - tmp;
                hackedDecoration = new RecyclerViewGridSpacingDecoration(useWideCards, tmp,
                        useDownloadedToggle);
            } else { // single column
                // With one column the leftover is split evenly on both sides, which centers the
                // card; this can be negative when the card is wider than the screen.
                hackedLeftRightPadding = horPadPx / 2;
                hackedDecoration = new RecyclerViewGridSpacingDecoration(useWideCards, 0,
                        useDownloadedToggle);
            }

            // The padding is read after removeGridStyling, so the saved values are the pre-styling
            // ones.
            final int prevLeftPadding = rv.getPaddingLeft();
            final int prevRightPadding = rv.getPaddingRight();

            // Apply the computed padding and remember the previous values.
            rv.setPadding(hackedLeftRightPadding, rv.getPaddingTop(),
                    hackedLeftRightPadding, rv.getPaddingBottom());
            rv.addItemDecoration(hackedDecoration);
            // These tags are how removeGridStyling later finds the decoration and restores
            // padding, so both methods must use the same ids.
            rv.setTag(DECORATION_TAG, hackedDecoration);
            rv.setTag(PREV_LEFT_PADDING_TAG, prevLeftPadding);
            rv.setTag(PREV_RIGHT_PADDING_TAG, prevRightPadding);

            ((GridLayoutManager) manager).setSpanCount(numColumns);

        }

    }

    /**
     * Removes the grid style for the supplied {@link RecyclerView}. Such styling
     * was added via {@link #styleGridItems(RecyclerView)}.
     *
     * @param rv the RecyclerView from which we remove grid styling.
     */
    public static void removeGridStyling(final RecyclerView rv) {
        final Object previousDecorationObj = rv.getTag(DECORATION_TAG);
        // Padding is only restored when a decoration tag exists, so an unstyled view keeps its
        // padding.
        if (null != previousDecorationObj && previousDecorationObj instanceof RecyclerView
                .ItemDecoration) {
            rv.removeItemDecoration((RecyclerView.ItemDecoration) previousDecorationObj);

            final Object prevLeftPaddingTagObj = rv.getTag(PREV_LEFT_PADDING_TAG);
            final Object prevRightPaddingTagObj = rv.getTag(PREV_RIGHT_PADDING_TAG);

            final int prevLeftPadding;
            if (null != prevLeftPaddingTagObj) {
                // Stored by styleGridItems as an autoboxed int; if no value was stored, the
                // current padding is kept.
                prevLeftPadding = (Integer) prevLeftPaddingTagObj;
            } else {
                prevLeftPadding = rv.getPaddingLeft();
            }

            final int prevRightPadding;
            if (null != prevRightPaddingTagObj) {
                prevRightPadding = (Integer) prevRightPaddingTagObj;
            } else {
                prevRightPadding = rv.getPaddingRight();
            }

            rv.setPadding(prevLeftPadding, rv.getPaddingTop(),
                    prevRightPadding, rv.getPaddingBottom());
        }
    }

}
