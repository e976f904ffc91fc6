/*
 * Loading screen for the lazy dashboard launch. SilentIngressService starts it, and each onResume
 * broadcasts the shared action back so the service's registered receiver builds the real
 * dashboard. A TimeoutController created in onCreate is told about resume, touch and teardown, and
 * the activity finishes itself whenever it is paused.
 */
package com.amazon.multimodal.smarthome.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.utils.TimeoutController;

/**
 * Dashboard activity to launch device control dashboard.
 */
public class SmartHomeDashboardActivity extends Activity {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            SmartHomeDashboardActivity.class.getSimpleName());
    private static final String INTENT_ACTION = "com.amazon.gloria.smarthome.SMARTHOME";
    private TimeoutController mTimeoutController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.methodEntry("onCreate");
        super.onCreate(savedInstanceState);
        mTimeoutController = EventHandlerUtils.getDefaultTimeoutController(this);
        setContentView(R.layout.progress_dialog_details);
    }

    @Override
    protected void onResume() {
        final String methodName = "onResume";
        logger.methodEntry(methodName);

        mTimeoutController.onResume();
        super.onResume();

        Intent sendIntent = new Intent();
        sendIntent.setAction(INTENT_ACTION);
        logger.logi(methodName, "Sending the broadcast to acknowledge the onResume of Activity is called.");
        // The broadcast is sent on the application context with only the action set, so any
        // receiver registered for this action gets it, including SilentIngressService's.
        getApplicationContext().sendBroadcast(sendIntent);
        logger.methodExit(methodName);
    }

    @Override
    protected void onDestroy() {
        logger.methodEntry("onDestroy");
        super.onDestroy();
        mTimeoutController.onDestroy();
    }

    @Override
    protected void onPause() {
        mTimeoutController.onDestroy();
        logger.methodEntry("onPause");
        super.onPause();
        // Finishing on pause means a later launch creates a new activity and repeats the broadcast
        // rather than resuming this one.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTimeoutController.onTouch();
        return super.onTouchEvent(event);
    }

    /**
     * Package-private replacement for the controller; it only takes effect if called after
     * onCreate, which otherwise overwrites it.
     */
    void setTimeoutController(final TimeoutController timeoutController) {
        mTimeoutController = timeoutController;
    }
}
