/*
 * Draws a horizontal divider strip under selected RecyclerView rows, choosing them by the
 * adapter's view type. On the routines page it marks FEATURED and USER_ROUTINE rows; on the
 * featured page it marks rows whose view type is 0. The colour and height are read from resources
 * once, in the constructor.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.presenters.R;

public class RoutinesRecyclerViewItemDecorator extends RecyclerView.ItemDecoration {
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            RoutinesRecyclerViewItemDecorator.class.getSimpleName());

    private int mDividerHeight;
    /**
     * On the featured page, the raw adapter view type is compared to this value without going
     * through RoutineViewHolderType.
     */
    private int mFeatureViewType = 0;
    private boolean isFeaturedPage;
    private Paint mDividerPaint = new Paint();

    public RoutinesRecyclerViewItemDecorator(Context context, boolean fromFeaturePage) {
        mDividerPaint.setColor(getColor(context, R.color.f_white_10_percent));
        mDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
        isFeaturedPage = fromFeaturePage;
    }

    private int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left;
        int right;

        // Stops before the last visible child, so the bottom row never gets a divider.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            final View child = parent.getChildAt(i);
            final int itemPosition = parent.getChildAdapterPosition(child);
            if (itemPosition == RecyclerView.NO_POSITION) {
                continue;
            }
            final int viewType = parent.getAdapter().getItemViewType(itemPosition);
            if (!isFeaturedPage) {
                if (RoutineViewHolderType.fromInt(viewType) == RoutineViewHolderType.FEATURED
                        || RoutineViewHolderType.fromInt(viewType) == RoutineViewHolderType.USER_ROUTINE) {
                    logger.logi("onDraw", "Not a featured page. Adding divider");
                    // The strip spans the padded width, starts at the child's bottom edge and is
                    // mDividerHeight pixels tall. Because it is drawn in onDraw, it is painted
                    // beneath the item views.
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + mDividerHeight, mDividerPaint);
                }
            } else {
                if (viewType == mFeatureViewType) {
                    logger.logi("onDraw", "Featured Page. Adding divider");
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + mDividerHeight, mDividerPaint);
                }
            }
        }
    }
}
