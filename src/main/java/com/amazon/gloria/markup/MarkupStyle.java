/*
 * Holds the typesetting values for markup: three header levels (size, Typeface style, font
 * family), list indents, a strong-text style and family, and an indexed font ramp of pixel sizes.
 * The nested Builder derives every default from one TextView's text size and line height. It then
 * replaces any group for which a MarkupConfig stored under R.id.markup_config_tag supplies a
 * value. After that, header, listIndent, addFontRamp and addStrong may override further before
 * build hands the values to the private constructor. Readers fetch values by index through getters
 * that throw IndexOutOfBoundsException rather than clamping.
 */
package com.amazon.gloria.markup;

import android.graphics.Typeface;
import android.widget.TextView;

import com.amazon.gloria.R;
import com.amazon.gloria.property.MarkupConfig;

/**
 * Class that abstracts how Gloria typesets markup: headers, lists, font ramp and strong text.
 * <p>
 * There is a base {@link MarkupStyle.Builder} implementation that takes a {@link TextView} and
 * extracts style information from it. It works as follows:
 * <p>
 * <ul>
 * <li> Captures the font size used by the TextView and uses this as a base unit to calculate font ramps.
 * <li> Overrides the defaults with any {@link MarkupConfig} tagged on the TextView.
 * </ul>
 */
public class MarkupStyle {

    /**
     * One entry per header level, with index 0 for h1; the header getters all take this array's
     * length as the valid index range.
     */
    private final int[] mHeaderSize;
    private final int[] mHeaderStyle;
    private final String[] mHeaderFontFamily;
    /**
     * Pixel indents: first applies to depth 0 only, rest applies to every deeper level, and the
     * gap sits between the item marker and its content.
     */
    private final int mListIndentFirst;
    private final int mListIndentRest;
    private final int mListIndentGap;
    private final int mStrongStyle;
    private final String mStrongFontFamily;
    /**
     * Pixel sizes ordered by ramp index; its length (seven by default, or whatever a config or
     * addFontRamp supplied) bounds getFontSize.
     */
    private final int[] mFontRamp;

    private MarkupStyle(
            final int[] headerSize,
            final int[] headerStyle,
            final String[] headerFamily,
            final int listIndentFirst,
            final int listIndentRest,
            final int listIndentGap,
            final int[] fontRamp,
            final int strongStyle,
            final String strongFamily) {
        // The arrays are stored as given, not copied, so they are the same objects the Builder
        // holds.
        mHeaderSize = headerSize;
        mHeaderStyle = headerStyle;
        mHeaderFontFamily = headerFamily;
        mListIndentFirst = listIndentFirst;
        mListIndentRest = listIndentRest;
        mListIndentGap = listIndentGap;
        mStrongStyle = strongStyle;
        mStrongFontFamily = strongFamily;
        mFontRamp = fontRamp;
    }

    /**
     * Return the size to be used to typeset the given header number. Assumes header tags from
     * h1 -> h3 numbered from 0 to 2
     */
    public int getHeaderSize(final int headerNumber) {
        if (headerNumber < 0 || headerNumber >= mHeaderSize.length) {
            throw new IndexOutOfBoundsException(
                    "Header index valid only from 0 to " + mHeaderSize.length);
        }
        return mHeaderSize[headerNumber];
    }

    /**
     * Return the style to be used to typeset the given header number. Assumes header tags from
     * h1 -> h3 numbered from 0 to 2
     */
    public int getHeaderStyle(final int headerNumber) {
        if (headerNumber < 0 || headerNumber >= mHeaderSize.length) {
            throw new IndexOutOfBoundsException(
                    "Header index valid only from 0 to " + mHeaderStyle.length);
        }
        return mHeaderStyle[headerNumber];
    }

    /**
     * Return the family to be used to typeset the given header number. Assumes header tags from
     * h1 -> h3 numbered from 0 to 2
     */
    public String getHeaderFamily(final int headerNumber) {
        if (headerNumber < 0 || headerNumber >= mHeaderSize.length) {
            throw new IndexOutOfBoundsException(
                    "Header index valid only from 0 to " + mHeaderStyle.length);
        }
        return mHeaderFontFamily[headerNumber];
    }

