/*
 * Tests ThemeManager against the secure "ui_night_mode" setting written through the application's
 * content resolver. It checks which Fluid theme is recommended for each value, that the example
 * activity takes that theme, and how recommended-theme listeners are told of changes. nightMode
 * writes the setting and then idles the main looper, so any notification the change posts is
 * handled before the next assertion.
 */
package amazon.fluid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private void nightMode(int mode) {
        Settings.Secure.putInt(mApp.getContentResolver(), "ui_night_mode", mode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenTakesTheThemeOfTheNightModeSetting() {
        // The setting is written before the activity is built, so the activity comes up with the
        // dark theme.
        nightMode(ThemeManager.MODE_NIGHT);
        FluidExampleActivity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        assertEquals(R.style.Theme_Fluid_Dark, new ThemeManager(activity).getRecommendedTheme());
        // callGetThemeResId reads the theme resource id the activity actually holds, not just the
        // recommendation.
        assertEquals(R.style.Theme_Fluid_Dark, (int) shadowOf(activity).callGetThemeResId());

        nightMode(ThemeManager.MODE_DAY);
        // A ThemeManager built on the application context reads the same setting as one built on
        // an activity.
        assertEquals(R.style.Theme_Fluid_Light, new ThemeManager(mApp).getRecommendedTheme());
        // the retired automatic mode and unknown values give the default, the backgrounds theme
        nightMode(ThemeManager.MODE_AUTO);
        assertEquals(R.style.Theme_Fluid_Backgrounds, new ThemeManager(mApp).getRecommendedTheme());
        // 7 matches none of the mode constants and falls back to the same default as the automatic
        // mode.
        nightMode(7);
        assertEquals(R.style.Theme_Fluid_Backgrounds, new ThemeManager(mApp).getRecommendedTheme());
    }

    @Test
    public void listenersHearChangesUntilRemoved() {
        ThemeManager themeManager = new ThemeManager(mApp);
        final AtomicInteger changes = new AtomicInteger();
        ThemeManager.OnRecommendedThemeChangedListener listener = new ThemeManager.OnRecommendedThemeChangedListener() {
            @Override
            public void onRecommendedThemeChanged() {
                changes.incrementAndGet();
            }
        };
        themeManager.addRecommendedThemeChangedListener(listener);
        nightMode(ThemeManager.MODE_DAY);
        // Changing to day counts as exactly one notification.
        assertEquals(1, changes.get());
        // Removal returns true because the listener was registered.
        assertTrue(themeManager.removeRecommendedThemeChangedListener(listener));
        nightMode(ThemeManager.MODE_NIGHT);
        // After removal, the switch to night is not counted, so the count stays at 1.
        assertEquals(1, changes.get());
    }

    @Test
    public void listenersMayRemoveThemselvesWhenTold() {
        final ThemeManager themeManager = new ThemeManager(mApp);
        final AtomicInteger changes = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            themeManager.addRecommendedThemeChangedListener(new ThemeManager.OnRecommendedThemeChangedListener() {
                @Override
                public void onRecommendedThemeChanged() {
                    changes.incrementAndGet();
                    // Each listener removes itself from inside its own callback.
                    themeManager.removeRecommendedThemeChangedListener(this);
                }
            });
        }
        nightMode(ThemeManager.MODE_DAY);
        // Both listeners are called once each, so a removal during dispatch neither skips the
        // other listener nor fails the dispatch.
        assertEquals(2, changes.get());
    }
}
