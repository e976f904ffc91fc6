/*
 * Forwards broadcasts that carry a non-empty "payload" string extra to SilentIngressService,
 * copying both the payload and the broadcast's action onto a new service intent. Broadcasts
 * without a payload are logged and dropped.
 */
package com.amazon.multimodal.smarthome.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;

import org.apache.commons.lang3.StringUtils;

public class LocalEvenBroadcastReceiver extends BroadcastReceiver {
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            LocalEvenBroadcastReceiver.class.getSimpleName());


    @Override
    public void onReceive(Context context, Intent intent) {
        final String methodName = "onReceive";

        logger.logi(methodName, "Received event with action:" +
                intent.getAction());
        String eventPayload = intent.getStringExtra("payload");

        // StringUtils.isEmpty is true for both null and "", so such a broadcast never reaches the
        // service, where the payload extra is what selects the directive path.
        if (StringUtils.isEmpty(eventPayload)) {
            logger.logwtf(methodName, "Null event payload received");
            return;
        }

        Intent gloriaIntent = new Intent(context, SilentIngressService.class);
        gloriaIntent.putExtra("payload", eventPayload);
        gloriaIntent.setAction(intent.getAction());

        logger.logi(methodName, "Starting service: " + SmartHomeIntentHandler.class.getName());
        context.startService(gloriaIntent);
    }
}
