package amazon.fluid.util;

import amazon.fluid.R;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;

/**
 * Fonts support APIs.
 */
public final class FontSupport {
    private static final boolean DEBUG = false;

    private static final String TAG = FontSupport.class.getName();

    /**
     * Applies the fallback font style to the given theme when it is needed.
     *
     * @param theme theme
     */
    public static void applySupportedFonts(Resources.Theme theme) {
        // Both checks must pass: the device must not be made by Amazon, and the API level must be
        // at least JELLY_BEAN.
        if (needApplySupportedFonts() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // true forces the fallback style to override the same attributes already in the theme.
            theme.applyStyle(R.style.Internal_Fluid_Font_AndroidFallback, true);
        }
    }

    /**
     * A convenient way to call {@link #applySupportedFonts(Resources.Theme)} message
     * in all activities that would be launched in the future.
     *
     * @param application context
     */
    public static void autoApplySupportedFonts(Application application) {
        // When fonts are not needed, no callbacks are registered at all.
        if (needApplySupportedFonts()) {
            if (sActivityListener == null) {
                sActivityListener = new AutoApplySupportedFontsActivityListener();
            }
            // Unregistering first keeps repeated calls from registering the same listener twice.
            application.unregisterActivityLifecycleCallbacks(sActivityListener);
            application.registerActivityLifecycleCallbacks(sActivityListener);
        }
    }

    /**
     * Checks whether the fallback fonts need to be applied, which is the case on devices
     * not made by Amazon.
     *
     * @return True if the fallback fonts need to be applied.
     */
    public static boolean needApplySupportedFonts() {
        // Exact, case-sensitive match on the manufacturer string.
        return !Build.MANUFACTURER.equals("Amazon");
    }

    private static AutoApplySupportedFontsActivityListener sActivityListener;

    /**
     * Dump font related theme attributes.
     *
     * @param theme theme
     */
    public static void dumpFontThemeAttrs(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(R.attr.f_fontFamilyThin, value, true);
        Log.d(TAG, "?attr/f_fontFamilyThin = " + value.string);
        theme.resolveAttribute(R.attr.f_fontFamilyLight, value, true);
        Log.d(TAG, "?attr/f_fontFamilyLight = " + value.string);
        theme.resolveAttribute(R.attr.f_fontFamilyRegular, value, true);
        Log.d(TAG, "?attr/f_fontFamilyRegular = " + value.string);
    }

    private static final boolean DEBUG_ANDROID_FONTS = false;

    /**
     * A listener that will apply supported fonts to all newly launched activities.
     */
    public static class AutoApplySupportedFontsActivityListener
            implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs during creation, so the style is in place before the activity inflates its
            // views.
            applySupportedFonts(activity.getTheme());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    private FontSupport() {
    }
}
