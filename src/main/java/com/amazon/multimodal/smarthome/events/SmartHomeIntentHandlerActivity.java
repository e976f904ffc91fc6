/*
 * On every resume, forwards the payload extra of its launching intent to SilentIngressService
 * under the smart home intent action. It shows a progress layout on non-television devices and
 * closes itself as soon as it is paused. A TimeoutController is fed its lifecycle and touch
 * events.
 */
package com.amazon.multimodal.smarthome.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.utils.TimeoutController;

public class SmartHomeIntentHandlerActivity extends Activity {
    private static final String INTENT_ACTION = "com.amazon.gloria.smarthome.SMARTHOME_INTENT";

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            SmartHomeIntentHandlerActivity.class.getSimpleName());
    private TimeoutController mTimeoutController;

    @Override
    protected void onCreate(Bundle bundle) {
        logger.methodEntry("onCreate");
        super.onCreate(bundle);

        // Assigned in onCreate, so any controller injected through setTimeoutController before
        // this point is replaced.
        mTimeoutController = EventHandlerUtils.getDefaultTimeoutController(this);

        // Television devices get no content view.
        if (!EventHandlerUtils.isTelevision(this)) {
            setContentView(R.layout.progress_dialog_details);
        }
    }

    @Override
    protected void onResume() {
        String methodName = "onResume";
        logger.methodEntry(methodName);

        mTimeoutController.onResume();

        super.onResume();
        // Read again on each resume, so every return to the foreground forwards the same payload
        // once more.
        final String payload = getIntent().getStringExtra("payload");
        logger.logd(methodName, "Payload: " + payload);

        // Forward the payload to the SilentIngressService
        Intent fgServiceIntent = new Intent(getApplicationContext(), SilentIngressService.class);
        fgServiceIntent.putExtra("payload", payload);
        fgServiceIntent.setAction(INTENT_ACTION);

        logger.logi(methodName, "Starting service: " + SmartHomeIntentHandler.class.getName());
        getApplicationContext().startService(fgServiceIntent);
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
        logger.methodEntry("onPause");
        super.onPause();

        mTimeoutController.onDestroy();

        // Finishing on pause keeps the activity from staying in the back stack after it has
        // forwarded its payload.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each touch is reported to the timeout controller before normal touch handling.
        mTimeoutController.onTouch();
        return super.onTouchEvent(ev);
    }

    void setTimeoutController(final TimeoutController timeoutController){
        mTimeoutController = timeoutController;
    }
}
