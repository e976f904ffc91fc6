/*
 * Holds static helpers that move an Activity between screens: loading screens, network and
 * no-devices error screens, group and routine fragments, and back navigation. Fragment screens are
 * swapped into a container with a FragmentTransaction. The group and routine helpers attach a
 * presenter to the new fragment through its contract's setPresenter before committing. The
 * dialog-style loading screen is the instance returned by LoadingFragment.getInstance(), so
 * showLoadingScreen(Activity) and hideLoadingScreen act on the same object. Error screens are
 * separate activities started with FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can launch
 * them.
 */
package com.amazon.multimodal.smarthome.presenters.utils;

import amazon.fluid.app.AlexaAlertDialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.presenters.MultimodalSmartHomeNetworkFailureActivity;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.CreateGroupContract;
import com.amazon.multimodal.smarthome.presenters.contracts.ManageGroupsContract;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.devices.LoadingFragment;
import com.amazon.multimodal.smarthome.presenters.devices.NoDevicesFoundActivity;
import com.amazon.multimodal.smarthome.presenters.discovery.groups.CreateGroupFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.groups.CreateGroupPresenter;
import com.amazon.multimodal.smarthome.presenters.discovery.groups.ManageGroupsFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.groups.ManageGroupsPresenter;
import com.amazon.multimodal.smarthome.presenters.routines.featured.FeatureRoutineFragment;

import java.util.List;

public class FragmentUtils {

    private static final String TAG = FragmentUtils.class.getSimpleName();

    /**
     * Shows a loading screen.
     *
     * @param activity The invoking activity instance.
     * @param addToBackStack Indicates if you would like to add the view associated with this method to the backstack.
     * @param mainContentViewId The view Id of the main content in the activity.
     */
    public static void showLoadingScreen(Activity activity, boolean addToBackStack, int mainContentViewId) {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        // A fresh LoadingFragment is created on each call and replaces whatever is in the
        // container.
        Fragment fragment = Fragment.instantiate(activity, LoadingFragment.class.getName());
        fragmentTransaction.replace(mainContentViewId, fragment);

        if (addToBackStack) {
            // A null back stack name lets Back undo this replacement, restoring the previous
            // fragment.
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

    /**
     * Shows a loading screen.
     *
     * @param activity The invoking activity instance.
     */
    public static void showLoadingScreen(Activity activity) {
        // This is the same instance that hideLoadingScreen dismisses, so showing and hiding pair
        // up.
        DialogFragment loadingFragment = LoadingFragment.getInstance();

        // The isAdded check prevents a second show of the same fragment while it is already
        // attached, which would otherwise fail.
        if (!loadingFragment.isAdded()) {
            loadingFragment.setStyle(DialogFragment.STYLE_NORMAL,
                    R.style.Widget_Fluid_Speech_Dark_ProgressBar_Large);

            FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();

            // show() commits the transaction itself, under the tag loading_screen.
            loadingFragment.show(fragmentTransaction, "loading_screen");
        }
    }

    /**
     * Hides a loading screen if the fragment is visible.
     */
    public static void hideLoadingScreen() {
        try {
            // dismiss() can throw IllegalStateException, for example when the fragment is not in a
            // state to be dismissed. It is caught and logged so callers can call this
            // unconditionally.
            LoadingFragment.getInstance().dismiss();
        } catch (IllegalStateException exception) {
            Log.e(TAG, "hideLoadingScreen: ", exception);
        }
    }

    /**
     * Shows network error if there is no connection.
     *
     * @param activity The invoking activity instance.
     */
    public static void showNetworkError(Activity activity) {
        // The dialog appears only when NetworkUtils reports no connection; otherwise this method
        // does nothing.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity);

        if (!isNetworkAvailable) {
            AlexaAlertDialog networkDialog = FluidLibUtils.getMultimodalAlertDialog(FluidLibUtils.NO_WIFI_DIALOG_KEY,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling finishes the activity. That includes the dialog's negative
                        // button, because FluidLibUtils wires it to cancel().
                        activity.finish();
                    }
                }, activity);

            if (networkDialog != null) {
                networkDialog.show();
            }
        }
    }

