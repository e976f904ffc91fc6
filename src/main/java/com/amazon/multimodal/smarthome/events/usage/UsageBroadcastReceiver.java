/*
 * Turns "Usage" broadcasts into an UpdateUsage request for SilentIngressService. The entity name
 * and type are read from the intent and wrapped in a JSON payload, which is sent as the service
 * intent's "payload" extra. Broadcasts with another name, or with a blank name or entity field,
 * are only logged.
 */
package com.amazon.multimodal.smarthome.events.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.events.SilentIngressService;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link UsageBroadcastReceiver} class receives usage events
 * and sends them to the service.
 */
public class UsageBroadcastReceiver extends BroadcastReceiver {

    private static SHLogger logger =
            new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", UsageBroadcastReceiver.class.getName());

    private static final String INTENT_ACTION_SMARTHOME_INTENT = "com.amazon.gloria.smarthome.SMARTHOME_INTENT";

    /**
     * Receives usage update messages and forwards them to
     * SilentIngressService.
     *
     * @param context the context in which the receiver is running
     * @param intent  {@link Intent} containing all relevant usage update data
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("name");
        // isNotBlank rejects null, empty and whitespace-only names, which all go to the final
        // else.
        if (StringUtils.isNotBlank(name)) {
            switch (name) {
                case "Usage":
                    final String entityName = intent
                            .getStringExtra("entityName");
                    final String entityType = intent
                            .getStringExtra("entityType");

                    // Both fields must be present; otherwise nothing is sent, and the branches
                    // below pick the log message that names which one is missing.
                    if (StringUtils.isNotBlank(entityName) && StringUtils.isNotBlank(entityType)) {
                        try {

                            // The resulting shape is
                            // {"eventType":"UpdateUsage","eventPayload":{"widgetName":entityName,"entityType":entityType}};
                            // entityName is sent under the key "widgetName".
                            final JSONObject payload = new JSONObject();
                            final JSONObject eventPayload = new JSONObject();
                            eventPayload.put("widgetName", entityName);
                            eventPayload.put("entityType", entityType);

                            payload.put("eventType", "UpdateUsage");
                            payload.put("eventPayload", eventPayload);

                            final Intent serviceIntent =
                                    new Intent(context, SilentIngressService.class);
                            serviceIntent.putExtra("payload", payload.toString());
                            // The action is set on an explicit intent for SilentIngressService, so
                            // the service can tell this request apart by action.
                            serviceIntent.setAction(INTENT_ACTION_SMARTHOME_INTENT);

                            // The service is started with the serialized string rather than the
                            // JSONObject, since intent extras here carry the payload as text.
                            context.startService(serviceIntent);

                        } catch (JSONException e) {
                            logger.loge("onReceive", "Exception encountered while updating Usage. " + e);
                        }
                    } else if (StringUtils.isBlank(entityName) && StringUtils.isBlank(entityType)) {
                        logger.logwtf( "onReceive",
                                       "Illegal Arguments: Empty Friendly Name & EntityType");
                    } else if (StringUtils.isBlank(entityName)) {
                        logger.logwtf( "onReceive",
                                       "Illegal Arguments: Empty Friendly Name");
                    } else if (StringUtils.isBlank(entityType)) {
                        logger.logwtf( "onReceive", "Illegal Arguments: Empty EntityType");
                    }
                    break;
                // Any name other than "Usage" is logged and dropped.
                default:
                    logger.loge( "onReceive", "Unsupported directive " + name);
            }
        } else {
            logger.loge("onReceive", "Invalid arguments.");
        }
    }
}