    /**
     * Return the indentation to be used to typeset list level depth with 0 being top level list.
     */
    public int getListIndent(final int depth) {
        // Any non-zero depth, even a negative one, gets the rest indent; with a 40 px line height
        // the defaults give 80 for depth 0 and 40 for depth 1 or 2.
        return depth == 0 ? mListIndentFirst : mListIndentRest;
    }

    /**
     * Return the gap to be used between ListItem depth and ListItem content.
     */
    public int getListGap() {
        return mListIndentGap;
    }

    /**
     * Return the size to be used to typeset the given font ramp number.
     */
    public int getFontSize(int number) {
        // There is no clamping: with the default seven entries only 0 to 6 are valid, and index 2
        // is the TextView's own text size.
        if (number < 0 || number >= mFontRamp.length) {
            throw new IndexOutOfBoundsException(
                    "Font ramp index valid only from 0 to " + (mFontRamp.length - 1));
        }
        return mFontRamp[number];
    }

    /**
     * Getter method for strong text style.
     */
    public int getStrongStyle() {
        return mStrongStyle;
    }

    /**
     * Getter method for strong text family.
     */
    public String getStrongFamily() {
        return mStrongFontFamily;
    }

    /**
     * Builder class for {@link MarkupStyle}
     */
    public static class Builder {

        /**
         * Captured once from the TextView; listIndent multiplies by it, so indents set later still
         * scale with this original line height.
         */
        private int mLineHeight;
        private int[] mHeaderSize;
        private int[] mHeaderStyle;
        private String[] mHeaderFontFamily;
        private int mListIndentFirst;
        private int mListIndentRest;
        private int mListIndentGap;
        private int[] mFontRamp;
        private int mStrongStyle;
        private String mStrongFontFamily;

        /**
         * Creates a new builder from a {@link TextView}. It captures the font
         * size for the TextView and uses this as a base unit to calculate relative font ramps
         * */
        public Builder(final TextView tv) {
            // Both values are in pixels as the TextView reports them, and every default below is
            // derived from them.
            final int initialLineHeight = tv.getLineHeight();
            final float textSize = tv.getTextSize();

            // View
            mLineHeight = initialLineHeight;

            // headers, from h1 -> h3, h1 and h2 bold and h3 italic by default
            mHeaderSize = new int[] {(int) (textSize * 2f), (int) (textSize * 1.5f),
                    (int) (textSize * 1.25f)};
            // The header sizes above are truncated by the int cast, so a 15 px text size yields
            // 30, 22 and 18 px for h1 to h3.
            mHeaderStyle = new int[] {Typeface.BOLD, Typeface.BOLD, Typeface.ITALIC};
            // Null means no family is chosen, so callers of getHeaderFamily must expect null by
            // default.
            mHeaderFontFamily = new String[] {null, null, null};

            // lists
            mListIndentFirst = initialLineHeight * 2;
            mListIndentRest = initialLineHeight;
            // Integer division applies here: a 40 px line height gives indents of 80 and 40 and a
            // 10 px gap, while a 6 px line height gives a 1 px gap.
            mListIndentGap = initialLineHeight / 4;

            // font ramp, using percentages from base font size
            mFontRamp = new int[] {
                    (int) (textSize * 0.5f),
                    (int) (textSize * 0.75f),
                    (int) (textSize * 1f),
                    (int) (textSize * 1.25f),
                    (int) (textSize * 1.5f),
                    (int) (textSize * 1.75f),
                    (int) (textSize * 2f)};

            // strong, bold by default
            mStrongStyle = Typeface.BOLD;
            mStrongFontFamily = null;

            // override anything that might be present in config
            final Object obj = tv.getTag(R.id.markup_config_tag);
            // Without a tag every default above stands; a tag of any other type makes the cast
            // below throw ClassCastException.
            if (obj != null) {
                final MarkupConfig config = (MarkupConfig) obj;

                // headers
                for (int i = 0; i < mHeaderSize.length; i++) {
                    // Config keys are "h1" to "h3", one above the array index; a HeaderFormat that
                    // is found replaces size, style and family together, so a null family in it
                    // clears the default.
                    final String key = "h" + (i + 1);
                    final MarkupConfig.HeaderFormat header = config.getHeaderFormat(key);
                    if (header != null) {
                        mHeaderSize[i] = header.size;
                        mHeaderStyle[i] = header.style;
                        mHeaderFontFamily[i] = header.family;
                    }
                }

                // lists
                final MarkupConfig.ListFormat list = config.getListFormat();
                if (list != null) {
                    // Config list values are multiples of the line height, not pixels; a first
                    // value of 1.5 on a 40 px line becomes 60 px.
                    listIndent(list.first, list.rest, list.gap);
                }

                // font ramp
                final int[] fontRamp = config.getFontRamp();
                if (fontRamp != null) {
                    // A config ramp replaces the defaults wholesale, so its length becomes the
                    // valid index range of getFontSize.
                    addFontRamp(fontRamp);
                }

                // strong
                final MarkupConfig.StrongFormat strong = config.getStrongFormat();
                if (strong != null) {
                    addStrong(strong.family, strong.style);
                }
            }
        }

