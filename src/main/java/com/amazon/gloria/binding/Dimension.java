/*
 * Parses strings such as "5dp" or "0.5sw" into an immutable pair of a float magnitude and an
 * integer unit code, and converts them to pixels using DisplayMetrics. Standard units map to the
 * platform TypedValue constants. Extra codes cover fractions of screen width and height,
 * percentages and auto. Parsing goes through a regex and a lowercase unit table. Conversion first
 * resolves screen-relative units itself and then hands the rest to TypedValue.applyDimension;
 * toPixelSize rounds the result.
 */
package com.amazon.gloria.binding;

import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dimensions are used to define properties that can be represented in multiple formats.
 * A dimension consists of a number and a unit (e.g. "5dp" consists of a number "5" and a unit "dp")
 * It can be used to represent both whole numbers (pixel values) and fractional
 * numbers (relative sizing).
 */
public class Dimension {
    /** Datatype to represent a percentage-based value. */
    public static final int COMPLEX_UNIT_PERCENTAGE = 102;

    /** Datatype to represent a value that should be autocalculated. */
    public static final int COMPLEX_UNIT_AUTO = 103;

    /**
     * These private codes stand for fractions of screen width and height. toFloat turns them into
     * pixels before calling the platform, which has no equivalent units.
     */
    private static final int COMPLEX_UNIT_SW = 100;
    private static final int COMPLEX_UNIT_SH = 101;

    /** Represents a dictionary of supported unit datatypes. */
    public static final Map<String, Integer> sDimensionConstants = initDimensionConstants();

    /**
     * This reverse table is used only by toString. DIP is printed as "dp" even though both "dip"
     * and "dp" parse to it.
     */
    private static final SparseArray<String> sConstantNames = new SparseArray<String>();
    static {
        sConstantNames.put(TypedValue.COMPLEX_UNIT_PX, "px");
        sConstantNames.put(TypedValue.COMPLEX_UNIT_DIP, "dp");
        sConstantNames.put(TypedValue.COMPLEX_UNIT_IN, "in");
        sConstantNames.put(TypedValue.COMPLEX_UNIT_MM, "mm");
        sConstantNames.put(TypedValue.COMPLEX_UNIT_PT, "pt");
        sConstantNames.put(TypedValue.COMPLEX_UNIT_SP, "sp");
        sConstantNames.put(COMPLEX_UNIT_SW, "sw");
        sConstantNames.put(COMPLEX_UNIT_SH, "sh");
        sConstantNames.put(COMPLEX_UNIT_AUTO, "auto");
        sConstantNames.put(COMPLEX_UNIT_PERCENTAGE, "%");
    }

