/*
 * Formats a string resource through a product name formatter that is looked up by reflection, and
 * falls back to MessageFormat on a second resource when the formatter is absent. The static
 * initializer resolves the format method and the enum constant named by DESIRED_FORMAT_TYPE_NAME
 * once, when the class loads. format uses reflection only while both are non-null. Any failed
 * invocation clears both fields, so every later call goes straight to the fallback.
 */
package amazon.fluid.util;

import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 *
 * Handles formatting of string according to product manual if desired, otherwise use provided default string.
 * Usage of product manual will be indicated through use of {@link com.amazon.android.util.ProductNameFormat}.
 *
 */
final class ProductNameFormatUtil {

    private final static String LOG_TAG = ProductNameFormatUtil.class.getName();
    private final static String FORMATTER_CLAZZ_NAME = "com.amazon.android.util.ProductNameFormat";
    private final static String FORMATTER_TYPE_CLAZZ_NAME = "com.amazon.android.util.ProductNameFormat$Type";
    private final static String DESIRED_FORMAT_TYPE_NAME = "MEDIUM";
    private final static String FORMAT_METHOD_NAME = "format";
    /**
     * Null when the formatter class or its exact method signature is not found, or after a failed
     * invocation.
     */
    private static Method sFormatMethod;
    /**
     * Stays null if no constant's toString() equals DESIRED_FORMAT_TYPE_NAME; in that case format
     * always uses the fallback even though the method was found.
     */
    private static Object sDesiredFormatType;

    static {
        try {
            Class<?> formatterClazz = Class.forName(FORMATTER_CLAZZ_NAME);
            Class<?> formatTypeEnumClazz = Class.forName(FORMATTER_TYPE_CLAZZ_NAME);
            // The parameter list must match exactly (Resources, int, the type enum, Object[]);
            // otherwise NoSuchMethodException is thrown and sFormatMethod stays null.
            sFormatMethod = formatterClazz.getMethod(FORMAT_METHOD_NAME, Resources.class,
                    int.class, formatTypeEnumClazz, Object[].class);

            Object[] enumConstants = formatTypeEnumClazz.getEnumConstants();
            for (Object enumConstant : enumConstants) {
                if (DESIRED_FORMAT_TYPE_NAME.equals(enumConstant.toString())) {
                    sDesiredFormatType = enumConstant;
                    break;
                }
            }
            if (sDesiredFormatType == null) {
                Log.w(LOG_TAG, "Could not find desired verbosity " + DESIRED_FORMAT_TYPE_NAME +
                        " while using ProductNameFormatAPI. Platform API may have changed.");
            }
        } catch (ClassNotFoundException cnfe) {
            Log.i(LOG_TAG, "Could not find ProductNameFormat API. Will using fallback string. " + cnfe);
        } catch (NoSuchMethodException nsme) {
            Log.w(LOG_TAG, "Exception trying to access ProductNameFormat API. Platform API may have changed. ", nsme);
        }
    }

    private ProductNameFormatUtil() {}

    public static String format(Resources resources, int fireResourceId, int fallbackResourceId, Object... args) {
        if (sFormatMethod != null && sDesiredFormatType != null) {
            try {
                // The null receiver relies on format being static. args is passed as a single
                // Object[] element, which fills the formatter's last array parameter.
                return (String)sFormatMethod.invoke(null, resources, fireResourceId, sDesiredFormatType, args);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Exception trying to access ProductNameFormat API. Platform API may have changed.", e);
                // Clearing both fields makes the check above fail for every later call, so a
                // broken formatter is tried once and not again on each format call.
                sFormatMethod = null;
                sDesiredFormatType = null;
            }
        }
        // MessageFormat fills {0}, {1}… from args; for example, "{0} items" with args (3) gives "3
        // items".
        return MessageFormat.format(resources.getString(fallbackResourceId), args);
    }
}
