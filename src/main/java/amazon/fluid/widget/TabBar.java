package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The TabBar is a container for displaying Tabs.
 */
public class TabBar extends ViewGroup {
    private static final String TAG = TabBar.class.getName();
    private static final boolean DEBUG = false;
    private final String mDefaultContentDescription;
    private TabHorizontalScrollView mTabHorizontalScrollView;
    private OnTabClickListener mOnTabClickListener;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_tabBarStyle);
    }
    
    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultContentDescription = context.getResources().getString(R.string.f_tabbar_tab_content_description);
        // The TabBar draws no background itself; the scroll view fills it.
        setWillNotDraw(true);//prevent background draw

        initContainer();

        //if no id is set via xml, give it an id
        if(getId() == View.NO_ID) {
            setId(R.id.f_tab_bar);
        }
    }

    /**
     * Sets the callback invoked when a Tab of the TabBar is clicked.
     * The clicked Tab is selected before the callback is invoked.
     *
     * @param onTabClickListener listener called, null for none.
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }
    
    /**
     * Returns the registered callback
     *
     * @return the OnTabClickListener registered, null if not set
     */
    public OnTabClickListener getOnTabClickListener() {
        return mOnTabClickListener;
    }

    /**
     * Add a Tab with the Title to the TabBar.
     * @param title title of the Tab
     * @return the added Tab view
     */
    public View addTab(final CharSequence title) {
        final View tabView = mTabHorizontalScrollView.addTab(title);
        // Each tab gets its own wrapper so a click passes the tab view to tabClicked.
        tabView.setOnClickListener(new TabClickListenerWrapper());
        // The content description resource is a format string with the title as its argument.
        final String label = String.format(mDefaultContentDescription, title);
        tabView.setContentDescription(label);
        return tabView;
    }
    
    /**
     * Add a Tab with the Drawable to the TabBar.
     * @param icon icon Drawable to be used as Tab
     * @return the added Tab view
     */
    public View addTab(Drawable icon) {
        final View tabView = mTabHorizontalScrollView.addTab(icon);
        tabView.setOnClickListener(new TabClickListenerWrapper());
        // Icon tabs have no title, so the description is formatted with an empty string.
        final String label = String.format(mDefaultContentDescription, "");
        tabView.setContentDescription(label);
        return tabView;
    }

    /**
     * Remove a Tab from the TabBar
     * See {@link #removeTab(int position)}
     * @param view Tab view to be removed
     */
    public void removeTab(View view) {
        mTabHorizontalScrollView.removeTab(view);
    }

    /**
     * Remove a Tab from the TabBar given the position of the Tab in the TabBar
     * @param position an index representing the location of the Tab
     */
    public void removeTab(int position) {
        mTabHorizontalScrollView.removeTab(position);
    }

    /**
     * Remove all Tabs from the TabBar with one call
     */
    public void removeAllTabs() {
        mTabHorizontalScrollView.removeAllTabs();
    }

    /**
     * Set the focus/selected Tab on the Tab with the given view
     * @param view Tab view
     */
    public void setSelectedTab(View view) {
        mTabHorizontalScrollView.setSelectedTab(view);
    }

    /**
     * Set the focus/selected Tab on the Tab given a certain position
     * @param position an index representing the location of the Tab
     */
    public void setSelectedTab(int position) {
        mTabHorizontalScrollView.setSelectedTab(position);
    }

    /**
     * @return position (index) of the selected tab
     */
    public int getSelectedTabPosition() {
        return mTabHorizontalScrollView.getSelectedTabPosition();
    }
    
    /**
     * Set the measure mode for all Tabs in this TabBar
     * @param tabMeasureMode mode for measuring Tab items
     * 
     * @see TabMeasureMode
     */
    public void setTabMeasureMode(TabMeasureMode tabMeasureMode) {
        mTabHorizontalScrollView.setTabMeasureMode(tabMeasureMode);
    }
    
    /**
     * @return the {@link TabMeasureMode} currently set on this TabBar.
     *     
     * @see #setTabMeasureMode
     */
    public TabMeasureMode getTabMeasureMode() {
        return mTabHorizontalScrollView.getTabMeasureMode();
    }

    /*package*/ TabContainer getContainer() {
        return mTabHorizontalScrollView;
    }
    
    public int getTabCount() {
        return mTabHorizontalScrollView.getTabCount();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        // r and b are in parent coordinates, so the local bounds are taken relative to l and t.
        final int right = (r - l) - getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = (b - t) - getPaddingBottom();

        // The single container child fills the area inside the padding.
        mTabHorizontalScrollView.getView().layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final View containerView = mTabHorizontalScrollView.getView();
        // The container is measured with MarginLayoutParams from initContainer, which
        // measureChildWithMargins needs.
        measureChildWithMargins(containerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        final int width = Math.max(containerView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth());
        final int height = Math.max(containerView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, containerView.getMeasuredState()),
                resolveSizeAndState(height, heightMeasureSpec, containerView.getMeasuredState() << MEASURED_HEIGHT_STATE_SHIFT));
    }

    public interface OnTabClickListener {
        /**
         * Invoked when the user presses a tab in the TabBar
         * @param position index of the tab clicked
         * @param tabView the clicked tab view
         */
        void onTabClick(int position, View tabView);
    }
    
    /*package*/ TabHorizontalScrollView createHorizontalScrollView() {
        return new TabHorizontalScrollView(getContext());
    }
    
    private void initContainer() {
        // The container is made through an overridable factory so package code can supply another
        // scroll view.
        mTabHorizontalScrollView = createHorizontalScrollView();
        LayoutParams params = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mTabHorizontalScrollView.getView(), params);
    }

    /*package*/ TabHorizontalScrollView getTabHorizontalScrollView() {
        return mTabHorizontalScrollView;
    }
    
    void tabClicked(View tabView) {
        // The position is looked up at click time, so it stays correct after tabs are added or
        // removed.
        final int position = mTabHorizontalScrollView.getTabPosition(tabView);

        // The tab is selected before the listener is called, so the listener sees the new
        // selection.
        selectTabOnTabClicked(position);

        if (mOnTabClickListener != null) {
            mOnTabClickListener.onTabClick(position, tabView);
        }
    }

    private class TabClickListenerWrapper implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            tabClicked(v);
        }
    }
    
    /**
     * Package code may override this to change or skip selection on click.
     */
    void selectTabOnTabClicked(int position) {
        //by default set the new tab as selected
        mTabHorizontalScrollView.setSelectedTab(position);
    }
}
