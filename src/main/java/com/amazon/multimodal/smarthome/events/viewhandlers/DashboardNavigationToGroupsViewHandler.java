/*
 * Handles a press on the groups navigation button by requesting the group list. handle writes a
 * new list token, groups template data, the fetch_device_list operation and a notifier with the
 * GROUP sorting policy onto the shared event context. It records a count metric and a detailed
 * ShowGroups event, then hands the context to the presenter. It follows the same path as the group
 * list item handler, but it is matched by view id instead of device category and it also logs the
 * detailed event.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.smarthome.SmartHomeEventFactory;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.presenters.notifiers.DisplayDeviceListNotifier;
import com.amazon.multimodal.smarthome.presenters.sorting.SortingPolicy;

public class DashboardNavigationToGroupsViewHandler extends DashboardViewHandler {
    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeEventHandler: ",
            DashboardNavigationToGroupsViewHandler.class.getSimpleName()
    );

    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        // Matches ElementSelected events from navigateButton_Groups only; both comparisons are
        // case-sensitive.
        return "ElementSelected".equals(eventContext.getEventType()) &&
                "navigateButton_Groups".equals(eventContext.getViewId());
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        logger.logi("handle", "Group Navigation selected");


        //Generate List Token For Group List
        final String groupsListToken = EventHandlerUtils.generateListToken("sip_list_template.json");
        // Set before the detailed metric, which reads it back as the session id.
        eventContext.setListToken(groupsListToken);
        eventContext.setTemplateData(new SIPTemplateContext().withNavigationType(SIPNavigationType.NAVIGATION_TYPE_GROUPS)
                .withEventSource(EventSource.GLORIA));

        logger.logi("handle", "Handing over event context to presenter");

        eventContext.setPresenterOperation("fetch_device_list");
        DisplayDeviceListNotifier notifier = new DisplayDeviceListNotifier();
        // The GROUP sorting policy goes on the notifier before the notifier is attached, as in the
        // group list item handler.
        notifier.setSortingPolicy(SortingPolicy.GROUP);
        eventContext.setOperationNotifier(notifier);
        EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                "UserClick",
                "ShowGroups"
        );

        // Logged before the hand-off, so ShowGroups is recorded even if sendRequestToPresenter
        // returns false.
        MetricsUtils.recordNexusMetric(eventContext.getContext(),
                new SmartHomeEventFactory()
                        .getSmartHomeEvent(eventContext.getContext()).setEventName("ShowGroups")
                        .setEventType("UserClick")
                        .setEventSource(eventContext.getContextMetaData().getSourceInfo())
                        .setSessionId(eventContext.getListToken())
                        .setTimestamp(eventContext.getContextMetaData().getEventTime()));
        return EventHandlerUtils.sendRequestToPresenter(eventContext);
    }
}
