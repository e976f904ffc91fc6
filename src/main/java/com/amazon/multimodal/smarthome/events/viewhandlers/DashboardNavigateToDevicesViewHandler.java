/*
 * Handles a press on the device-types navigation button by requesting a list limited by a
 * device-only filter. handle stores a new list token and by-devices template data on the event
 * context, sets a one-entry filter list holding a DeviceOnlyFilter, and names fetch_device_list as
 * the operation with a DisplayDeviceListNotifier. It then records a count metric and a detailed
 * ShowDevices event and passes the context to the presenter.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.filter.Filter;
import com.amazon.multimodal.smarthome.commons.metrics.smarthome.SmartHomeEventFactory;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.presenters.filter.DeviceOnlyFilter;
import com.amazon.multimodal.smarthome.presenters.notifiers.DisplayDeviceListNotifier;

import java.util.LinkedList;
import java.util.List;

public class DashboardNavigateToDevicesViewHandler extends DashboardViewHandler {

    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeEventHandler: ",
            DashboardNavigateToDevicesViewHandler.class.getSimpleName()
    );

    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        // Only ElementSelected events from the view navigateButton_DeviceTypes match; both
        // comparisons are case-sensitive.
        return "ElementSelected".equals(eventContext.getEventType()) &&
                "navigateButton_DeviceTypes".equals(eventContext.getViewId());
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {

        logger.logi("handle", "Devices Navigation Selected");

        //Generate List Token for Gloria
        final String devicesListToken = EventHandlerUtils.generateListToken("sip_list_template.json");
        // The token must be set before the detailed metric below, which reads it back as the
        // session id, so both refer to this request.
        eventContext.setListToken(devicesListToken);
        eventContext.setTemplateData(new SIPTemplateContext().withNavigationType(SIPNavigationType.NAVIGATION_TYPE_BY_DEVICES)
                .withEventSource(EventSource.GLORIA));

        // A new list is built for each request, and DeviceOnlyFilter is its only entry.
        List<Filter> entityFilters = new LinkedList<>();
        entityFilters.add(new DeviceOnlyFilter());
        eventContext.setEntityFilter(entityFilters);

        eventContext.setPresenterOperation("fetch_device_list");
        // No sorting policy is set on this notifier, unlike the group and recents handlers.
        eventContext.setOperationNotifier(new DisplayDeviceListNotifier());

        logger.logi("handle", "Handing over event context to presenter");

        EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                "UserClick",
                "ShowDevices"
        );

        // Recorded before the hand-off, so the ShowDevices event is logged even if
        // sendRequestToPresenter returns false; source and time come from the context metadata.
        MetricsUtils.recordNexusMetric(eventContext.getContext(),
                new SmartHomeEventFactory().getSmartHomeEvent(eventContext.getContext())
                        .setEventName("ShowDevices")
                        .setEventType("UserClick")
                        .setEventSource(eventContext.getContextMetaData().getSourceInfo())
                        .setSessionId(eventContext.getListToken())
                        .setTimestamp(eventContext.getContextMetaData().getEventTime()));
        return EventHandlerUtils.sendRequestToPresenter(eventContext);
    }
}
