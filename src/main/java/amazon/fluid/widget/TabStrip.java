/*
 * A horizontal row of text or icon tabs with exactly one selected tab while any exist. The
 * selected tab's text turns white and a bar is drawn under it. Padding and bar height are given in
 * dp and converted with the display density. Adding the first tab selects it. Removing the
 * selected tab selects the tab now at position 0. Each selection, including a repeat of the same
 * tab, notifies all listeners. The measure mode decides each tab's layout params and whether the
 * strip stretches to the width it is offered.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of tabs inside a {@link TabHorizontalScrollView}: title or icon tabs, one selected
 * (underlined), measured as the {@link TabMeasureMode} says.
 */
class TabStrip extends LinearLayout {
    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = 0xFF9AA4B0;
    private static final int INDICATOR_COLOR = 0xFF00CAFF;

    interface OnItemSelectedListener {
        void onItemSelected(View view);
    }

    private final List<OnItemSelectedListener> mListeners = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private final int mTabPadding;
    private TabMeasureMode mTabMeasureMode = TabMeasureMode.AUTO;
    private View mSelectedTab;

    TabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this is cleared, and the indicator bar is drawn there.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the bar is 6 px tall and the horizontal tab padding is 32 px, with half
        // that above and below.
        mIndicatorHeight = Math.round(3 * density);
        mTabPadding = Math.round(16 * density);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
    }

    void addOnItemSelectedListener(OnItemSelectedListener listener) {
        mListeners.add(listener);
    }

    View addTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextColor(UNSELECTED_COLOR);
        tab.setGravity(Gravity.CENTER);
        return add(tab);
    }

    View addTab(Drawable icon) {
        ImageView tab = new ImageView(getContext());
        tab.setImageDrawable(icon);
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return add(tab);
    }

    private View add(View tab) {
        tab.setPadding(mTabPadding, mTabPadding / 2, mTabPadding, mTabPadding / 2);
        tab.setFocusable(true);
        tab.setClickable(true);
        addView(tab, layoutParams());
        // The first tab added is selected, which also calls the listeners.
        if (mSelectedTab == null) {
            setSelectedTab(tab);
        }
        return tab;
    }

    /**
     * AUTO uses width 0 with weight 1, so tabs get equal widths. FILL wraps content and splits the
     * spare width by weight. Any other mode just wraps content.
     */
    private LayoutParams layoutParams() {
        switch (mTabMeasureMode) {
            case AUTO:
                return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            case FILL:
                return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
            default:
                return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
    }

    void setSelectedTab(int position) {
        setSelectedTab(getTab(position));
    }

    void setSelectedTab(View view) {
        // A null view is ignored; getChildAt returns null for an out-of-range position. A view
        // that belongs to another parent is also ignored.
        if (view == null || view.getParent() != this) {
            return;
        }
        if (mSelectedTab != null) {
            select(mSelectedTab, false);
        }
        mSelectedTab = view;
        select(view, true);
        invalidate();
        // Listeners run even when the tab was already selected.
        for (OnItemSelectedListener listener : mListeners) {
            listener.onItemSelected(view);
        }
    }

    /**
     * Only TextView tabs change colour; icon tabs change only their selected state.
     */
    private static void select(View tab, boolean selected) {
        tab.setSelected(selected);
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    View getSelectedTab() {
        return mSelectedTab;
    }

    int getSelectedTabPosition() {
        return mSelectedTab == null ? -1 : indexOfChild(mSelectedTab);
    }

    View getTab(int position) {
        return getChildAt(position);
    }

    int getTabPosition(View tabView) {
        return indexOfChild(tabView);
    }

    int getTabCount() {
        return getChildCount();
    }

    void removeTab(View view) {
        removeView(view);
        // After the selected tab is removed, the tab now at 0 is selected. If no tabs remain,
        // getTab(0) is null and nothing is selected.
        if (view == mSelectedTab) {
            mSelectedTab = null;
            setSelectedTab(0);
        }
    }

    void removeTab(int position) {
        removeTab(getTab(position));
    }

    void removeAllTabs() {
        removeAllViews();
        // Clears the selection without calling listeners.
        mSelectedTab = null;
    }

    void setTabMeasureMode(TabMeasureMode tabMeasureMode) {
        mTabMeasureMode = tabMeasureMode;
        // Tabs that already exist get params for the new mode too.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(layoutParams());
        }
    }

    TabMeasureMode getTabMeasureMode() {
        return mTabMeasureMode;
    }

    /**
     * The scroll view measures the strip with no width limit; in AUTO and FILL mode the tabs then
     * spread over the width it shows, when they need less.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec);
        // Example: offered 1080 px while the tabs need 600 px, so the strip is measured again at
        // exactly 1080 px and the weights spread the extra space. WRAP keeps 600 px.
        if (mTabMeasureMode != TabMeasureMode.WRAP && getMeasuredWidth() < available) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelectedTab != null) {
            // The bar spans the selected tab's left and right edges along the strip's bottom
            // mIndicatorHeight pixels.
            canvas.drawRect(mSelectedTab.getLeft(), getHeight() - mIndicatorHeight, mSelectedTab.getRight(),
                    getHeight(), mIndicatorPaint);
        }
    }
}
