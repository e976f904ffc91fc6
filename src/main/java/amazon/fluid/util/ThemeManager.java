package amazon.fluid.util;

import amazon.fluid.alexa.R;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles theme settings on Amazon Fluid. Clients can get the recommended theme and register
 * listeners to be notified of theme changes by the user.
 */
public class ThemeManager {

    /**
     * Theme mode for automatic light-adaptation. Light-adaptation has been deprecated, so setting
     * the theme mode will revert to the default theme.
     */
    @Deprecated
    public static final int MODE_AUTO = 0;

    /**
     * Theme mode for manually choosing day mode (light color palette).
     */
    public static final int MODE_DAY = 1;

    /**
     * Theme mode for manually choosing night mode (dark color palette).
     */
    public static final int MODE_NIGHT = 2;

    /**
     * Theme mode for backgrounds. This is the default mode.
     */
    public static final int MODE_BACKGROUNDS = 3;

    /**
     * Light level constant. Light-adaptation has been deprecated.
     */
    @Deprecated
    public static final int LIGHT_LEVEL_HIGH = 0;

    /**
     * Light level constant. Light-adaptation has been deprecated so this light level will always
     * be returned by {@link #getLightLevel()}.
     */
    @Deprecated
    public static final int LIGHT_LEVEL_LOW = 1;

    /**
     * The default mode for the current theme.
     */
    public static final int DEFAULT_THEME = MODE_BACKGROUNDS;

    /**
     * Extra key for a {@code String} containing a color {@code Resource} URI. The designated color
     * is the color which will be used as the background of Activities which are using the
     * recommended theme.
     */
    public static final String EXTRA_STARTING_WINDOW_URI = "starting_window_uri";
    /**
     * URI value to pass as the "starting_window_uri" extra {@link String}
     * when starting the Activity in dark mode.
     */
    public static final String STARTING_WINDOW_URI_DARK =
            "@color/f_color_speech_background_dark";
    /**
     * URI value to pass as the "starting_window_uri" extra {@link String}
     * when starting the Activity in light mode.
     */
    public static final String STARTING_WINDOW_URI_LIGHT =
            "@color/f_color_speech_background_light";

    /**
     * The {@link Settings.Secure} key holding the night mode.
     */
    private static final String SETTING_NIGHT_MODE = "ui_night_mode";

    /**
     * Cache of usable Uri returned by {@link android.provider.Settings.Secure#
     * getUriFor(String)}. This is the Uri observed for night mode changes.
     */
    static final Uri URI_NIGHT_MODE = Settings.Secure.getUriFor(SETTING_NIGHT_MODE);

    /**
     * Style resource id for dark theme.
     */
    private static final int THEME_DARK_RES_ID = R.style.Theme_Fluid_Dark;

    /**
     * Style resource id for backgrounds theme.
     */
    private static final int THEME_BACKGROUNDS_RES_ID = R.style.Theme_Fluid_Backgrounds;

    /**
     * Tag used for logging.
     */
    private static final String TAG = ThemeManager.class.getName();

    /**
     * Weak reference to the context.
     */
    private final WeakReference<Context> mContextRef;

    /**
     * {@link Set} of all currently-registered theme listeners.
     */
    private Set<OnRecommendedThemeChangedListener> mListeners;

    /**
     * Whether the content observer is currently registered.
     */
    private boolean mContentObserversRegistered;

