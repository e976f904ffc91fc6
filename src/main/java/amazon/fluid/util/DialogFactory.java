package amazon.fluid.util;

import amazon.fluid.R;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;

/**
 * Creates the various dialogs that we want to present to the user
 */
public final class DialogFactory {

    /**
     * Shared by every dialog's dismissing button. It cancels instead of only dismissing, so an
     * OnCancelListener set on the dialog also runs.
     */
    private static final DialogInterface.OnClickListener DEFAULT_CANCEL_LISTENER = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };
    static final String LOG_TAG = DialogFactory.class.getName();

    private DialogFactory() {
        // Prevent initializing.
    }

    private static class Size {
        private long mSize;
        private String mUnit;
    }

    /**
     * Each overload adds one more button on top of the previous one: positive, then negative, then
     * neutral.
     */
    private static void buildDialog(AlertDialog.Builder builder, String title, String msg,
            String name, DialogInterface.OnClickListener positiveClickListener) {
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(name, positiveClickListener);
    }

    private static void buildDialog(AlertDialog.Builder builder, String title, String msg,
            String positiveName, DialogInterface.OnClickListener positiveClickListener,
            String negativeName, DialogInterface.OnClickListener negativeClickListener) {
        buildDialog(builder, title, msg, positiveName, positiveClickListener);
        builder.setNegativeButton(negativeName, negativeClickListener);
    }

    private static void buildDialog(AlertDialog.Builder builder, String title, String msg,
            String positiveName, DialogInterface.OnClickListener positiveClickListener,
            String negativeName, DialogInterface.OnClickListener negativeClickListener,
            String neutralName, DialogInterface.OnClickListener neutralClickListener) {
        buildDialog(builder, title, msg, positiveName, positiveClickListener, negativeName,
                negativeClickListener);
        builder.setNeutralButton(neutralName, neutralClickListener);
    }

    /**
     * The string is used as the intent action. Only ActivityNotFoundException is caught and
     * logged; the click then has no visible effect.
     */
    private static void startIntent(Context context, String intentString) {
        try {
            Intent nextActivity = new Intent(intentString);
            // Needed because the context may not be an Activity; starting an activity from a
            // non-Activity context without this flag throws.
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Below API 24 the target task is also reset if needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }

            context.startActivity(nextActivity);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Couldn't find activity", e);
        }
    }

    /**
     * Create the airplane mode dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createAirplaneModeDialog(final Context context) {
        // Only builds the dialog; the caller must show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        DialogInterface.OnClickListener positiveClickListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent action is read from resources when the button is clicked, not
                        // when the dialog is built.
                        startIntent(context, context.getResources().getString(R.string.f_airplane_mode_intent));
                    }
                };
        buildDialog(builder, resources.getString(R.string.f_airplane_mode_title),
                ProductNameFormatUtil.format(context.getResources(),
                        R.string.f_airplane_mode_message_fireos, R.string.f_airplane_mode_message),
                resources.getString(R.string.f_airplane_mode_disable),
                positiveClickListener,
                resources.getString(R.string.f_airplane_mode_cancel), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Create the cellular data dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createCellularDataDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        DialogInterface.OnClickListener positiveClickListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startIntent(context, context.getResources().getString(R.string.f_cellular_data_disabled_intent));
                    }
                };
        // The cancel label is the platform's own localized string, not one of this library's
        // strings.
        buildDialog(builder, resources.getString(R.string.f_cellular_data_disabled_title),
                resources.getString(R.string.f_cellular_data_disabled_message),
                resources.getString(R.string.f_cellular_data_disabled_enable),
                positiveClickListener, resources.getString(android.R.string.cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Create the low storage dialog, reporting the usable space of the given directory as the
     * remaining space.
     *
     * @param context The context object.
     * @param appName the name of the application shown in the message.
     * @param requiredSpace how much space is needed.
     * @param downloadDir directory whose usable space is reported to the user.
     * @return The Android AlertDialog who's creation started in this method.
     */
    public static AlertDialog createLowStorageDialog(final Context context, String appName,
            long requiredSpace, File downloadDir) {
        // Usable space is read once, when the dialog is built. A directory that names no partition
        // reports 0, so the message then shows zero remaining.
        return createLowStorageDialog(context, appName, requiredSpace,
                downloadDir.getUsableSpace());
    }

    /**
     * Create the low storage dialog with an explicit remaining space.
     *
     * @param context The context object.
     * @param appName the name of the application shown in the message.
     * @param requiredSpace how much space is needed.
     * @param remainingSpace remaining space to report to the user.
     * @return The Android AlertDialog who's creation started in this method.
     */
    public static AlertDialog createLowStorageDialog(final Context context, String appName,
            long requiredSpace, long remainingSpace) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        // Both sizes are formatted in the short form for the context's locale.
        String requiredSpaceString = Formatter.formatShortFileSize(context, requiredSpace);
        String remainingSpaceString = Formatter.formatShortFileSize(context, remainingSpace);

        // Argument order appName, required, remaining must match the placeholder order in both
        // message strings.
        String dialogMessage = ProductNameFormatUtil.format(resources,
                R.string.f_low_storage_message_detailed_fireos,
                R.string.f_low_storage_message_detailed,
                appName, requiredSpaceString, remainingSpaceString);

        // Chosen once when the dialog is built; emulated external storage selects a different
        // settings intent. It is final so the listener can capture it.
        final String lowMemIntentString =
                Environment.isExternalStorageEmulated ()
                        ? resources.getString(R.string.f_low_storage_emulated_intent)
                        : resources.getString(R.string.f_low_storage_intent);
        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, lowMemIntentString);
            }
        };
        buildDialog(builder, resources.getString(R.string.f_low_storage_title),
                dialogMessage,
                resources.getString(R.string.f_manage_storage),
                acceptListener,
                resources.getString(R.string.f_low_storage_close), DEFAULT_CANCEL_LISTENER);
        return builder.create();
    }

    /**
     * Create the no account dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createNoAccountDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_register_intent));
            }
        };
        buildDialog(builder, resources.getString(R.string.f_register_maintext),
                ProductNameFormatUtil.format(context.getResources(),
                        R.string.f_register_subtext_fireos,
                        R.string.f_register_subtext),
                resources.getString(R.string.f_register),
                acceptListener,
                resources.getString(R.string.f_cancel),
                DEFAULT_CANCEL_LISTENER);
        return builder.create();
    }

    /**
     * Create the no data roaming dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createNoDataRoamingDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_no_data_roaming_intent));
            }
        };
        buildDialog(builder, resources.getString(R.string.f_no_data_roaming_title),
                resources.getString(R.string.f_no_data_roaming_message),
                resources.getString(R.string.f_no_data_roaming_enable),
                acceptListener,
                resources.getString(android.R.string.cancel),
                DEFAULT_CANCEL_LISTENER);
        return builder.create();
    }

    /**
     * Create the no LBS dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createNoLBSDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_no_lbs_intent));
            }
        };
        buildDialog(builder, resources.getString(R.string.f_no_lbs_title),
                ProductNameFormatUtil.format(context.getResources(),
                        R.string.f_no_lbs_message_fireos,
                        R.string.f_no_lbs_message),
                resources.getString(R.string.f_no_lbs_enable),
                acceptListener,
                resources.getString(R.string.f_no_lbs_cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Create the no network dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createNoNetworkConnectionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };
        // Here the negative button opens cellular data settings instead of cancelling; cancel
        // moves to the neutral button.
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_cellular_data_disabled_intent));
            }
        };
        // Three buttons: Wi-Fi settings as positive, cellular data as negative, cancel as neutral.
        buildDialog(builder, resources.getString(R.string.f_no_network_title),
                resources.getString(R.string.f_no_network_message),
                resources.getString(R.string.f_wifi_settings), acceptListener,
                resources.getString(R.string.f_cellular_data_disabled_enable), negativeListener,
                resources.getString(R.string.f_cancel), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Create the no network dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createNoNetworkConnectionDialogThirdPartyDevice(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_settings_intent));
            }
        };
        // Same title and message as the other no-network dialog, but only two buttons, and the
        // positive one opens general settings.
        buildDialog(builder, resources.getString(R.string.f_no_network_title),
                resources.getString(R.string.f_no_network_message),
                resources.getString(R.string.f_settings), acceptListener,
                resources.getString(R.string.f_cancel), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Create the no wifi connection dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createNoWifiDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();
        String title = resources.getString(R.string.f_no_wifi_title);
        String message = resources.getString(R.string.f_no_wifi_message);
        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };
        buildDialog(builder, title, message, resources.getString(R.string.f_wifi_settings),
                acceptListener, resources.getString(R.string.f_no_wifi_cancel),
                DEFAULT_CANCEL_LISTENER);
        return builder.create();
    }

    /**
     * Create the purchase disabled dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createPurchasingDisabledDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        // One button only; its listener is the shared cancel listener, so OK cancels the dialog.
        buildDialog(builder, resources.getString(R.string.f_purchasing_disabled_title),
                ProductNameFormatUtil.format(context.getResources(),
                        R.string.f_purchasing_disabled_message_fireos,
                        R.string.f_purchasing_disabled_message),
                resources.getString(R.string.f_demo_dialog_ok), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Create the wan streaming dialog
     * @param context The context object
     * @return The Android AlertDialog who's creation started in this method
     */
    public static AlertDialog createWanStreamingDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };
        buildDialog(builder, resources.getString(R.string.f_wan_warning_notification_title),
                resources.getString(R.string.f_wan_streaming_not_recommended_body),
                resources.getString(R.string.f_wifi_settings), acceptListener,
                resources.getString(R.string.f_wan_warning_notification_cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Create the dialog used to notify the user that downloads will be prevented
     * by the system.
     */
    public static AlertDialog createDownloadHardLimitDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = context.getResources();

        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens Wi-Fi settings, where downloads are not bound by the mobile size limit.
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };
        // Null means the system sets no mobile download limit, which selects the message without a
        // size.
        Long size = DownloadManager.getMaxBytesOverMobile(context);
        String message;
        if (size != null) {
            // The boxed limit is unboxed here; this branch is only reached when it is non-null.
            String fileSize = Formatter.formatShortFileSize(context, size);
            message = resources.getString(R.string.f_wan_warning_hard_limit_message, fileSize);
        } else {
            message =
                    resources.getString(R.string.f_wan_warning_hard_limit_message_unspecified);
        }
        buildDialog(builder, resources.getString(R.string.f_wan_warning_hard_limit_title), message,
                resources.getString(R.string.f_wifi_settings), acceptListener,
                resources.getString(R.string.f_wan_warning_notification_cancel),
                DEFAULT_CANCEL_LISTENER);
        return builder.create();
    }
}
