/*
 * Sets item offsets for a RecyclerView laid out by a GridLayoutManager. Every item gets
 * mHorizontalSpacing on both the left and the right. Items in inner rows get half the grid item
 * spacing above and below, so two neighbouring rows add up to one full gap. The first and last
 * rows use dedicated top and bottom margins on their outer edge.
 */
package amazon.fluid.util;

import amazon.fluid.R;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Rectangular spacing class that will distribute equal spacing around all items in the RecyclerView
 * as well as equal spacing at the beginning
 */
class RecyclerViewGridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final boolean mWideItems;
    private final boolean mWithDownloadedToggle;
    private final int mHorizontalSpacing;

    public RecyclerViewGridSpacingDecoration(Boolean useWide, int horizSpace, boolean withDownloadedToggle) {
        mWideItems = useWide;
        mWithDownloadedToggle = withDownloadedToggle;
        mHorizontalSpacing = horizSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Resources resources = parent.getContext().getResources();
        int pos = parent.getChildPosition(view);

        final float gridItemSpacing = resources.getDimensionPixelSize(R.dimen.f_grid_item_spacing);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            // The span count is needed to work out rows, so any other layout manager is rejected
            // at layout time.
            throw new UnsupportedOperationException("RecyclerViewGridSpacingDecoration must be used with a GridLayoutManager!");
        }

        int numColumns = ((GridLayoutManager) layoutManager).getSpanCount();
        int topSpacing;
        int botSpacing;

        // Despite its name, this is the row index: with 3 columns, position 7 falls in row 2.
        int columnLocation = pos / numColumns;

        // The first-row branch is checked first, so a grid with a single row gets half spacing at
        // its bottom instead of the bottom margin.
        if (columnLocation == 0) {
            if (mWithDownloadedToggle) {
                topSpacing = 0; // The documents toggle has its parent margins accounted for already
            } else {
                topSpacing = resources.getDimensionPixelSize(R.dimen.f_grid_margin_top);
            }
            // The int cast truncates: a 9 px spacing gives 4 px here, so adjacent rows are 8 px
            // apart.
            botSpacing = (int) (gridItemSpacing / 2);
        } else if (columnLocation == (parent.getAdapter().getItemCount() - 1) / numColumns)  {
            topSpacing = (int) (gridItemSpacing / 2);
            botSpacing = resources.getDimensionPixelSize(R.dimen.f_grid_margin_bot);
        } else {
            topSpacing = (int) (gridItemSpacing / 2);
            botSpacing = (int) (gridItemSpacing / 2);
        }

        int rightSpacing = mHorizontalSpacing;
        int leftSpacing = rightSpacing;

        outRect.left = leftSpacing;
        outRect.right = rightSpacing;
        outRect.bottom = botSpacing;
        outRect.top = topSpacing;
    }
}
