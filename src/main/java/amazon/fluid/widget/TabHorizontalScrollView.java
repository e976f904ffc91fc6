/*
 * Holds every tab inside one TabStrip child of a horizontally scrolling view and forwards each
 * TabContainer call to that strip. It also scrolls so that the selected tab sits near the
 * horizontal centre. Selecting by view scrolls at once. Any selection the strip reports to its
 * listener posts a scroll that runs later on the view's message queue.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * The container object used to contain the list of Tabs.
 */
class TabHorizontalScrollView extends HorizontalScrollView implements TabContainer {
    /**
     * Asks the strip for the selected tab only when it runs, not when it is posted, so it scrolls
     * to whichever tab is selected by then.
     */
    private final Runnable mScrollToTabRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToTab(mTabStrip.getSelectedTab());
        }
    };
    private final TabStrip.OnItemSelectedListener mOnItemSelectedListener = new TabStrip.OnItemSelectedListener() {
        @Override
        public void onItemSelected(View view) {
            // Posting defers the scroll to the message queue instead of scrolling from inside the
            // strip's selection callback.
            post(mScrollToTabRunnable);
        }
    };
    private TabStrip mTabStrip;

    public TabHorizontalScrollView(Context context) {
        this(context, null, R.attr.f_tabHorizontalScrollViewStyle);
    }

    public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built through the package-level factory below, so a subclass can supply its own strip;
        // the listener is attached before the strip is added as a child.
        mTabStrip = createTabStrip(context);
        mTabStrip.addOnItemSelectedListener(mOnItemSelectedListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mTabStrip, params);

        //if no id is set via xml, give it an id
        if(getId() == View.NO_ID) {
            setId(R.id.f_tab_horizontal_scroll_view);
        }
    }

    @Override
    public View addTab(CharSequence title) {
        return mTabStrip.addTab(title);
    }

    @Override
    public View addTab(Drawable icon) {
        return mTabStrip.addTab(icon);
    }

    @Override
    public void setSelectedTab(int position) {
        mTabStrip.setSelectedTab(position);
    }

    @Override
    public void setSelectedTab(final View view) {
        mTabStrip.setSelectedTab(view);
        // Scrolls straight to the given view, without waiting for a posted scroll.
        scrollToTab(view);
    }

    @Override
    public View getTab(int position) {
        return mTabStrip.getTab(position);
    }

    @Override
    public int getTabPosition(View tabView) {
        return mTabStrip.getTabPosition(tabView);
    }

    @Override
    public int getTabCount() {
        return mTabStrip.getTabCount();
    }

    @Override
    public void removeTab(View view) {
        mTabStrip.removeTab(view);
    }

    @Override
    public void removeTab(int position) {
        mTabStrip.removeTab(position);
    }

    @Override
    public void removeAllTabs() {
        mTabStrip.removeAllTabs();
    }

    @Override
    public View getView() {
        // The scroll view itself is what TabBar adds, measures and lays out.
        return this;
    }

    @Override
    public int getSelectedTabPosition() {
        return mTabStrip.getSelectedTabPosition();
    }

    @Override
    public void setTabMeasureMode(TabMeasureMode tabMeasureMode) {
        mTabStrip.setTabMeasureMode(tabMeasureMode);
    }

    @Override
    public TabMeasureMode getTabMeasureMode() {
        return mTabStrip.getTabMeasureMode();
    }

    /* package */ void scrollToTab(View view) {
        // Left edge minus half the spare width centres the tab: a tab at left 400, width 100, in a
        // 300-wide view gives 400 - (300 - 100) / 2 = 300.
        final int scrollPosition = view.getLeft() - (getWidth() - view.getWidth()) / 2;
        smoothScrollTo(scrollPosition, 0);
    }

    /* package */ TabStrip getTabStrip() {
        return mTabStrip;
    }

    /**
     * Called from the constructor to create the single child strip.
     */
    TabStrip createTabStrip(Context context) {
        return new TabStrip(context);
    }
}