    /**
     * Shows the network failure screen.
     *
     * @param context The invoking context instance.
     */
    public static void showNetworkError(Context context) {
        // Java picks this overload when the argument's static type is Context, even if the object
        // is an Activity. That choice opens a full-screen activity instead of the dialog.
        Intent networkErrorIntent = new Intent(context, MultimodalSmartHomeNetworkFailureActivity.class);
        networkErrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(networkErrorIntent);
    }

    /**
     * Shows the fragment to manage groups.
     *
     * @param activity The invoking activity instance.
     * @param device The device to manage its groups.
     * @param allGroups The list of all groups.
     */
    public static void showGroupManagementFragment(Activity activity, SmartHomeDevice device, List<BaseSmartHomeEntity> allGroups) {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(activity, ManageGroupsFragment.class.getName());
        // The cast requires ManageGroupsFragment to implement ManageGroupsContract.View. The
        // presenter is attached by setter before commit, not through fragment arguments.
        ManageGroupsContract.View manageGroupsFragment = (ManageGroupsContract.View) fragment;
        ManageGroupsContract.Presenter manageGroupsPresenter = new ManageGroupsPresenter(activity, device, allGroups);
        manageGroupsFragment.setPresenter(manageGroupsPresenter);
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost that the transaction may be lost if the state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the featured routines landing fragment.
     *
     * @param activity The invoking activity instance.
     * @param routinesPresenter The routine presenter in which to load the fragment.
     * @param allRoutines The list of all routines.
     */
    public static void showFeaturedRoutineFragment(Activity activity, RoutinesContract.Presenter routinesPresenter, List<BaseSmartHomeEntity> allRoutines) {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(activity, FeatureRoutineFragment.class.getName());
        RoutinesContract.View featuredRoutineFragment = (RoutinesContract.View) fragment;
        // The caller's existing presenter is reused rather than a new one created, unlike the
        // group screens.
        featuredRoutineFragment.setPresenter(routinesPresenter);
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the fragment to create the group.
     *
     * @param activity The invoking activity instance.
     * @param devices The list of devices to add to group.
     * @param groups The list with all groups.
     */
    public static void showGroupCreationFragment(Activity activity, List<SmartHomeDevice> devices, List<BaseSmartHomeEntity> groups, List<BaseSmartHomeEntity> allDevices) {
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(activity, CreateGroupFragment.class.getName());
        CreateGroupContract.View createGroupFragment = (CreateGroupContract.View) fragment;
        // A new presenter is built for each call from the selected devices, the existing groups
        // and the full device list.
        CreateGroupContract.Presenter createGroupPresenter = new CreateGroupPresenter(activity, devices, groups, allDevices);
        createGroupFragment.setPresenter(createGroupPresenter);
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Checks if the activity has not been destroyed or finished.
     *
     * @param activity The invoking activity instance.
     * @return True if available.
     */
    public static boolean isActivityActive(Activity activity) {
        // Null-safe: a null activity is reported as inactive rather than throwing.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Goes back to match n number of times in the fragment transaction.
     *
     * @param activity The invoking activity instance.
     * @param n The number of times to go back.
     */
    public static void goBack(Activity activity, int n) {
        // Activity state is checked before every press, so once a press finishes the activity the
        // remaining iterations do nothing. For n of 0 or less, the loop body never runs.
        for (int i = 0; i < n; i++) {
            if (isActivityActive(activity)) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Goes back to fragment transaction.
     *
     * @param activity The invoking activity instance.
     */
    public static void goBack(Activity activity) {
        if (isActivityActive(activity)) {
            activity.onBackPressed();
        }
    }

    /**
     * Shows devices not found error screen.
     *
     * @param context The invoking activity instance.
     */
    public static void showDevicesNotFoundErrorScreen(Context context) {
        Intent activityIntent = new Intent(context, NoDevicesFoundActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(activityIntent);
    }
}
