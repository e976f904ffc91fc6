/*
 * Receives broadcasts that carry a binder to a directive holder and fetches the directive on a
 * background thread. When the directive's namespace and name match the SmartCloud Request pair,
 * ignoring case, it validates the payload, turns it into an event context and hands it to the
 * shared SmartHomeEventHandlerManager. Small package-private wrapper methods isolate the binder
 * lookup, validation, context creation and manager lookup, so same-package code can substitute
 * them.
 */
package com.amazon.multimodal.smarthome.events;

import amazon.speech.simclient.directive.Directive;
import amazon.speech.simclient.directive.IDirectiveHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class SonarCloudDirectiveReceiver extends BroadcastReceiver {

    static final String SONAR_CLOUD_DIRECTIVE_NAMESPACE = "SmartCloud";
    static final String SONAR_CLOUD_DIRECTIVE_NAME = "Request";
    static final String EXTRA_DIRECTIVE_HOLDER = "directiveHolder";
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            SonarCloudDirectiveReceiver.class.getSimpleName());

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logger.methodEntry("onReceive");

        // Broadcasts missing the intent, its extras or the binder extra are ignored before any
        // background work starts.
        if (intent == null || intent.getExtras() == null || intent.getExtras().getBinder(EXTRA_DIRECTIVE_HOLDER) == null) {
            logger.logd("onReceive", "Directive holder extra not found, ignoring...");
            return;
        }

        // goAsync keeps the broadcast pending after onReceive returns, so the binder call and
        // parsing can run off the main thread; finish is called once the background thread is
        // done.
        final BroadcastReceiver.PendingResult result = goAsync();
        Thread thread = new Thread() {
            @Override
            public void run() {
                executeInBackground(intent, context);
                result.finish();
            }
        };
        thread.start();
    }

    void executeInBackground(final Intent intent, final Context context) {
        String methodName = "executeInBackground";
        try {
            // Read again here; onReceive has already confirmed it is present.
            IBinder binder = intent.getExtras().getBinder(EXTRA_DIRECTIVE_HOLDER);

            // asInterface turns the raw binder into the holder interface; a null result ends
            // processing.
            IDirectiveHolder holder = getDirectiveHolder(binder);
            if (holder == null) {
                logger.logwtf(methodName, "Could not bind to service");
                return;
            }
            // Obtain the directive associated with this binder object
            Directive directive = holder.getDirective();
            if (directive == null) {
                return;
            }

            // Directives with any other namespace or name are dropped without a log entry.
            if (StringUtils.equalsIgnoreCase(directive.getNamespace(), SONAR_CLOUD_DIRECTIVE_NAMESPACE) &&
                    StringUtils.equalsIgnoreCase(directive.getName(), SONAR_CLOUD_DIRECTIVE_NAME)) {
                handleSmartCloudDirective(context.getApplicationContext(), directive);
            }
        } catch (RemoteException re) {
            // A RemoteException from the holder call is logged and the directive is dropped.
            logger.loge(methodName, "Remote exception: " + re);
        }
    }

    void handleSmartCloudDirective(final Context context, final Directive directive) {
        String methodName = "handleSmartCloudDirective";
        String payload = directive.getPayload();
        if (payload == null) {
            logger.logd(methodName, "Got null payload in Smart Cloud Directive");
            return;
        }

        boolean isValidSonarCloudDirective = false;
        try {
            // An IOException during validation counts as invalid, so the event falls through to
            // the drop log below.
            isValidSonarCloudDirective = isSmartCloudDirectiveValid(payload);
        } catch (IOException e) {
            logger.logd(methodName, "Error parsing payload " + e);
        }
        if (isValidSonarCloudDirective) {
            try {

                SmartHomeEventContext eventContext = createSonarCloudContextFromEventPayload(context, payload);
                // Get an instance of the event manager
                SmartHomeEventHandlerManager eventManager = getSmartHomeEventHandlerManager();
                eventManager.handle(eventContext, payload);
                // Returning here skips the drop log; an IOException from context creation instead
                // logs a warning and then also reaches that log.
                return;
            } catch (IOException e) {
                logger.logwtf(methodName, "Dropping Event [Malformed Event]");
            }
        }

        logger.logd(methodName, "Malformed event received. Dropping event. Event:" + payload);
    }

    IDirectiveHolder getDirectiveHolder(IBinder binder) {
        return IDirectiveHolder.Stub.asInterface(binder);
    }

    boolean isSmartCloudDirectiveValid(final String payload) throws IOException {
        return EventHandlerUtils.isValidSonarCloudDirective(payload);
    }

    SmartHomeEventContext createSonarCloudContextFromEventPayload(final Context context, final String eventPayload) throws IOException {
        return EventHandlerUtils.createSonarCloudContextFromEventPayload(context, eventPayload);
    }

    SmartHomeEventHandlerManager getSmartHomeEventHandlerManager() {
        return SmartHomeEventHandlerManager.getInstance();
    }
}
