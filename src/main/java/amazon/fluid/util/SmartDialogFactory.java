package amazon.fluid.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * {@link SmartDialogFactory} provides a method to create a dialog based on the
 * current states of the device networks, including airplane mode, Cellular
 * data, WiFi, device roaming, and data roaming. It instantiates a dialog based on one of
 * these current states.
 */
public final class SmartDialogFactory {

    /** A string representing the product model of an OTTER2 device. */
    private static final String OTTER2_PRODUCT_MODEL_NAME = "KFOT";

    /** A string representing the model of the OTTER2 device. */
    private static final String OTTER2_MODEL_NAME = "Bowser";

    /** A string representing the product model of the TATE device. */
    private static final String TATE_PRODUCT_MODEL_NAME = "KFTT";

    /** A string representing the model of the TATE device. */
    private static final String TATE_MODEL_NAME = "blaze";

    /** A string representing the product model of the JEM device. */
    private static final String JEM_PRODUCT_MODEL_NAME = "KFJWI";

    /** A string representing the model of the JEM device. */
    private static final String JEM_MODEL_NAME = "blaze2";

    /** A string representing the product model of the JEM WAN device. */
    private static final String JEM_WAN_PRODUCT_MODEL_NAME = "KFJWA";

    /** A string representing the model of the JEM WAN device. */
    private static final String JEM_WAN_MODEL_NAME = "blaze2plus";

    /** A string representing the model of the JEM BILBO device. */
    private static final String JEM_BILBO_MODEL_NAME = "Jem";

    /** The tag used for logging. */
    private static final String LOG_TAG = SmartDialogFactory.class.getName();

    /** This class cannot be instantiated. */
    private SmartDialogFactory() {
    }

    /**
     * Returns true if airplane mode is enabled, false otherwise.
     *
     * @param context The context of {@link SmartDialogFactory}.
     *
     * @return True if airplane mode is enabled, false otherwise.
     */
    @TargetApi(17)
    private static boolean isAirplaneModeEnabled(final Context context) {
        boolean airplaneModeEnabled;

        // Settings.Global.AIRPLANE_MODE_ON exists from API 17; older releases keep the same flag
        // in Settings.System, so the branch must stay in front of the Global read or it fails on
        // those devices.
        if (Build.VERSION.SDK_INT >= 17) {
            // A missing setting reads as 0, so a device with no stored value is treated as not in
            // airplane mode.
            airplaneModeEnabled = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            airplaneModeEnabled = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }

        return airplaneModeEnabled;
    }

    /**
     * Returns true if WiFi is enabled, false otherwise.
     *
     * @param context The context of {@link SmartDialogFactory}.
     *
     * @return True if WiFi is enabled, false otherwise.
     */
    private static boolean isWifiEnabled(final Context context) {
        final WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // This is whether the WiFi radio is switched on, not whether it is connected, so a radio
        // that is on but not associated still counts as enabled.
        return wifiManager.isWifiEnabled();
    }

    /**
     * Returns true if the device supports cellular data, false
     * otherwise.
     *
     * @param context The context of {@link SmartDialogFactory}.
     *
     * @return True if the device supports cellular data, false
     * otherwise.
     */
    private static boolean isCellularDataSupported(final Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo for TYPE_MOBILE means the device has no cellular hardware; any
        // non-null result counts as supported, even when data is off.
        final NetworkInfo mMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return mMobile != null;
    }

    /**
     * Returns true if there is a cellular data connection, false
     * otherwise.
     *
     * @param context The context of {@link SmartDialogFactory}.
     *
     * @return True if there is a cellular data connection, false
     * otherwise.
     */
    private static boolean isCellularDataConnectionAvailable(final Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        /**
         * NetworkInfo#isConnectedOrConnecting returns true if data is connected or is in the
         * process of connecting.
         */
        final NetworkInfo mMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // All three checks are needed: null means no cellular radio, isAvailable can be false
        // while SIM or radio are unusable, and the last check accepts a connection still being set
        // up.
        return mMobile != null && mMobile.isAvailable() && mMobile.isConnectedOrConnecting();
    }

    /**
     * Returns true if data roaming is disabled, false otherwise.
     *
     * @param context The context of {@link SmartDialogFactory}.
     *
     * @return True if data roaming is disabled, false otherwise.
     */
    @TargetApi(17)
    private static boolean isRoamingDisabled(final Context context) {
        boolean dataRoamingDisabled;

        // Roaming moved from Settings.Secure to Settings.Global at API 17; keep the version check
        // ahead of the read.
        if (Build.VERSION.SDK_INT >= 17) {
            // A missing setting defaults to 0, which here means roaming is disabled, the opposite
            // of the airplane-mode default.
            dataRoamingDisabled =
                    Settings.Global.getInt(
                            context.getContentResolver(), Settings.Global.DATA_ROAMING, 0)
                            == 0;
        } else {
            dataRoamingDisabled =
                    Settings.Secure.getInt(
                            context.getContentResolver(), Settings.Secure.DATA_ROAMING, 0)
                            == 0;
        }

        return dataRoamingDisabled;
    }

