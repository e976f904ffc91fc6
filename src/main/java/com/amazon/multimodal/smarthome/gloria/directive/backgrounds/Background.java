/*
 * Mutable holder for one background choice: an image URL that may be null, a Type category, an
 * optional tint Color, and a placeholder color string that starts at a fixed hex value and can be
 * replaced. getColorStateList turns the tint into a resource reference by delegating to the static
 * lookup in Color, returning null when no tint is set.
 */
package com.amazon.multimodal.smarthome.gloria.directive.backgrounds;

public class Background {
    public enum Type {
        DEFAULT, THERMOSTAT, CAMERA, GROUP, GROUP_GENERIC, GLOBAL
    }
    /**
     * Tint choices. GREEN through PURPLE are the four that group backgrounds take in turn, and
     * DEFAULT goes with the fixed default image.
     */
    public enum Color {
        DEFAULT,
        GREEN, BLUE, TEAL, PURPLE;

        /**
         * Get the ColorStateList value for the given color
         *
         * @param color
         */
        public static String getColorStateListForColor(Color color) {
            String colorStateList = null;
            // Every constant has a case, so the result is non-null for any non-null color. A null
            // argument makes the enum switch throw NullPointerException, so getColorStateList
            // checks for null before calling.
            switch (color) {
                case GREEN:
                    colorStateList = "@Fluid.color.f_smart_home_icon_tint_green";
                    break;
                case BLUE:
                    colorStateList = "@Fluid.color.f_smart_home_icon_tint_blue";
                    break;
                case TEAL:
                    colorStateList = "@Fluid.color.f_smart_home_icon_tint_teal";
                    break;
                case PURPLE:
                    colorStateList = "@Fluid.color.f_smart_home_icon_tint_purple";
                    break;
                case DEFAULT:
                    colorStateList = "@Fluid.color.f_smart_home_icon_tint_default";
                    break;
            }

            return colorStateList;
        }
    }

    private String url;
    private Type type;
    private Color color;
    /**
     * Kept unless setPlaceholderColor replaces it; the global-control background built in
     * EntityBackgroundMap replaces it with its own value.
     */
    private String placeholderColor = "#2D526E"; // default

    public Background(String url, Type type, Color color) {
        this.url = url;
        this.type = type;
        this.color = color;
    }

    /**
     * Get the url.
     *
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set the url.
     *
     * @param url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Get the type.
     *
     * @return type
     */
    public Type getType() {
        return type;
    }

    /**
     * Set the type.
     *
     * @param type
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Get the color.
     *
     * @return color
     */
    public Color getColor() {
        return color;
    }

    /**
     * Set the color.
     *
     * @param color
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Set the placeholder color.
     *
     * @param placeholderColor
     */
    public void setPlaceholderColor(String placeholderColor) {
        this.placeholderColor = placeholderColor;
    }

    /**
     * Get the placeholder color.
     *
     * @return placeholderColor
     */
    public String getPlaceholderColor() {
        return placeholderColor;
    }

    /**
     * Get the color state list for the current background color value.
     *
     * @return color state list, or null if no color is set
     */
    public String getColorStateList() {
        // Thermostat and camera backgrounds are built with a null color, so this branch is how
        // they yield no tint.
        if (color == null) {
            return null;
        }

        return Color.getColorStateListForColor(color);
    }
}
