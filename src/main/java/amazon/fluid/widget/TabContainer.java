/*
 * Declares the contract TabBar delegates its tab handling to: adding tabs by title or icon,
 * selecting, finding, counting and removing them by view or index, the measure mode, and the
 * hosting view.
 */
package amazon.fluid.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The interface for a container holding a list of Tabs.
 */
interface TabContainer {
    View addTab(CharSequence title);
    View addTab(Drawable icon);
    void setSelectedTab(int position);
    void setSelectedTab(View view);
    View getTab(int position);
    int getTabPosition(View tabView);
    int getTabCount();
    void removeTab(View view);
    void removeTab(int position);
    void removeAllTabs();
    View getView();
    int getSelectedTabPosition();
    void setTabMeasureMode(TabMeasureMode tabMeasureMode);
    TabMeasureMode getTabMeasureMode();
}
