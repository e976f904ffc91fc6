package amazon.fluid.widget;

import android.graphics.drawable.Drawable;

/**
 * A delegate class for classes interacting with {@link amazon.fluid.widget.FloatingActionButton},
 * the main point of this being to split up the logic primarily because there are currently two
 * implementations that are drastically different.
 */
interface FloatingActionButtonDelegate {

    /**
     * Sets the background with a {@link Drawable background}. This method factors in the shadow
     * padding when rendering the custom background in pre-Lollipop devices.
     */
    public void setBackground(Drawable background);

    /**
     * Sets the elevation for the floating action button.
     */
    public void setElevation(float elevation);

    /**
     * Returns the elevation of the floating action button.
     */
    public float getElevation();

    /**
     * Returns the shadow padding of the floating action button. For pre-Lollipop devices, this
     * value changes when the elevation changes.
     */
    public float getShadowPadding();

    /**
     * Sets the diameter for the floating action button. Note: Rendering the button may still be
     * limited by the size of the view it is drawn on.
     */
    public void setDiameter(int diameter);

    /**
     * Returns the diameter of the floating action button.
     */
    public int getDiameter();

    /**
     * Sets the color for the floating action button.
     */
    public void setCircleColor(int color);

    /**
     * Returns the color of the floating action button.
     */
    public int getCircleColor();

    /**
     * Returns the minimum width the view must render at.
     */
    public float getMinWidth();

    /**
     * Returns the minimum height the view must render at.
     */
    public float getMinHeight();

}
