/*
 * Routes dashboard events to one of a fixed set of view handlers. The constructor registers
 * fourteen handlers in order, and both canHandle and handle run the same first-match search over
 * that list, asking each handler whether it accepts the event context. When a handler matches,
 * handle forwards the raw payload and context to it and returns its answer. When none matches,
 * either entry point logs the drop, runs EventHandlerUtils.cleanup on the context and returns
 * false. Because the search is repeated, a caller that checks canHandle and then calls handle
 * scans the list twice.
 */
package com.amazon.multimodal.smarthome.events.eventHandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardCameraViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardDetailCardViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardGetDevicesRequestHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardGetEntitiesRequestHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardGlobalPowerControllerViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardGroupListItemViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardMultimodalSmartHomeInvocationHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardNavigateToDevicesViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardNavigationToGroupsViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardPowerControllerViewhandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardThermostatListItemSelectedViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardThermostatTemperatureControlViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.DashboardViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.FetchStateViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.TemplateViewHandler;
import com.amazon.multimodal.smarthome.events.viewhandlers.UsageUpdateHandler;

import java.util.ArrayList;
import java.util.List;

public class SmartHomeEventHandler implements EventHandler {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            SmartHomeEventHandler.class.getSimpleName());

    /**
     * Candidate handlers in priority order. The list is filled once in the constructor and only
     * read afterwards, so its order decides which handler wins when several accept the same
     * context.
     */
    private final List<DashboardViewHandler> mViewHandlers = new ArrayList<>();

    /**
     * Registration order matters: getViewHandlerForEventContext returns the first handler whose
     * canHandle accepts the context, so a broad handler placed earlier would hide every later one
     * that accepts the same events.
     */
    public SmartHomeEventHandler() {
        mViewHandlers.add(new DashboardPowerControllerViewhandler());
        mViewHandlers.add(new DashboardGlobalPowerControllerViewHandler());
        mViewHandlers.add(new DashboardMultimodalSmartHomeInvocationHandler());
        mViewHandlers.add(new DashboardCameraViewHandler());
        mViewHandlers.add(new DashboardGroupListItemViewHandler());
        mViewHandlers.add(new DashboardThermostatTemperatureControlViewHandler());
        mViewHandlers.add(new FetchStateViewHandler());
        mViewHandlers.add(new DashboardNavigationToGroupsViewHandler());
        mViewHandlers.add(new DashboardNavigateToDevicesViewHandler());
        mViewHandlers.add(new DashboardGetDevicesRequestHandler());
        mViewHandlers.add(new DashboardThermostatListItemSelectedViewHandler());
        mViewHandlers.add(new DashboardDetailCardViewHandler());
        mViewHandlers.add(new DashboardGetEntitiesRequestHandler());
        mViewHandlers.add(new UsageUpdateHandler());
    }

    @Override
    public boolean canHandle(String eventPayload, SmartHomeEventContext eventContext) {
        String methodName = "canHandle";
        // Starts true and is cleared only on the no-match branch, so any matching handler makes
        // the event acceptable.
        boolean canHandle = true;
        TemplateViewHandler handler = getViewHandlerForEventContext(eventPayload, eventContext);
        if (handler != null) {
            logger.logi(methodName, "View handler found");
        } else {
            logger.logwtf(methodName, "Dropping Event [Unsupported Event],  Event Type: ["
                    + eventContext.getEventType() + "], Event Payload: [" + eventContext.getEventPayload() + "]");
            // Cleanup happens here as well as in handle, so an event rejected at this check has
            // its context cleaned up even if handle is never called.
            EventHandlerUtils.cleanup(eventContext);
            canHandle = false;
        }

        return canHandle;
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        String methodName = "handle";
        boolean isHandled = true;
        // The handler is looked up again rather than reused from canHandle, so the choice reflects
        // the context as it is when this call runs.
        TemplateViewHandler handler = getViewHandlerForEventContext(eventPayload, eventContext);
        if (handler != null) {
            logger.logi(methodName, "Forwarding event to view handler");
            // The view handler's boolean becomes this method's return value. On false it is only
            // logged here and no cleanup runs, unlike the no-match branch.
            isHandled = handler.handle(eventPayload, eventContext);
            if (isHandled) {
                logger.logi(methodName, "View handler successfully handled the event");
            } else {
                logger.loge(methodName, "View handler failed to handle the event, Event Type: ["
                        + eventContext.getEventType() + "], Event Payload: [" + eventContext.getEventPayload() + "]");
            }
        } else {
            logger.logwtf(methodName, "Dropping Event [Unsupported Event],  Event Type: ["
                    + eventContext.getEventType() + "], Event Payload: [" + eventContext.getEventPayload() + "]");
            EventHandlerUtils.cleanup(eventContext);
            isHandled = false;
        }

        return isHandled;
    }

    /**
     * Returns the handler associated with the provided event context.
     *
     * @param eventContext event context
     * @return Returns the event entity handler
     */
    private TemplateViewHandler getViewHandlerForEventContext(
            final String eventPayload, final SmartHomeEventContext eventContext) {
        // Linear first-match scan, and matching uses only each handler's canHandle on the context.
        // Example: if both the third and the fifth registered handlers accept a context, the third
        // is returned.
        for (DashboardViewHandler handler : mViewHandlers) {
            if (handler.canHandle(eventContext)) {
                return handler;
            }
        }
        // Null means no registered handler accepts the context; both callers treat it as an
        // unsupported event.
        return null;
    }
}
