package amazon.fluid.widget;

/**
 * This enum class indicates how the TabBar should measure the width of the Tabs
 */
public enum TabMeasureMode {
    /**
     * This mode indicates that the Tabs should be measured automatically and are expected to fill the width of the 
     * TabBar.
     */
    AUTO,

    /**
     * This mode indicates that the Tabs should be measured according to their content
     */
    WRAP,

    /**
     * This mode indicates that the Tabs should be measured according to their content and then the extra space
     * given to the TabBar should be distributed evenly amongst all Tabs
     */
    FILL;
}
