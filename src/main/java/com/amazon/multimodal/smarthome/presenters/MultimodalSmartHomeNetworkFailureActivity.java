/*
 * Shows a network failure screen. On each resume it displays the network error through
 * FragmentUtils. A TimeoutController created in onCreate is started on resume, stopped on pause,
 * told of each touch and released in onDestroy.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.TimeoutController;

public class MultimodalSmartHomeNetworkFailureActivity extends Activity {

    private TimeoutController mTimeoutController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTimeoutController = new TimeoutController(this, TimeoutPolicy.DEFAULT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Start the timeout scenario while in-place */
        mTimeoutController.onResume();
        // Runs on every resume, after the timeout has started, so the error is shown again
        // whenever the activity returns to the foreground.
        FragmentUtils.showNetworkError(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /* Release the timeout controller */
        mTimeoutController.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        /* Stop the timeout scenario when in background */
        mTimeoutController.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        /* Notify the timeout controller of user interaction */
        mTimeoutController.onTouch();

        /* Return the original value */
        return super.onTouchEvent(ev);
    }

    /**
     * Replaces the timeout controller used by the activity
     *
     * @param timeoutController TimeoutController instance
     */
    void setTimeoutController(TimeoutController timeoutController) {
        // Package-private, and it replaces the controller that later lifecycle and touch calls
        // will use.
        mTimeoutController = timeoutController;
    }

}
