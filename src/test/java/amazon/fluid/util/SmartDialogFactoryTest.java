/*
 * Each test sets device state through Robolectric: mobile network info, the airplane-mode and
 * data-roaming global settings, and Wi-Fi on or off. It then launches the example activity with
 * its connection action and takes the newest dialog shown. It checks the dialog's title and that
 * its positive button starts the settings screen for that state. Robolectric resets shadows and
 * settings between tests, so the last test runs on the untouched default state.
 */
package amazon.fluid.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.activity.FluidExampleActivity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The example's connection dialog: SmartDialogFactory picks it from the device's state. */
@RunWith(RobolectricTestRunner.class)
public class SmartDialogFactoryTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private AlertDialog showConnectionDialog() {
        // Each call builds and sets up a new activity; the dialog it shows during setup is the one
        // getLatestDialog returns.
        Robolectric.buildActivity(FluidExampleActivity.class, new Intent(FluidExampleActivity.ACTION_CONNECTION)).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title(AlertDialog dialog) {
        // The title is read from the TextView with AppCompat's alert title id inside the dialog.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private String positiveButtonStarts(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click handler posted. getNextStartedActivity then returns and
        // consumes the oldest intent started through the application.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedActivity().getAction();
    }

    /** Mobile data as given; null: the device has no cellular radio. */
    private void mobile(NetworkInfo.DetailedState state, boolean roaming) {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only CONNECTED maps to State.CONNECTED; every other detailed state maps to DISCONNECTED.
        // The info is marked available, with subtype 0.
        NetworkInfo info = state == null ? null : ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE,
                0, true, state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        if (info != null) {
            info.setRoaming(roaming);
        }
        // Passing null leaves no mobile network info at all, the no-radio case.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
    }

    @Test
    public void airplaneModeWithoutMobileDataGivesTheAirplaneDialogThatOpensItsSettings() {
        mobile(NetworkInfo.DetailedState.DISCONNECTED, false);
        // Writing 1 switches airplane mode on while mobile data is disconnected and not roaming.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        AlertDialog dialog = showConnectionDialog();
        assertEquals("Airplane Mode Is On", title(dialog));
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, positiveButtonStarts(dialog));
    }

    @Test
    public void roamingWithRoamingOffGivesTheRoamingDialog() {
        mobile(NetworkInfo.DetailedState.DISCONNECTED, true);
        // Mobile reports roaming while the data-roaming setting is 0, that is, off.
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.DATA_ROAMING, 0);
        AlertDialog dialog = showConnectionDialog();
        assertEquals("Data Roaming Is Off", title(dialog));
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, positiveButtonStarts(dialog));
    }

    @Test
    public void withoutCellularTheWifiStateDecides() {
        mobile(null, false);
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        // With no cellular info and airplane mode on, Wi-Fi enabled means the Wi-Fi dialog is
        // chosen.
        wifi.setWifiEnabled(true);
        AlertDialog dialog = showConnectionDialog();
        assertEquals("No Wi-Fi Connection", title(dialog));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, positiveButtonStarts(dialog));

        wifi.setWifiEnabled(false);
        // The settings are unchanged but Wi-Fi is now off, and a fresh activity then shows the
        // airplane dialog instead.
        assertEquals("Airplane Mode Is On", title(showConnectionDialog()));
    }

    @Test
    public void connectedThirdPartyDeviceGetsTheSettingsDialog() {
        // No network info or settings are set here.
        AlertDialog dialog = showConnectionDialog();
        assertEquals("No Network Connection", title(dialog));
        assertEquals(Settings.ACTION_SETTINGS, positiveButtonStarts(dialog));
    }
}
