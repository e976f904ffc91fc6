/*
 * Holds one FetchState context until the session manager reports a session update, then sends it
 * as a directive if that session belongs to the context's list token. It is registered and
 * deregistered under a random UUID identifier. It acts once: after the first update it delivers or
 * drops the context and removes itself.
 */
package com.amazon.multimodal.smarthome.presenters.notifiers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.presenters.utils.ContextUtils;
import com.amazon.multimodal.smarthome.session.SessionLifeCycle;
import com.amazon.multimodal.smarthome.session.data.SessionInformation;
import com.amazon.multimodal.smarthome.session.manager.SmartHomeSessionManager;
import com.amazon.multimodal.smarthome.session.notifier.ISessionNotifier;

import java.util.UUID;

/**
 * A notifier that gets registered as a session notifier when a fetch state response has come
 * from cloud while the session is not active.
 * This notifier is used only for fetch state events.This notifier is used to notify when
 * session is up.This notifier first checks with session manager
 * instance.It obtains the session lifecycle status and is compared to make sure
 * session is up, only then the navigate directive required for fetch state is processed.
 */
public class FetchStateSessionNotifier implements ISessionNotifier {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", FetchStateSessionNotifier.class.getSimpleName());
    /**
     * The context keeps the navigate type and update flag that FetchEntityStateNotifier set on it
     * before registering this notifier.
     */
    private SmartHomeEventContext mSmartHomeEventContext;
    /**
     * Random UUID made once per instance. The same value must be used to register and to
     * deregister, which getIdentifier exposes.
     */
    private String mIdentifier;

    /**
     * A constructor receiving event context from navigation controller.
     *
     * @param smartHomeEventContext event context representing a request for fetch state
     */
    public FetchStateSessionNotifier(SmartHomeEventContext smartHomeEventContext) {
        mSmartHomeEventContext = smartHomeEventContext;
        mIdentifier = UUID.randomUUID().toString();
    }

    /**
     * Getter for the identifier that is used for registering the notifier with session manager.
     *
     * @return notifier identifier
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * We receive a notification when the session state has changed.
     *
     * @param lifecycle            life cycle status of the session
     * @param sessionInformation   details about the session
     */
    @Override
    public void onSessionUpdated(final SessionLifeCycle lifecycle, final SessionInformation sessionInformation) {
        final String methodTag = "onSessionUpdated";

        // Assumes sessionInformation and its session id are non-null; a null here throws before
        // deregistration.
        final String sessionId = sessionInformation.getSessionId();
        final String getDevicesListToken = mSmartHomeEventContext.getListToken();
        final SmartHomeSessionManager sessionManager = SmartHomeSessionManager.getInstance(mSmartHomeEventContext.getContext());
        // Returns before the deregistration below, so in this case the notifier stays registered.
        if (sessionManager == null) {
            logger.loge(methodTag, "Session is up. But SessionManager object is null");
            return;
        }
        // Both conditions must hold: the lifecycle is ACTIVE and the session id equals the list
        // token the fetch was started with. Any other update drops the context.
        if (lifecycle == SessionLifeCycle.ACTIVE && sessionId.equals(getDevicesListToken)) {
            logger.logi(methodTag, "Session ACTIVE. Sending Navigate Directive.");
            ContextUtils.sendDirective(ContextUtils.createDirectiveContextFromEventContext(mSmartHomeEventContext, mSmartHomeEventContext.getData()));
        }

        // Deregister notifier after it has been used
        sessionManager.deregisterNotifier(mIdentifier);

    }

}
