/*
 * Marks a text range whose colour alpha is scaled at draw time by a fixed factor, leaving the
 * colour arithmetic to Evaluate.adjustAlpha.
 */
package com.amazon.gloria.markup;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import com.amazon.gloria.property.Evaluate;

/**
 * Character style class for setting the alpha channel of the span's text color.
 * The alpha is expressed as a scaling factor relative to text's current alpha channel.
 * Alpha can be a float value from "0f" to "1f".
 * <p>
 * It adjust the alpha channel value as a percentage of the current text's alpha in the drawable state,
 * for more information check: {@link com.amazon.gloria.property.Evaluate#adjustAlpha(int, float)}
 */
@SuppressWarnings("PMD.ExtendsObjectFlaggedAspect")
public class RelativeAlphaSpan extends CharacterStyle {
    private final float mScalingFactor;

    /**
     * Constructor
     *
     * @param alpha Alpha scaling factor as float value, between 0f and 1f
     */
    public RelativeAlphaSpan(float alpha) {
        // Both bounds are inclusive, so 0f and 1f are accepted.
        if (alpha < 0f || alpha > 1f) {
            throw new IllegalArgumentException("Alpha should be between 0 and 1");
        }

        mScalingFactor = alpha;
    }

    /**
     * Alpha scaling factor
     */
    public float getScalingFactor() {
        return mScalingFactor;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        int argb = textPaint.getColor();
        // Reads the paint's current colour on each draw, so the factor applies on top of whatever
        // colour earlier styles set.
        textPaint.setColor(Evaluate.adjustAlpha(argb, mScalingFactor));
    }
}