        /**
         * Sets the typesetting attributes of the specified header
         *
         * @param headerNumber the header tag identifier, i.e: 0 for h1, 1 for h2, ..., 2 for h3
         * @param size         the desired font size, in pixels
         * @param style        one of {@link Typeface#NORMAL}, {@link Typeface#BOLD},
         *                     {@link Typeface#ITALIC}, or {@link Typeface#BOLD_ITALIC}
         * @param family       string identifier of desired font family for the specified header level.
         */
        public Builder header(final int headerNumber,
                              final int size,
                              final int style,
                              final String family) {
            // This uses the same 0 to 2 range as the getters, and nothing is changed when the
            // index is out of range.
            if (headerNumber < 0 || headerNumber >= mHeaderSize.length) {
                throw new IndexOutOfBoundsException(
                        "Header index valid only from 0 to " + (mHeaderSize.length - 1));
            }
            // Writes into the builder's arrays in place; because build shares those arrays, a call
            // here after build also changes the already built style.
            mHeaderSize[headerNumber] = size;
            mHeaderStyle[headerNumber] = style;
            mHeaderFontFamily[headerNumber] = family;

            return this;
        }

        /**
         * Sets the Markup:Ul or Markup:Ol list items indentation measured in line heights.
         */
        public Builder listIndent(float first, float rest, float gap) {
            // Math.round rounds to the nearest pixel, unlike the truncating defaults: a 40 px line
            // times 0.3 gives 12.
            mListIndentFirst = Math.round(mLineHeight * first);
            mListIndentRest = Math.round(mLineHeight * rest);
            mListIndentGap = Math.round(mLineHeight * gap);
            return this;
        }

        /**
         * Overrides the font ramp with a copy of the given sizes.
         */
        public Builder addFontRamp(final int[] size) {
            if (size == null) {
                throw new IllegalArgumentException("size[] array must not be null");
            }
            // Cloning keeps later edits to the caller's array from reaching this builder; an empty
            // array is accepted and makes every getFontSize call out of range.
            mFontRamp = size.clone();
            return this;
        }

        /**
         * Overrides of the typeset attributes of the Markup:Strong spans
         */
        public Builder addStrong(final String family, final int style) {
            // A null family is stored as is.
            mStrongFontFamily = family;
            mStrongStyle = style;
            return this;
        }

        /**
         * Builds an instance of {@link MarkupStyle}
         */
        public MarkupStyle build() {
            // May be called repeatedly; each instance shares the header arrays with this builder,
            // while the font ramp array is shared only until the next addFontRamp.
            return new MarkupStyle(
                    mHeaderSize,
                    mHeaderStyle,
                    mHeaderFontFamily,
                    mListIndentFirst,
                    mListIndentRest,
                    mListIndentGap,
                    mFontRamp,
                    mStrongStyle,
                    mStrongFontFamily);
        }
    }

}