    /**
     * {@link ContentObserver} used to watch for ui.night_mode changes.
     * This is used to fire the dispatch method when the listener list is not empty.
     */
    private final ContentObserver mSettingsChangedObserver =
        new ContentObserver(new Handler(Looper.getMainLooper())) {
            // The observer is bound to the main looper, so listeners are always called on the main
            // thread.
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                dispatchRecommendedThemeChangedListener();
            }
        };

    /**
     * Creates a {@link ThemeManager} for the given context.
     *
     * @param context the context used to read the settings.
     */
    public ThemeManager(final Context context) {
        // Held weakly so this manager does not keep an Activity alive; every use must handle a
        // collected context.
        mContextRef = new WeakReference<>(context);
        mListeners = new HashSet<>();
    }

    /**
     * Creates the 'starting_window_uri' extra string which is recommended to pass to Activities
     * when launching them. This designates the background color of the startup window, if any,
     * that is displayed until the first frame of the Activity is drawn.
     *
     * @param intent
     *         Destination intent
     * @param windowUri
     *         Starting window color uri
     */
    public static void putStartingWindowUri(final Intent intent, final String windowUri) {
        intent.putExtra(EXTRA_STARTING_WINDOW_URI, windowUri);
    }

    /**
     * Sets a boolean representing whether or not night mode is applied
     * on a given {@link Configuration}. This should be used during
     * {@link android.content.ContextWrapper#attachBaseContext(Context)}.
     * <p/>
     * <pre class="prettyprint">
     * &#064;Override
     * protected void attachBaseContext(Context context) {
     *     Configuration configuration = context.getResources().getConfiguration();
     *     boolean nightMode = ...;
     *     setConfigurationNightMode(configuration, nightMode);
     *     context = context.createConfigurationContext(configuration);
     *     super.attachBaseContext(context);
     * }
     * </pre>
     *
     * @param config A {@link Configuration} to have its night mode set.
     * @param nightModeOn {@code true} if night mode is on; {@code false} otherwise.
     * @return The {@link Configuration} with its night mode set.
     */
    @Deprecated
    public static Configuration setConfigurationNightMode(final Configuration config,
                                                          final boolean nightModeOn) {
        // Only the night bits are cleared and replaced; the other uiMode bits are kept. The passed
        // Configuration is changed in place and returned.
        int cleared = config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        config.uiMode = nightModeOn ? cleared | Configuration.UI_MODE_NIGHT_YES :
                cleared | Configuration.UI_MODE_NIGHT_NO;
        return config;
    }

    /**
     * Returns whether or not the given theme is a dark theme style. This
     * should only be used with a theme ID (e.g. {@code R.style.Theme_Fluid_Dark}).
     *
     * @param themeResId a theme style ID.
     * @return {@code true} if the theme style is dark; {@code false} otherwise.
     */
    @Deprecated
    public static boolean isDarkTheme(final int themeResId) {
        // The backgrounds theme counts as dark as well.
        return themeResId == THEME_DARK_RES_ID || themeResId == THEME_BACKGROUNDS_RES_ID;
    }

    /**
     * Returns the night_mode state. This is the entry point for any application
     * that wants to use this manager.
     *
     * @return an int representing the current night mode state.
     */
    public int getMode() {
        int mode = readModeValue();
        // The deprecated auto value 0 is mapped to the default; any other unknown value passes
        // through and is handled in getRecommendedTheme.
        if (mode == MODE_AUTO) {
            Log.i(TAG, "Auto mode has been translated to the default "
                + "theme due to deprecation.");
            mode = DEFAULT_THEME;
        }
        return mode;
    }

    /**
     * Reads {@value #SETTING_NIGHT_MODE} value from {@link
     * android.provider.Settings.Secure}. The requested default in the event
     * that the Context is no longer accessible is {@link #DEFAULT_THEME}.
     *
     * @return the requested value from {@value #SETTING_NIGHT_MODE} field.
     */
    int readModeValue() {
        final Context context = mContextRef.get();
        if (context != null) {
            // A missing setting yields the backgrounds mode, so a device that never set it uses
            // the default theme.
            return Settings.Secure.getInt(context.getContentResolver(),
                SETTING_NIGHT_MODE, DEFAULT_THEME);
        } else {
            Log.i(TAG, "Unable to read " + SETTING_NIGHT_MODE + " defaulting to "
                    + DEFAULT_THEME);
            return DEFAULT_THEME;
        }
    }

    /**
     * Returns the current light level. Light-adaptation has been deprecated, so this always
     * returns {@link #LIGHT_LEVEL_LOW}.
     *
     * @return an int value representing the current light level.
     */
    @Deprecated
    public int getLightLevel() {
        return LIGHT_LEVEL_LOW;
    }

    /**
     * This getter method returns a theme id that should be used depending on
     * the current night_mode state. The ids are the same that are used with
     * {@link android.app.Activity#setTheme(int)}.
     *
     * @return int the id for a given theme.
     */
    public int getRecommendedTheme() {
        final int mode = getMode();

        switch (mode) {
            case MODE_DAY:
                return R.style.Theme_Fluid_Light;
            case MODE_NIGHT:
                return THEME_DARK_RES_ID;
            // An unknown mode falls through to the backgrounds case, which logs it and returns the
            // default theme.
            default:
                // fall through
            case MODE_BACKGROUNDS:
                if (mode != MODE_BACKGROUNDS) {
                    Log.e(TAG, "Invalid night mode state: " + mode);
                }

                return THEME_BACKGROUNDS_RES_ID;
        }
    }

    /**
     * Registers the specified listener to be notified of recommended theme
     * changes. A {@code null} listener clears all registered listeners.
     *
     * @param listener a listener to register.
     */
    @Deprecated
    public void setRecommendedThemeChangedListener(
            final OnRecommendedThemeChangedListener listener) {
        if (null == listener) {
            clearRecommendedThemeChangedListeners();
        } else {
            addRecommendedThemeChangedListener(listener);
        }
    }

    /**
     * Registers the specified listener to be notified of recommended theme
     * changes. This adds the listener to the current set of listeners called
     * when the theme changes.
     *
     * @param listener a listener to register.
     */
    public synchronized void addRecommendedThemeChangedListener(
            final OnRecommendedThemeChangedListener listener) {
        Log.d(TAG, "Adding OnRecommendedThemeChangedListener");
        mListeners.add(listener);
        registerContentObservers();
    }

    /**
     * Removes the specified listener that had previously been registered.
     *
     * @param listener a listener to remove.
     * @return {@code true} if the listener had been previously registered;
     * {@code false} otherwise.
     */
    public synchronized boolean removeRecommendedThemeChangedListener(
            final OnRecommendedThemeChangedListener listener) {
        Log.d(TAG, "Removing OnRecommendedThemeChangedListener");
        boolean result = mListeners.remove(listener);
        // The observer is dropped only once the last listener is gone. Removing a listener that
        // was never added still runs this check.
        if (mListeners.size() == 0) {
            unregisterContentObservers();
        }
        return result;
    }

    /**
     * Removes all listeners previously registered via
     * {@link #addRecommendedThemeChangedListener(OnRecommendedThemeChangedListener)}.
     */
    public synchronized void clearRecommendedThemeChangedListeners() {
        Log.d(TAG, "Clearing OnRecommendedThemeChangedListeners");
        mListeners.clear();
        unregisterContentObservers();
    }

    /**
     * Retrieves the {@code starting_window_uri} string which is recommended to use with the
     * recommended theme.
     *
     * @return String name of a color resource
     * @see ThemeManager#putStartingWindowUri(Intent, String)
     */
    public String getRecommendedStartingWindowUri() {
        final int theme = getRecommendedTheme();
        // The backgrounds theme uses the dark starting window, matching isDarkTheme.
        if (theme == THEME_DARK_RES_ID || theme == THEME_BACKGROUNDS_RES_ID) {
            return STARTING_WINDOW_URI_DARK;
        } else {
            return STARTING_WINDOW_URI_LIGHT;
        }
    }

    /**
     * Registers an observer to watch for those Uris relating to information retrieved from
     * {@link Settings.Secure} if not already registered.
     */
    private void registerContentObservers() {
        // The flag keeps one registration no matter how many listeners are added.
        if (!mContentObserversRegistered) { // skip if already observing
            final Context context = mContextRef.get();
            if (context == null) {
                Log.e(TAG, "Context no longer available, not registering ContentObserver");
            } else {
                final ContentResolver contentResolver = context.getContentResolver();
                // Descendant URIs are included, so a change to the night-mode URI or anything
                // under it triggers dispatch.
                contentResolver.registerContentObserver(URI_NIGHT_MODE, true,
                        mSettingsChangedObserver);

                mContentObserversRegistered = true;
            }
        }
    }

    /**
     * Unregisters the observer if it is currently registered.
     */
    private void unregisterContentObservers() {
        if (mContentObserversRegistered) {
            final Context context = mContextRef.get();
            if (context == null) {
                Log.w(TAG, "Could not unregister ContentObserver because is no longer available");
            } else {
                context.getContentResolver().unregisterContentObserver(mSettingsChangedObserver);
                // The flag stays set if the context is gone, so the registration is treated as
                // still active.
                mContentObserversRegistered = false;
            }
        }
    }

    /**
     * Notifies all registered listeners that the ui.night_mode value has been
     * updated.
     */
    synchronized void dispatchRecommendedThemeChangedListener() {
        // Synchronized with add and remove so the set is not changed mid-iteration by other
        // threads. A copy is iterated so a listener may add or remove listeners from its own
        // callback.
        for (OnRecommendedThemeChangedListener listener : new HashSet<>(mListeners)) {
            listener.onRecommendedThemeChanged();
        }
    }

    /**
     * A function called every time the ui.night_mode value
     * is changed.
     */
    public interface OnRecommendedThemeChangedListener {

        /**
         * A function called every time the ui.night_mode value
         * is changed.
         */
        void onRecommendedThemeChanged();
    }

}
