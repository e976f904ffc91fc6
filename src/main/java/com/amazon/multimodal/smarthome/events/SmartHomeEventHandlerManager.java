/*
 * Routes one smart home event to a single handler, chosen from two ordered lists that are built
 * once in a lazily created shared instance. If the event context carries a non-empty list token,
 * only template handlers are tried, and each is checked against the token alone. Otherwise generic
 * handlers are tried, and each is checked against the payload and the context. The first handler
 * that accepts the event gets it after latency metrics start, and the search stops there. List
 * order therefore decides the winner when several handlers could accept, and events that no
 * handler accepts are only logged.
 */
package com.amazon.multimodal.smarthome.events;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.eventHandlers.EventHandler;
import com.amazon.multimodal.smarthome.events.eventHandlers.SmartHomeEventHandler;
import com.amazon.multimodal.smarthome.events.eventHandlers.SonarCloudResponseEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.OvenTelemetryTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.SIPDashTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.ScanToCookOptionsCookingModeTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.ScanToCookOptionsFoodQuantityTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.ScanToCookOptionsNumberPadTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.ScanToCookOptionsTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.ScanToCookTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.StatefulTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.StatelessTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.TemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.ThermostatTemplateEventHandler;
import com.amazon.multimodal.smarthome.events.templatehandlers.helper.TemplateEventHandlerHelper;
import com.amazon.multimodal.smarthome.events.templatehandlers.helper.TemplateEventHandlerHelperInterface;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SmartHomeEventHandlerManager {
    /**
     * Built on the first getInstance call and reused for every later event.
     */
    private static SmartHomeEventHandlerManager mInstance;
    private static SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            SmartHomeEventHandlerManager.class.getSimpleName());
    /**
     * handle checks these in insertion order, and the first handler that accepts the list token
     * wins.
     */
    private List<TemplateEventHandler> mTemplateEventHandlers = new ArrayList<>();
    /**
     * Consulted only for events without a list token; handlers added later through addEventHandler
     * come after SmartHomeEventHandler and are asked only if it declines.
     */
    private List<EventHandler> mEventHandlers = new ArrayList<>();

    private SmartHomeEventHandlerManager() {

        // Initialize the TemplateEventHandlerHelper
        TemplateEventHandlerHelperInterface templateEventHandlerHelper =
                new TemplateEventHandlerHelper();

        // Add the template event handlers
        mTemplateEventHandlers.add(new StatefulTemplateEventHandler());
        mTemplateEventHandlers.add(new SIPDashTemplateEventHandler());
        mTemplateEventHandlers.add(new StatelessTemplateEventHandler());
        mTemplateEventHandlers.add(new ThermostatTemplateEventHandler());
        mTemplateEventHandlers.add(new ScanToCookTemplateEventHandler(templateEventHandlerHelper));
        mTemplateEventHandlers.add(new OvenTelemetryTemplateEventHandler(templateEventHandlerHelper));
        //scan to cook variants
        mTemplateEventHandlers.add(new ScanToCookOptionsTemplateEventHandler(templateEventHandlerHelper));
        mTemplateEventHandlers.add(new ScanToCookOptionsCookingModeTemplateEventHandler(templateEventHandlerHelper));
        mTemplateEventHandlers.add(new ScanToCookOptionsFoodQuantityTemplateEventHandler(templateEventHandlerHelper));
        mTemplateEventHandlers.add(new ScanToCookOptionsNumberPadTemplateEventHandler(templateEventHandlerHelper));

        // Add the generic processors
        mEventHandlers.add(new SmartHomeEventHandler());
        mEventHandlers.add(new SonarCloudResponseEventHandler());
    }

    /**
     * The first call runs the constructor, so both handler lists are filled before any event is
     * dispatched; later calls return the same object.
     */
    public static SmartHomeEventHandlerManager getInstance() {
        if (mInstance == null) {
            mInstance = new SmartHomeEventHandlerManager();
        }
        return mInstance;
    }

    /**
     * Adds an event handler to the manager.
     *
     * @param eventHandler The event handler to add.
     */
    public void addEventHandler(EventHandler eventHandler) {
        // Appends, so the new handler ranks below every handler already registered.
        mEventHandlers.add(eventHandler);
    }

    /**
     * Passes the event context and payload to the first eventHandler that returns true for
     * canHandle.
     *
     * @param eventContext The smart home event context
     * @param eventPayload The smart home directive payload
     */
    public void handle(SmartHomeEventContext eventContext, String eventPayload) {
        String methodName = "handle";
        boolean handlerFound = false;

        // First check if it's a template event
        String listToken = eventContext.getListToken();
        // A null or empty token sends the event down the generic branch; a non-empty token never
        // reaches the generic handlers, even when no template handler accepts it.
        if (StringUtils.isNotEmpty(listToken)) {
            for (TemplateEventHandler handler : mTemplateEventHandlers) {
                if (handler.canHandle(listToken)) {
                    handlerFound = true;
                    logger.logi(methodName, "Template event Handler found. Delegating payload " +
                            "to handler");
                    // Latency metrics start only once a handler is chosen, just before delegation,
                    // so dropped events record none.
                    EventHandlerUtils.initLatencyMetrics(eventContext);
                    handler.handle(eventPayload, eventContext);
                    // Stops at the first match, so an event is handled at most once.
                    break;
                }
            }
        } else {
            // Then try all the generic event handlers
            for (EventHandler eventHandler : mEventHandlers) {
                if (eventHandler.canHandle(eventPayload, eventContext)) {
                    handlerFound = true;
                    logger.logi(methodName, "Event Handler found. Delegating payload to handler");
                    EventHandlerUtils.initLatencyMetrics(eventContext);
                    eventHandler.handle(eventPayload, eventContext);
                    break;
                }
            }
        }
        // Reached both for a non-empty token that no template handler accepts and for an event
        // that every generic handler declines.
        if (!handlerFound) {
            logger.logwtf(methodName, "Dropping Event [No appropriate handler found for event]");
            // Only the debug log gets the full payload; the warning above carries no event data.
            logger.logd(methodName, "No appropriate handler found for event. Dropping event." +
                    " Event: " + eventPayload);
        }
    }

}
