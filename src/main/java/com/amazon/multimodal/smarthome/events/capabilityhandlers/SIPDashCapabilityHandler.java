/*
 * Hands every event straight to the SIPDashboardPresenter singleton, which displays recents for
 * the given context. The payload is never read and the method always returns true, so this handler
 * never reports a dropped event.
 */
package com.amazon.multimodal.smarthome.events.capabilityhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.constants.HandlerConstants;
import com.amazon.multimodal.smarthome.presenters.dashboard.SIPDashboardPresenter;

public class SIPDashCapabilityHandler implements CapabilityEventHandler {

    private static final SHLogger logger = new SHLogger(HandlerConstants.PACKAGE_PREFIX,
            SIPDashCapabilityHandler.class.getSimpleName());

    @Override
    public boolean handleEvent(String eventPayload, SmartHomeEventContext context) {
        final String methodName = "handleEvent";
        logger.methodEntry(methodName);
        logger.logi(methodName, "Handing EventContext to presenter to display recents");
        // The singleton is fetched with the context's Android Context on every call, and the whole
        // event context is passed on to displayRecents.
        SIPDashboardPresenter dashboardPresenter = SIPDashboardPresenter.getInstance(context
                .getContext());
        dashboardPresenter.displayRecents(context);
        return true;
    }
}