    /**
     * Group 1 is a signed decimal and group 3 a unit made of letters only or a single "%", with
     * whitespace allowed around both. There is no exponent, no leading '+' and no bare leading '.'.
     */
    private static final Pattern DIMENSION_PATTERN = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)\\s*([a-zA-Z]*|%)\\s*$");

    /** The magnitude of the dimension e.g. "1.0" in "1.0inch" */
    public final float value;

    /** The unit of the dimension e.g. "inch" in "1.0inch" */
    public final int unit;

    /**
     * Instantiates a dictionary containing all supported units and their corresponding constants.
     * @return an unmodifiable dictionary
     */
    private static Map<String, Integer> initDimensionConstants() {
        // Keys are lowercase because parseDimension lowercases the unit before the lookup.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("px", TypedValue.COMPLEX_UNIT_PX);
        map.put("dip", TypedValue.COMPLEX_UNIT_DIP);
        map.put("dp", TypedValue.COMPLEX_UNIT_DIP);
        map.put("sp", TypedValue.COMPLEX_UNIT_SP);
        map.put("pt", TypedValue.COMPLEX_UNIT_PT);
        map.put("in", TypedValue.COMPLEX_UNIT_IN);
        map.put("mm", TypedValue.COMPLEX_UNIT_MM);
        map.put("sw", COMPLEX_UNIT_SW);
        map.put("sh", COMPLEX_UNIT_SH);
        map.put("auto", COMPLEX_UNIT_AUTO);
        map.put("%", COMPLEX_UNIT_PERCENTAGE);
        // The map is wrapped as unmodifiable so this public field cannot be altered by callers.
        return Collections.unmodifiableMap(map);
    }

    /**
     * Converts a string value to a pixel-sized dimension.
     * @param string A String representing a pixel-sized value e.g. "1.0dp" or "1.0px". If the string
     *               does not end with a corresponding unit, pixels will be assumed.
     */
    public static Dimension parseDimension(String string) {
        return parseDimension (string, TypedValue.COMPLEX_UNIT_PX);
    }

    /**
     * Converts a string value to a pixel-sized dimension.
     * @param string A String representing a pixel-sized value e.g. "1.0dp" or "1.0px". If the string
     *               does not end with a corresponding unit, the unit value taken from defaultUnit
     *               will be assumed.
     * @param defaultUnit The unit to assume if the string defines no corresponding unit.
     */
    public static Dimension parseDimension(String string, int defaultUnit) {
        // string must be non-null; Pattern.matcher does not accept null.
        Matcher matcher = DIMENSION_PATTERN.matcher(string);
        if (!matcher.matches()) {
            // If the pattern does not match, the whole string goes to Float.parseFloat with the
            // default unit. For example "1e3" becomes 1000 and ".5" becomes 0.5. Anything else
            // parseFloat rejects throws NumberFormatException.
            return new Dimension(Float.parseFloat(string), defaultUnit);
        }

        float num = Float.valueOf(matcher.group(1));
        // Lowercasing with Locale.US makes "5DP" or "5DIP" parse the same on every device,
        // including locales with unusual case rules for 'i'.
        String units = matcher.group(3).toLowerCase(Locale.US);

        int unit;
        // A bare number takes the default unit, so "12" through the one-argument overload is 12
        // px.
        if (units.isEmpty()) {
            unit = defaultUnit;
        } else if (sDimensionConstants.containsKey(units)) {
            unit = sDimensionConstants.get(units);
        } else {
            // Letters that are not in the unit table, such as "5em", are rejected with the same
            // exception type that parse failures use.
            throw new NumberFormatException();
        }
        return new Dimension(num , unit);
    }

    /**
     * Defines a new dimension with a magnitude and a unit e.g. "1.0" and "inch" (1.0inch).
     * @param value The magnitude of the dimension e.g. "1.0" in "1.0inch".
     * @param unit The unit of the dimension e.g. "inch" in "1.0inch".
     */
    public Dimension(float value, int unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Transforms a dimension (magnitude and unit) into an absolute pixel value that can be used
     * to define sizes.
     *
     * @param metrics The viewport display metrics.
     *
     * @return an integer representing a pixel size. If a non-zero dimension rounds to zero pixels,
     * one or minus one is returned based on its sign.
     *
     */
    public int toPixelSize(DisplayMetrics metrics) {
        float f = this.toFloat(metrics);
        // Adding 0.5 and truncating rounds positive halves up, e.g. 2.5 becomes 3. Negative values
        // truncate toward zero, e.g. -1.7 becomes -1.2 and then -1.
        final int res = (int)(f + 0.5f);
        if (res != 0) return res;
        // A non-zero size that rounds to zero becomes 1 or -1, so it never vanishes. For example
        // 0.3px gives 1 and -0.3px gives -1.
        if (this.value == 0.0f) return 0;
        if (this.value > 0) return 1;
        return -1;
    }

    /**
     * Transforms a dimension (magnitude and unit) into a float.
     *
     * @param metrics The viewport display metrics.
     *
     * @return the dimension converted to pixels as an unrounded float value
     */
    public float toFloat(DisplayMetrics metrics) {
        int unit  = this.unit;
        float value = this.value;
        // sw and sh are fractions of the screen: with widthPixels 1080, 0.5sw becomes 540 px,
        // which applyDimension then passes through unchanged.
        if (unit == Dimension.COMPLEX_UNIT_SW) {
            unit = TypedValue.COMPLEX_UNIT_PX;
            value = value * metrics.widthPixels;
        } else if (unit == Dimension.COMPLEX_UNIT_SH) {
            unit = TypedValue.COMPLEX_UNIT_PX;
            value = value * metrics.heightPixels;
        }

        // applyDimension scales by density and similar factors; for codes it does not know, such
        // as percentage and auto, it returns 0.
        return TypedValue.applyDimension(unit, value, metrics);
    }

    @Override
    public String toString() {
        // Formatting uses the default locale, so the decimal separator can vary. %f gives six
        // decimals, e.g. value 5 with DIP prints "5.000000 dp", and a unit missing from
        // sConstantNames prints "null".
        return String.format(Locale.getDefault(), "%f %s", value, sConstantNames.get(unit));
    }

    @Override
    public boolean equals(Object o) {
        // Floats are compared exactly: 0.0 equals -0.0, and NaN never equals anything, not even
        // itself.
        return (o instanceof Dimension) && (unit == ((Dimension)o).unit && value == ((Dimension)o).value);
    }

    public Dimension scale(float scalingFactor) {
        // Returns a new instance with the same unit, e.g. 10dp scaled by 1.5 gives 15dp.
        // Conversion to pixels still happens later.
        return new Dimension(value * scalingFactor, unit);
    }
}
