/*
 * Routes events from the sip_list_template.json dashboard to one of an ordered chain of view
 * handlers. The constructor registers the built-in handlers, and handle asks each in turn whether
 * it can take the event context. The event goes to the first handler that says yes. If none
 * accepts, the event is logged and its context cleaned up. Handlers added later through
 * addDashboardViewHandler go after all the built-in ones, so they only see events no earlier
 * handler accepted.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers;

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

import java.util.ArrayList;
import java.util.List;

public class SIPDashTemplateEventHandler implements TemplateEventHandler {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ", SIPDashTemplateEventHandler.class.getSimpleName());

    /**
     * Order sets priority, because handle stops at the first match. ArrayList keeps insertion
     * order and accepts the same handler twice; a second copy is never reached, since the first
     * always matches first.
     */
    private final List<DashboardViewHandler> mViewHandlers = new ArrayList<>();

    /**
     * Holds the view id strings for the dashboard's buttons. Nothing in this class reads them;
     * dispatch depends only on each handler's canHandle.
     */
    public static class SIPListSupportedView {

        public static final String VIEW_NAVIGATION_TO_GROUPS = "navigateButton_Groups";
        public static final String VIEW_NAVIGATION_TO_DEVICE_CATEGORIES = "navigateButton_DeviceTypes";
        public static final String VIEW_GLOBAL_POWER_TOGGLE = "globalToggleButton";

        public static final String VIEW_POWER_TOGGLE = "toggleButton";
        public static final String VIEW_INCREMENT_BUTTON = "incrementButton";
        public static final String VIEW_DECREMENT_BUTTON = "decrementButton";
    }

    /**
     * Registration order is dispatch order. For example, the power toggle handler is asked before
     * the camera handler, and the entities request handler is asked last.
     */
    public SIPDashTemplateEventHandler() {
        // Add View Handler for VIEW_POWER_TOGGLE
        addDashboardViewHandler(new DashboardPowerControllerViewhandler());
        // Add View Handler for VIEW_GLOBAL_POWER_TOGGLE
        addDashboardViewHandler(new DashboardGlobalPowerControllerViewHandler());
        // Add View Handler for invoking MultiModalSmartHome Capability agent if needed.
        addDashboardViewHandler(new DashboardMultimodalSmartHomeInvocationHandler());
        // Add View Handler for camera views
        addDashboardViewHandler(new DashboardCameraViewHandler());
        // Add View Handler for SmartHomeGroups item selection
        addDashboardViewHandler(new DashboardGroupListItemViewHandler());
        // Add View Handler for thermostat temperature control
        addDashboardViewHandler(new DashboardThermostatTemperatureControlViewHandler());
        // Add View Handler for fetching state
        addDashboardViewHandler(new FetchStateViewHandler());
        // Add View Handler for to Navigate to Groups View
        addDashboardViewHandler(new DashboardNavigationToGroupsViewHandler());
        // Add View Handler for to Navigate to Devices View
        addDashboardViewHandler(new DashboardNavigateToDevicesViewHandler());
        // Add View Handler for Devices View
        addDashboardViewHandler(new DashboardGetDevicesRequestHandler());
        // Add View Handler for thermostat list item selection
        addDashboardViewHandler(new DashboardThermostatListItemSelectedViewHandler());
        // Add View Handler for detail page navigation
        addDashboardViewHandler(new DashboardDetailCardViewHandler());
        // Add View Handler for Entities selection
        addDashboardViewHandler(new DashboardGetEntitiesRequestHandler());
    }

    public void addDashboardViewHandler(final DashboardViewHandler dashboardViewHandler) {
        // Null is ignored without logging, so the caller cannot tell whether anything was added.
        if (dashboardViewHandler == null) {
            return;
        }
        mViewHandlers.add(dashboardViewHandler);
    }

    public boolean isViewHandlerRegistered(final DashboardViewHandler dashboardViewHandler) {
        for (final DashboardViewHandler dashboardViewHandlerTemp : mViewHandlers) {
            // Uses equals, so a handler type that does not override it matches only the very
            // instance registered. A fresh instance of a built-in handler type then reports false.
            if (dashboardViewHandlerTemp.equals(dashboardViewHandler)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canHandle(String uri) {
        // Only the name extracted from the token is compared, with no direct comparison of uri as
        // the oven handlers make. The static EventHandlerUtils is used because this class has no
        // injected helper.
        return "sip_list_template.json".equals(
                EventHandlerUtils.extractTemplateFromListToken(uri));
    }

    @Override
    public void handle(String eventPayload, final SmartHomeEventContext eventContext) {
        final String METHODNAME = "handle";
        // Logs the whole payload at debug level on every event.
        logger.logd(METHODNAME, "EventPayload: " +eventPayload);
        for (TemplateViewHandler templateViewHandler: mViewHandlers) {
            if (templateViewHandler.canHandle(eventContext)) {
                // The return ensures no event reaches two handlers, and that the cleanup below
                // runs only when none matched.
                templateViewHandler.handle(eventPayload, eventContext);
                return;
            }
        }
        logger.logwtf(METHODNAME, "Dropping Event [Unsupported View]," + " View:" + eventContext.getViewId());
        // Cleanup here covers only unmatched views. Once a handler takes the event, any cleanup on
        // its failure is that handler's job.
        EventHandlerUtils.cleanup(eventContext);
    }
}
