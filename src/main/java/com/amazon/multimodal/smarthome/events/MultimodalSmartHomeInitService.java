/*
 * Runs the weblab initialization on the background work thread and stops itself from the callback
 * passed to initWeblab.
 */
package com.amazon.multimodal.smarthome.events;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;

public class MultimodalSmartHomeInitService extends JobIntentService {
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            MultimodalSmartHomeInitService.class.getSimpleName());

    @Override
    protected void onHandleWork(Intent intent) {
        logger.logi("onHandleIntent", "Performing init");
        // This Runnable is the only path in this class that calls exit, so the service stops only
        // when initWeblab runs it.
        EventHandlerUtils.initWeblab(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                logger.logi("onHandleIntent", "Weblab init performed. Exiting");
                exit();
            }
        }, true);
    }

    private void exit() {
        logger.logi("exit", "Stopping init module");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.logi("onDestroy", "Exiting");
    }
}
