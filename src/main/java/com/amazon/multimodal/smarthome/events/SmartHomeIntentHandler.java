/*
 * Accepts an Android intent and keeps it only if its action is one of the two known actions. It
 * takes the event payload from an attached directive or, failing that, from the plain payload
 * extra. It then builds an event context from that payload and dispatches the event through the
 * shared SmartHomeEventHandlerManager.
 */
package com.amazon.multimodal.smarthome.events;

import amazon.speech.simclient.directive.Directive;
import amazon.speech.simclient.directive.DirectiveIntent;

import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.utils.WeblabUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

/**
 * Class that allows other components in the Multimodal system to invoke SmartHome APIs.
 */
public class SmartHomeIntentHandler {

    private static final String INTENT_ACTION_SMARTHOME_INTENT = "com.amazon.gloria.smarthome.SMARTHOME_INTENT";
    private static final String INTENT_ACTION_LOCAL_EVENT = "com.amazon.multimodal.smarthome.intent.LOCAL_EVENT";
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            SmartHomeIntentHandler.class.getSimpleName());
    /**
     * The only actions handle accepts; a null action is not in the set, so that intent is dropped.
     */
    private static Set <String> VALID_ACTIONS = new HashSet<>();

    static{
        VALID_ACTIONS.add(INTENT_ACTION_LOCAL_EVENT);
        VALID_ACTIONS.add(INTENT_ACTION_SMARTHOME_INTENT);
    }


    /**
     * Handler for the smart home intent.
     *
     * @param intent the smart home intent
     * @param context App context
     * @return boolean indicating whether ingress was successful or not
     */
    public static boolean handle(Intent intent, Context context) {
        String methodName = "onStartCommand";
        logger.logi(methodName, "Received event with action:" + intent.getAction());

        // Weblab and the presenter operations provider are set up before the action check, so this
        // happens even for intents that are then rejected.
        WeblabUtil.initWeblab(context, null, false);
        SmartHomePresenterOperationsProvider.getInstance(context);

        boolean success = false;
        if(!VALID_ACTIONS.contains(intent.getAction())) {
            logger.logwtf(methodName, "Dropping Event [Invalid Action] " + intent.getAction());
        } else {
            // The payload comes either from a directive or from the plain "payload" extra
            Directive directive =  DirectiveIntent.fromIntent(intent);
            String payload = null;
            if(directive != null) {
                payload = directive.getPayload();
            } else {
                payload = intent.getStringExtra("payload");
            }
            logger.logd(methodName, "IntentPayload: " + payload);

            try {
                // A JSONException here means the payload could not be parsed into a context, and
                // nothing is dispatched.
                SmartHomeEventContext eventContext =
                        EventHandlerUtils.createContextFromEventPayload(context,
                                payload);
                // Get an instance of the event manager
                SmartHomeEventHandlerManager eventManager =
                        SmartHomeEventHandlerManager.getInstance();
                eventManager.handle(eventContext, payload);
                // True means dispatch ran, not that a handler accepted the event; the manager
                // returns nothing and drops unhandled events without telling the caller.
                success = true;
            } catch (JSONException e) {
                logger.logwtf(methodName, "Dropping Event [Malformed Event]");
                logger.logd(methodName, "Malformed event received. Dropping event. Event:" + payload);
            }
        }

        return success;
    }
}
