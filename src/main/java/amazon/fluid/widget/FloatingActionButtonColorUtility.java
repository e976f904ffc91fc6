package amazon.fluid.widget;

import android.graphics.Color;

/**
 * Utility class for color operations on {@link amazon.fluid.widget.FloatingActionButton}
 */
final class FloatingActionButtonColorUtility {

    /*
     * This is a hard coded value and cannot be changed dynamically.
     */
    private static final float BRIGHTNESS_THRESHOLD = 25.0f;
    /**
     * These fields are not used; getLumaValue uses literal weights, with 0.59 on green and 0.11 on
     * blue.
     */
    private static final float LUMA_RED             = 0.3f;
    private static final float LUMA_GREEN           = 0.11f;
    private static final float LUMA_BLUE            = 0.59f;

    private FloatingActionButtonColorUtility() {
        // Cannot instantiate this utility class.
    }

    public static float getLumaValue(int color) {
        // For example, pure red (255, 0, 0) gives 76.5 and black gives 0. The result ranges from 0
        // to 255.
        float brightness = (0.3f * Color.red(color)) +
                (0.59f * Color.green(color)) +
                (0.11f * Color.blue(color));

        return brightness;
    }

    public static boolean isBrightColored(int color) {
        float lumaValue = getLumaValue(color);

        // Only very dark colors, with a luma of 25 or less, count as not bright.
        if (lumaValue > BRIGHTNESS_THRESHOLD) {
            return true;
        }

        return false;
    }

}