    /**
     * Returns true if the device is connected to the internet via a roaming connection, false
     * otherwise.
     *
     * @param context The context of {@link SmartDialogFactory}.
     *
     * @return True if the device is connected to the internet via a roaming connection, false
     * otherwise.
     */
    private static boolean isDeviceRoaming(final Context context) {
        /**
         * NetworkInfo#isRoaming() returns true if the device is connected to the internet via a
         * roaming connection.
         */
        final ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Only the mobile network is checked, so roaming is false whenever there is no cellular
        // radio.
        return mMobile != null && mMobile.isRoaming();
    }

    /**
     * Returns true if the device is third party, false otherwise.
     *
     * @return True if the device is third party, false otherwise.
     */
    private static boolean isThirdPartyDevice() {
        // Exact, case-sensitive match: any manufacturer string other than "Amazon" counts as third
        // party.
        return !Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Returns true if the device model is gen5, false otherwise.
     *
     * @return True if the device model is gen5, false otherwise.
     */
    private static boolean isGen5Device() {
        final String productModel = Build.MODEL;

        // Matching ignores case and accepts both the product code and the model name for each
        // device, so "kftt" and "KFTT" both match.
        return productModel.equalsIgnoreCase(TATE_PRODUCT_MODEL_NAME)
                || productModel.equalsIgnoreCase(TATE_MODEL_NAME)
                || productModel.equalsIgnoreCase(OTTER2_PRODUCT_MODEL_NAME)
                || productModel.equalsIgnoreCase(OTTER2_MODEL_NAME)
                || productModel.equalsIgnoreCase(JEM_MODEL_NAME)
                || productModel.equalsIgnoreCase(JEM_PRODUCT_MODEL_NAME)
                || productModel.equalsIgnoreCase(JEM_BILBO_MODEL_NAME)
                || productModel.equalsIgnoreCase(JEM_WAN_MODEL_NAME)
                || productModel.equalsIgnoreCase(JEM_WAN_PRODUCT_MODEL_NAME);
    }

    /**
     * Returns true if the device model is Jem WAN, false otherwise.
     *
     * @return True if the device model is Jem WAN, false otherwise.
     */
    private static boolean isJemWAN() {
        final String productModel = Build.MODEL;

        // Unlike isGen5Device this uses a case-sensitive equals, so "KFJWA" matches but "kfjwa"
        // does not.
        return productModel.equals(JEM_WAN_MODEL_NAME)
                || productModel.equals(JEM_WAN_PRODUCT_MODEL_NAME);
    }

    /**
     * Returns an {@link AlertDialog} that prompts a user to connect the device to WiFi. This
     * dialog informs the user that they must either turn off airplane mode, turn on WiFi, or
     * both, in order to use the app.
     *
     * @param context The context of {@link SmartDialogFactory}.
     *
     * @return An {@link AlertDialog} that prompts a user to connect the device to WiFi.
     */
    public static AlertDialog getSmartWifiConnectionDialog(final Context context) {
        final AlertDialog dialog;

        // The airplane-mode dialog appears only when WiFi is also off; with airplane mode on and
        // WiFi already re-enabled, turning off airplane mode would not help, so the plain no-WiFi
        // dialog is shown.
        if (isAirplaneModeEnabled(context) && !isWifiEnabled(context)) {
            dialog = DialogFactory.createAirplaneModeDialog(context);
        } else {
            dialog = DialogFactory.createNoWifiDialog(context);
        }

        return dialog;
    }

    /**
     * Returns an {@link AlertDialog} that prompts a user to connect the device to a network.
     * The dialog states that they must turn off airplane mode on the device, turn on WiFi, use
     * a WiFi network, and/or turn on cellular data, depending on the current airplane mode, WiFi,
     * device roaming, and data roaming states, in order to use the app.
     *
     * @param context The context of {@link SmartDialogFactory}.
     *
     * @return An {@link AlertDialog} that prompts a user to connect the device to a network.
     */
    public static AlertDialog getSmartConnectionDialog(final Context context) {
        final AlertDialog dialog;

        // Devices without a cellular radio can only be told about WiFi, so they skip every
        // cellular check below.
        if (!isCellularDataSupported(context)) {
            dialog = getSmartWifiConnectionDialog(context);
        } else {
            // The airplane and roaming dialogs are only chosen when mobile data is down; an early
            // return skips the device-model fallback. Airplane mode is tested first because it
            // also blocks roaming data.
            if (!isCellularDataConnectionAvailable(context)) {
                if (isAirplaneModeEnabled(context)) {
                    dialog = DialogFactory.createAirplaneModeDialog(context);
                    return dialog;
                } else if (isDeviceRoaming(context) && isRoamingDisabled(context)) {
                    dialog = DialogFactory.createNoDataRoamingDialog(context);
                    return dialog;
                }
            }

            // Among the listed gen5 models only the Jem WAN variant has cellular, so it gets the
            // general network dialog while the others get the WiFi-only one.
            if (isGen5Device()) {
                if (isJemWAN()) {
                    dialog = DialogFactory.createNoNetworkConnectionDialog(context);
                } else {
                    dialog = getSmartWifiConnectionDialog(context);
                }
            } else if (isThirdPartyDevice()) {
                dialog = DialogFactory.createNoNetworkConnectionDialogThirdPartyDevice(context);
            } else {
                dialog = DialogFactory.createNoNetworkConnectionDialog(context);
            }
        }

        return dialog;
    }

}
