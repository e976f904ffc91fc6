/*
 * Hosts the routines dashboard: it sets the base layout once, counts each launch as a metric, and
 * checks the network and fetches routines on every resume. A RoutinesPresenter does the fetch, and
 * its callback replaces the main_content container with the routines fragment on success or the
 * no-routines fragment on failure. A TimeoutController follows the activity lifecycle and touch
 * events, and startTimeout and stopTimeout let callers drive it directly.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.routines.NoRoutinesFoundFragment;
import com.amazon.multimodal.smarthome.presenters.routines.RoutinesFragment;
import com.amazon.multimodal.smarthome.presenters.routines.RoutinesPresenter;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.NetworkUtils;
import com.amazon.multimodal.smarthome.presenters.utils.TimeoutController;

public class MultiModalRoutinesActivity extends Activity {
    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", MultiModalRoutinesActivity.class.getName());

    /**
     * Created in onCreate, and every lifecycle and touch method calls it without a null check;
     * setTimeoutController can swap it.
     */
    private TimeoutController mTimeoutController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTimeoutController = new TimeoutController(this, TimeoutPolicy.DEFAULT);
        //publish dash launch metric
        MetricsUtils.publishCountMetric(getApplicationContext(), "com.amazon.gloria.smarthome", "MultiModalSmartHome",
                "RoutinesAction", "DashboardRoutinesInvoked");
        // The layout is set here, before onResume calls fetchRoutines, so main_content exists when
        // the loading screen and fragments are placed in it.
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* Start the timeout scenario while in-place */
        mTimeoutController.onResume();

        // Runs on every resume, so coming back to the activity fetches the routines again.
        fetchRoutines();
    }

    @Override
    protected void onPause() {
        super.onPause();
        /* Stop the timeout scenario when in background */
        mTimeoutController.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* Release the timeout controller */
        mTimeoutController.onDestroy();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        /* Notify the timeout controller of user interaction */
        mTimeoutController.onTouch();

        /* Return the original value */
        return super.onTouchEvent(ev);
    }


    /**
     * Allows us to start the current timeout periods.
     */
    public void startTimeout() {
        // Makes the same call as onResume, letting code outside the lifecycle restart the timeout
        // periods.
        mTimeoutController.onResume();
    }


    /**
     * Allows us to stop the timeout periods
     */
    public void stopTimeout() {
        // Makes the same call as onPause.
        mTimeoutController.onPause();
    }


    @Override
    protected void onNewIntent(Intent newIntent ) {
        // The metric names match those in onCreate, so a reused activity and a new one add to the
        // same count.
        super.onNewIntent(newIntent);
        //publish dash launch metric when the activity is already on top of the stack
        MetricsUtils.publishCountMetric(getApplicationContext(), "com.amazon.gloria.smarthome", "MultiModalSmartHome",
                "RoutinesAction", "DashboardRoutinesInvoked");
    }

    private void initUI() {
        setContentView(R.layout.base);
    }

    private void fetchRoutines() {
        logger.methodEntry("fetchRoutines");
        // Without a network the error is shown and the method returns before any loading screen or
        // presenter is created.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            FragmentUtils.showNetworkError(this);
            return;
        }
        // This loading screen stays in main_content until one of the callback methods replaces it.
        FragmentUtils.showLoadingScreen(this, false, R.id.main_content);
        // A new presenter is made for each fetch, and the callback keeps it so the routines
        // fragment receives the same presenter that loaded the data.
        RoutinesContract.Presenter presenter = new RoutinesPresenter(this);
        presenter.fetchListOfRoutines(new RoutinesCallback(presenter));
    }

    private class RoutinesCallback implements RoutinesContract.View.Callback {

        private RoutinesContract.Presenter mPresenter;
        final String methodName = "RoutinesCallback";


        public RoutinesCallback(RoutinesContract.Presenter presenter) {
            this.mPresenter = presenter;
        }

        @Override
        public void onSuccess(BaseSmartHomeResponse response) {
            logger.logi(methodName, "fetchRoutines: OnSuccess");
            showRoutinesFragment(mPresenter);
        }

        @Override
        public void onFailure(BaseSmartHomeResponse response) {
            logger.logi(methodName, "onFailure");
            showRoutinesNotFoundErrorFragment();

        }
    }

    public void showRoutinesFragment(RoutinesContract.Presenter presenter){
        // The callback may arrive after the activity has begun finishing, so the fragment
        // transaction is skipped in that case.
        if(!FragmentUtils.isActivityActive(this)) {
            logger.loge("showRoutinesFragment", "Activity is finishing or destroyed");
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The fragment is instantiated by class name and then cast to RoutinesContract.View, so
        // RoutinesFragment must implement that interface or the cast throws ClassCastException.
        Fragment routinesFragment = Fragment.instantiate(this,
                RoutinesFragment.class.getName());
        RoutinesContract.View deviceView =
                (RoutinesContract.View) routinesFragment;
        deviceView.setPresenter(presenter);
        fragmentTransaction.replace(R.id.main_content, routinesFragment);
        // Lets the commit go ahead even after the activity state has been saved, at the cost that
        // this fragment change may not survive a state restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showRoutinesNotFoundErrorFragment(){
        if(!FragmentUtils.isActivityActive(this)) {
            logger.loge("showRoutinesNotFoundErrorFragment", "Activity is finishing or destroyed");
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment noRoutineFoundErrorFragment = Fragment.instantiate(this,
                NoRoutinesFoundFragment.class.getName());

        fragmentTransaction.replace(R.id.main_content, noRoutineFoundErrorFragment);
        // Uses the same container and commit mode as showRoutinesFragment, so whichever callback
        // runs last decides what main_content shows.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Replaces the timeout controller used by the activity
     *
     * @param timeoutController TimeoutController instance
     */
    void setTimeoutController(TimeoutController timeoutController) {
        // Package-private, and it replaces the controller that every later lifecycle and touch
        // call will use.
        mTimeoutController = timeoutController;
    }

}
