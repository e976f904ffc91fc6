/*
 * Handles a dashboard launch that has neither an event payload nor a view id, and shows the
 * recent-devices list. handle first records usage metrics. It then sets template data for recents
 * navigation with SYSUI as the source, picks fetch_device_list with a notifier using the MRU
 * sorting policy, and passes the context to the presenter. logUsageMetrics emits a detailed event
 * and a count metric; the count metric's last sub-category depends on the UI mode held in the
 * context metadata.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.smarthome.SmartHomeEventFactory;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.context.EventContextMetaData;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.presenters.notifiers.DisplayDeviceListNotifier;
import com.amazon.multimodal.smarthome.presenters.sorting.SortingPolicy;

/**
 * Handles the SmartHome Request.
 * A request is a SmartHome request if the gloria event doesn't have any eventpayload or view id.
 */
public class DashboardMultimodalSmartHomeInvocationHandler extends DashboardViewHandler {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            DashboardMultimodalSmartHomeInvocationHandler.class.getSimpleName());

    /**
     * Name given to the detailed usage event; it is an instance field, but its value never
     * changes.
     */
    private final String EVENT_NAME = "SHOW_DASHBOARD";

    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        //if there is no eventpayload and view id, then this is a smart home request.
        return eventContext.getEventPayload() == null && eventContext.getViewId() == null;
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        logger.logi("handle", "Handling SysUI click");

        // Metrics are logged before template data and the operation are set, so the session id
        // they record is whatever list token the context holds at that point.
        logUsageMetrics(eventContext);

        // Unlike the other dashboard handlers, this one builds the template context from the
        // passed-in context and generates no new list token.
        eventContext.setTemplateData(new SIPTemplateContext(eventContext
                .getContext()).withNavigationType(SIPNavigationType.NAVIGATION_TYPE_RECENTS)
                .withEventSource(EventSource.SYSUI));

        eventContext.setPresenterOperation("fetch_device_list");
        DisplayDeviceListNotifier notifier = new DisplayDeviceListNotifier();
        notifier.setSortingPolicy(SortingPolicy.MRU);
        eventContext.setOperationNotifier(notifier);

        return EventHandlerUtils.sendRequestToPresenter(eventContext);
    }

    private void logUsageMetrics(SmartHomeEventContext context) {
        EventContextMetaData contextMetaData = context.getContextMetaData();
        String[] metricSubCategories = getMetricSubCategories(contextMetaData);

        // Detailed event: SHOW_DASHBOARD as a UserClick, with the metadata's source and event
        // time, and the context's list token as the session id.
        MetricsUtils.recordNexusMetric(context.getContext(),
                new SmartHomeEventFactory()
                        .getSmartHomeEvent(context.getContext()).setEventName(EVENT_NAME)
                        .setEventType("UserClick")
                        .setEventSource(contextMetaData.getSourceInfo())
                        .setSessionId(context.getListToken())
                        .setTimestamp(contextMetaData.getEventTime()));
        // Count metric under the package key SH_EH_PkgName, with the sub-categories built below.
        MetricsUtils.publishCountMetric(context.getContext(),
                "SH_EH_PkgName",
                "MultimodalSmartHome",
                "SmarthHomeDashboard",
                metricSubCategories);
    }

    /**
     * Always returns three entries: UserClick, Sysui, then the UI-mode category, or an empty
     * string when the metadata is null, so the array length stays three.
     */
    private String[] getMetricSubCategories(EventContextMetaData contextMetaData) {
        return new String[]{
                "UserClick",
                "Sysui",
                contextMetaData != null ?
                        EventHandlerUtils.getMetricCategoryForUiMode(contextMetaData.getUiMode()) : ""
        };
    }

}
