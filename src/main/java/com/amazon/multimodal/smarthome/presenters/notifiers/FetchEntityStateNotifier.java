/*
 * Routes a FetchState response, whatever its outcome, to the device list screen as an update
 * navigate directive. Every callback calls handle, which marks the context as a navigate update
 * directive before checking the session. If a session is active, the directive is sent at once,
 * but only when the session id equals the context's list token. If no session is active, a
 * FetchStateSessionNotifier holding this same context is registered and sends it later. A null
 * session manager means nothing happens.
 */
package com.amazon.multimodal.smarthome.presenters.notifiers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.contracts.SmartHomePresenterOpsNotifier;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.session.data.SessionInformation;
import com.amazon.multimodal.smarthome.session.manager.SmartHomeSessionManager;

/**
 * A base notifier to be notified from NavigationController after receiving the response from
 * cloud during FetchState event handling.This notifier
 * first obtains information about the session from session manager.
 * <p/>
 * First the context of the session is validated to make sure that the session originated from same
 * context.If session is up, then the required devices data is to be sent for processing as a
 * navigate directive.If the session is active, then sending the directive happens in the same
 * thread by invoking private method handleStateNotifier.
 * <p/>
 * When session is not active, a session notifier is registered.When session is up, the device
 * data is send to processing through a navigate directive.Later, the registered session notifier
 * is unregistered from session manager.
 */
public class FetchEntityStateNotifier implements SmartHomePresenterOpsNotifier {

    /**
     * Logger shared by all instances of this notifier.
     */
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", FetchEntityStateNotifier.class.getSimpleName());

    /**
     * Calling method handle, to check if session is active and process based on session info
     *
     * @param smartHomeEventContext input event context object
     */
    @Override
    public void onSuccess(final SmartHomeEventContext smartHomeEventContext) {
        logger.logd("onSuccess", "OnSuccess executed");
        // Success, failure and update are handled the same way: the state response is forwarded
        // whatever its outcome.
        handle(smartHomeEventContext);
    }

    /**
     * Calling method handle, to check if session is active and process based on session info
     *
     * @param smartHomeEventContext input event context object
     */
    @Override
    public void onFailure(final SmartHomeEventContext smartHomeEventContext) {
        logger.logd("onFailure", "onFailure executed");
        handle(smartHomeEventContext);
    }

    /**
     * Calling method handle, to check if session is active and process based on session info
     *
     * @param smartHomeEventContext input event context object
     */
    @Override
    public void onUpdate(final SmartHomeEventContext smartHomeEventContext) {
        logger.logd("onUpdate", "onUpdate executed");
        handle(smartHomeEventContext);
    }

    /**
     * Marks the context and either sends the directive now or defers it until a session starts.
     */
    private void handle(final SmartHomeEventContext smartHomeEventContext) {
        final String methodTag = "handle";

        final SmartHomeSessionManager sessionManager = SmartHomeSessionManager.getInstance(smartHomeEventContext.getContext());

        if (sessionManager != null) {
            // Set before the session check so the deferred path also carries the navigate type and
            // update flag. FetchStateSessionNotifier keeps a reference to this same context.
            smartHomeEventContext.setGloriaDirectiveType(GloriaDirectiveType.NAVIGATE_DIRECTIVE);
            smartHomeEventContext.setIsUpdateDirective(true);
            final SessionInformation sessionInformation = sessionManager.getSessionInformation();
            if (sessionManager.isSmartHomeSessionActive()) {
                // If the active session belongs to a different list token, don't send the directive
                if (sessionInformation == null || !sessionInformation.getSessionId().equals(smartHomeEventContext.getListToken())) {
                    return;
                }
                logger.logi(methodTag, "Session already up. Handling notifier");
                handleStateNotifier(smartHomeEventContext);
            } else {
                logger.logi(methodTag, "Session is not up. Registering notifier.");
                // The response waits for the next session update rather than being discarded.
                registerFetchStateSessionNotifier(smartHomeEventContext);
            }
        }
    }

    private void registerFetchStateSessionNotifier(final SmartHomeEventContext smartHomeEventContext) {
        // The manager is fetched again from the context. If it is null, registration is skipped
        // and the response is lost.
        final SmartHomeSessionManager sessionManager = SmartHomeSessionManager.getInstance(smartHomeEventContext.getContext());
        if (sessionManager != null) {
            // Each registration gets its own notifier with a random identifier, so several pending
            // responses can wait at the same time.
            final FetchStateSessionNotifier fetchStateSessionNotifier = new FetchStateSessionNotifier(smartHomeEventContext);
            sessionManager.registerNotifier(fetchStateSessionNotifier.getIdentifier(), fetchStateSessionNotifier);
        }
    }


    private void handleStateNotifier(final SmartHomeEventContext smartHomeEventContext) {
        // The directive payload is the context's data as it stands when sent.
        ContextUtils.sendDirective(ContextUtils.createDirectiveContextFromEventContext(smartHomeEventContext, smartHomeEventContext.getData()));
    }


}
