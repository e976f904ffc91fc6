/*
 * Turns an init broadcast into a start of MultimodalSmartHomeInitService and passes the received
 * action along. The receiver does no work itself and returns once the service start is requested.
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

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.logi("onReceive", "SmartHome init intent received");

        // The explicit component intent targets the service directly, and the service's shown work
        // never reads the copied action.
        Intent initIntent = new Intent(context, MultimodalSmartHomeInitService.class);
        initIntent.setAction(intent.getAction());

        logger.logi("onReceive", "Starting service to init");
        context.startService(initIntent);
    }
}
