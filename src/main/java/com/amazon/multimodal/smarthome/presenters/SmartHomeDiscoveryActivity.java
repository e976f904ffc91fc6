/*
 * Hosts the smart home discovery screens, chosen by intents whose "action" and "payload" string
 * extras select what to show. The starting intent, new intents and restored state all end in
 * handleIntent:
 * "DiscoveringDevices" shows a progress fragment, while "DiscoveredDevicesSummary" parses a device
 * count from the payload, builds a DiscoveryPresenter and, after it lists devices, shows the
 * device list or an error fragment in main_content. A
 * TimeoutController follows the activity's resume, pause, destroy and touch events, and
 * startTimeout and stopTimeout let other code drive it directly.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.contracts.DiscoveryContract;
import com.amazon.multimodal.smarthome.presenters.discovery.DiscoveryFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.DiscoveryInProgressFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.DiscoveryPresenter;
import com.amazon.multimodal.smarthome.presenters.discovery.SmartHomeTimeoutPolicy;
import com.amazon.multimodal.smarthome.presenters.discovery.edit.NoDevicesDiscovered;
import com.amazon.multimodal.smarthome.presenters.discovery.model.DeviceSummaryModel;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.TimeoutController;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;

public class SmartHomeDiscoveryActivity extends Activity {

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            SmartHomeDiscoveryActivity.class.getName());

    /**
     * Null until the first summary intent; every summary intent replaces it.
     */
    private DiscoveryPresenter mDiscoveryPresenter;
    /**
     * Created in onCreate, so it exists before onResume, onTouchEvent and the timeout methods use
     * it.
     */
    private TimeoutController mTimeoutController;
    /**
     * Only these two extras are saved to and restored from instance state.
     */
    private final String[] mKeys = new String[]{"action", "payload"};

    /**
     * Create the discovery presenter.
     *
     * @param discoveredDevices Number of discovered devices.
     */
    private void init(int discoveredDevices) {
        // Each call builds a new presenter, dropping any earlier one.
        mDiscoveryPresenter = new DiscoveryPresenter(this, discoveredDevices);
    }

    /*
     * Initialize UI components
     */
    private void initUI() {
        setContentView(R.layout.base);

        /*
         * Set the orientation for discovery screens based on the screen size. Discovery screens
         * are shown in a single orientation based on screen size and allow only that
         * orientation irrespective of how the device is held.
         */
        if (!getResources().getBoolean(R.bool.small_screen)) {
            // Set the orientation to landscape, following the sensor between both landscape orientations
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            logger.logd("initUI", "locking to landscape");
        } else {
            // Set the orientation to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            logger.logd("initUI", "locking to portrait");

        }
    }

    /**
     * Invoked on activity creation
     *
     * @param savedInstanceState Saved state.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Passing null means the framework restores no saved fragments here; the screen is rebuilt
        // from the saved extras in onRestoreInstanceState instead.
        super.onCreate(null);
        logger.logw("onCreate", "onCreate");
        // Built before initUI and before any lifecycle callback that uses it.
        mTimeoutController = new TimeoutController(this, SmartHomeTimeoutPolicy.DISCOVERY_TIMEOUT_POLICY);
        initUI();
        // A restored activity replays its saved extras in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    /**
     * Saves the intent extras into the saved state.
     *
     * @param outState Saved state.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current intent's action and payload so restoring can replay the same request.
        copyExtrasFromIntentToBundle(getIntent(), outState);
    }

    /**
     * Restored state upon Activity resumption
     *
     * @param savedInstanceState Saved state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        logger.methodEntry("onRestoreInstanceState");
        // A fresh intent holding only the saved extras is replayed through onNewIntent, which also
        // makes it the current intent; for example a saved "DiscoveredDevicesSummary" with its
        // payload reparses the count and lists devices again.
        Intent intent = new Intent();
        copyExtrasFromBundleToIntent(savedInstanceState, intent);
        onNewIntent(intent);
    }

    /**
     * Show discovery summary.
     *
     * @param intent Discovery event containing summary.
     */
    private void showDiscoverySummary(Intent intent) {
        // This intent reached here only because its action extra matched, so getExtras is
        // non-null; a missing payload just makes parsing fall back to 0.
        int discoveredDevices = parseDeviceCountFromIntent(intent.getExtras().getString("payload"));
        init(discoveredDevices);
        // The device list fragment is shown only on success; on failure a toast appears when the
        // response carries error info, and the error fragment is shown either way.
        mDiscoveryPresenter.listDiscoveredDevices(new DiscoveryContract.View.Callback() {
            @Override
            public void onSuccess() {
                logger.logi("showDiscoverySummary", "onSuccess Discovery");
                logger.logd("showDiscoverySummary", "Discovered "
                        + mDiscoveryPresenter.getRecentlyDiscoveredDevices().size()
                        + " devices");
                showDiscoveryFragment(mDiscoveryPresenter);
            }

            @Override
            public void onFailure(final BaseSmartHomeResponse result) {
                if (result.getErrorInfo() != null) {
                    FluidLibUtils.createErrorNotificationToast(getApplicationContext(), result.getErrorInfo().getErrorCode());
                }
                showErrorFragment();
            }
        });
        // The metric follows the parsed count, not the listing result, and is published whether or
        // not listing succeeds; a payload that fails to parse counts as no devices.
        if (discoveredDevices > 0) {
            MetricsUtils.publishCountMetric(this,
                    "com.amazon.gloria.smarthome",
                    "MultiModalSmartHome",
                    "DiscoveryAction",
                    "DiscoveryCompletedWithDevices");
        } else {
            MetricsUtils.publishCountMetric(this,
                    "com.amazon.gloria.smarthome",
                    "MultiModalSmartHome",
                    "DiscoveryAction",
                    "DiscoveryCompletedWithNoDevices");
        }
    }

    /**
     * Parse discovered device count from payload.
     *
     * @param payload Payload containing device count.
     * @return Number of discovered devices.
     */
    private int parseDeviceCountFromIntent(final String payload) {
        // The payload is a JSON object whose "DeviceSummaryKey" field holds another JSON document
        // as text, so it is parsed twice: outer object, then that string into DeviceSummaryModel,
        // whose device count is returned.
        ObjectMapper objectMapper = new ObjectMapper();
        int devicesCount;
        try {
            ObjectNode objectNode = objectMapper.readValue(payload, ObjectNode.class);
            String deviceSummaryModelStringValue = objectNode.get("DeviceSummaryKey").asText();
            DeviceSummaryModel model = objectMapper.readValue(deviceSummaryModelStringValue, DeviceSummaryModel.class);
            Integer numberOfDevices = model.getNumberOfDevicesFound();
            logger.logi("parseDeviceCountFromIntent", "Found number of devices: " + model);
            devicesCount = numberOfDevices;
        } catch (Exception e) {
            logger.loge("parseDeviceCountFromIntent", "Failed to parse model.", e);
            devicesCount = 0;
        }
        return devicesCount;
    }

    /**
     * Invoked after the activity becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The timeout controller is resumed and paused together with the activity.
        mTimeoutController.onResume();
    }

    /**
     * Called when the system is about to start resuming a previous activity
     */
    @Override
    protected void onPause() {
        super.onPause();
        mTimeoutController.onPause();
    }

    /**
     * Perform any final cleanup before an activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimeoutController.onDestroy();
    }

    /**
     * Notifies the timeout controller of user touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touches that reach the activity report activity to the controller, then get default
        // handling.
        mTimeoutController.onTouch();
        return super.onTouchEvent(me);
    }

    /**
     * When an intent is used to relaunch the app, this gets triggered
     *
     * @param intent Intent to be handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, so onSaveInstanceState saves the latest
        // extras.
        setIntent(intent);
        logger.methodEntry("onNewIntent");
        handleIntent(intent);
    }

    /**
     * Handle intent received
     *
     * @param intent Intent to be handled.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // A missing action becomes an empty string because switching on a null String throws;
            // the empty string falls to the default branch.
            String action = intent.getStringExtra("action") != null
                    ? intent.getStringExtra("action")
                    : "";
            logger.logw("handleIntent", "Action:" + action);
            switch (action) {
                case "DiscoveringDevices":
                    showDiscoveryLoadingScreen();
                    break;
                case "DiscoveredDevicesSummary":
                    showDiscoverySummary(intent);
                    break;
                default:
                    logger.loge("handleIntent", "Unsupported action provided for discovery");
                    break;
            }
        }
    }

    /**
     * Shows loading screen when discovery is in process
     */
    private void showDiscoveryLoadingScreen() {
        // Does nothing once FragmentUtils.isActivityActive reports false, so no transaction starts
        // on a finishing or destroyed activity.
        if (!FragmentUtils.isActivityActive(this)) {
            logger.loge("showDiscoveryLoadingScreen", "Activity is finishing or destroyed");
            return;
        }

        // The initiation metric is published only when the screen is actually shown.
        MetricsUtils.publishCountMetric(this,
                "com.amazon.gloria.smarthome",
                "MultiModalSmartHome",
                "DiscoveryAction",
                "DiscoveryInitiated");

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment is in main_content, and nothing is added to the back
        // stack.
        Fragment fragment = Fragment.instantiate(this, DiscoveryInProgressFragment.class.getName());
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows error fragment when listing the discovered devices fails
     */
    private void showErrorFragment() {
        if (!FragmentUtils.isActivityActive(this)) {
            logger.loge("showErrorFragment", "Activity is finishing or destroyed");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = Fragment.instantiate(this, NoDevicesDiscovered.class.getName());
        fragmentTransaction.replace(R.id.main_content, fragment);
        // Unlike commit, commitAllowingStateLoss does not throw if the activity's state has
        // already been saved, which matters because this runs from the listing failure callback.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Shows the list of devices found from discovery
     *
     * @param presenter Discovery presenter.
     */
    private void showDiscoveryFragment(DiscoveryContract.Presenter presenter) {
        if (!FragmentUtils.isActivityActive(this)) {
            logger.loge("showDiscoveryFragment", "Activity is finishing or destroyed");
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = Fragment.instantiate(this, DiscoveryFragment.class.getName());
        // The cast requires DiscoveryFragment to implement DiscoveryContract.View; the presenter
        // is set before the transaction, so the fragment has it once attached.
        DiscoveryContract.View discoveryView = (DiscoveryContract.View) fragment;
        discoveryView.setPresenter(presenter);
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Invoked when receiving back swipe gesture
     */
    @Override
    public void onBackPressed() {
        logger.logw("onBackPressed", "Back swipe identified. BackStack count: "
                + getFragmentManager().getBackStackEntryCount());
        try {
            // Back only navigates while the back stack has entries; otherwise it is ignored and
            // the activity stays open.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                logger.logi("onBackPressed", "Going to previous screen");
                super.onBackPressed();
            } else {
                logger.logi("onBackPressed", "Back Swipe identified, ignoring");
            }
        } catch (IllegalStateException e) {
            // If going back throws IllegalStateException, the activity finishes instead.
            logger.loge("onBackPressed", "onBackPressed: ", e);
            super.finish();
        }
    }

    /**
     * Copy extras from bundle to intent.
     *
     * @param extras Bundle that contains extras.
     * @param intent Intent to be added.
     */
    private void copyExtrasFromBundleToIntent(final Bundle extras, final Intent intent) {
        // Blank values are skipped, so a restored intent lacks that key; a missing action then
        // reaches handleIntent's default branch.
        for (final String key : mKeys) {
            final String value = extras.getString(key);
            if (StringUtils.isNotBlank(value)) {
                intent.putExtra(key, value);
            }
        }
    }

    /**
     * Copy extras from intent to bundle.
     *
     * @param intent Intent that contains data.
     * @param extras Bundle to be added.
     */
    private void copyExtrasFromIntentToBundle(final Intent intent, final Bundle extras) {
        // Blank values are skipped, so only non-blank action and payload reach the saved state.
        for (final String key : mKeys) {
            final String value = intent.getStringExtra(key);
            if (StringUtils.isNotBlank(value)) {
                extras.putString(key, value);
            }
        }
    }

    /**
     * Utility method for starting timeout timer
     */
    public void startTimeout() {
        // Resuming the controller starts the timer, the same call onResume makes.
        mTimeoutController.onResume();
    }

    /**
     * Utility method for cancellation of timeout timer
     */
    public void stopTimeout() {
        // Pausing the controller cancels the timer, the same call onPause makes.
        mTimeoutController.onPause();
    }

    /**
     * Replaces the controller used by all later lifecycle, touch and timeout calls.
     */
    void setTimeoutController(TimeoutController timeoutController) {
        mTimeoutController = timeoutController;
    }
}
