/*
 * Turns an init broadcast into work enqueued for MultimodalSmartHomeInitService and passes the
 * received action along. The receiver does no work itself and returns once the work is enqueued.
 */
package com.amazon.multimodal.smarthome.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;

/**
 * Broadcast receiver responsible for initializing weblab
 */
public class MultimodalSmartHomeInitHandler extends BroadcastReceiver {
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            MultimodalSmartHomeInitService.class.getSimpleName());
    private static final int INIT_JOB_ID = 1606;

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.logi("onReceive", "SmartHome init intent received");

        // The explicit component intent targets the service directly, and the service's shown work
        // never reads the copied action.
        Intent initIntent = new Intent(context, MultimodalSmartHomeInitService.class);
        initIntent.setAction(intent.getAction());

        logger.logi("onReceive", "Starting service to init");
        MultimodalSmartHomeInitService.enqueueWork(context, MultimodalSmartHomeInitService.class, INIT_JOB_ID, initIntent);
    }
}
