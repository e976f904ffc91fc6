/*
 * Handles selecting a group item in a list by opening that group's device list. handle puts a new
 * list token, group navigation template data, the fetch_device_list operation and a notifier with
 * the GROUP sorting policy on the event context, then hands the context to the presenter. Along
 * the way it records usage for the selected entity if the presenter data provider knows it, and it
 * publishes a click count metric. All state travels on the shared event context, and the class
 * keeps none of its own.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.presenters.notifiers.DisplayDeviceListNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;
import com.amazon.multimodal.smarthome.presenters.sorting.SortingPolicy;
import com.amazon.multimodal.smarthome.presenters.utils.UsageUtil;

public class DashboardGroupListItemViewHandler extends DashboardViewHandler {
    private final static SHLogger logger = new SHLogger(
            "MultimodalSmartHomeEventHandler: ",
            DashboardGroupListItemViewHandler.class.getSimpleName());

    @Override
    public boolean canHandle(final SmartHomeEventContext eventContext) {
        // Matches on device category rather than view id, comparing without regard to case against
        // the string form of TargetType.GROUP.
        return "Selected".equals(eventContext.getEventType()) &&
                TargetType.GROUP.toString().equalsIgnoreCase(eventContext.getDeviceCategory());
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {

        logger.logi("handle",
                "GroupId [" + EntityUtils.getGroupEntityId(eventContext.getEntityId()) +"]: Request for Group list"
        );

        //Get Group Lists
        final String groupsListToken = EventHandlerUtils.generateListToken("sip_list_template.json");
        // A new token is generated for each request from the list template name and stored on the
        // context before the hand-off.
        eventContext.setListToken(groupsListToken);
        eventContext.setTemplateData(new SIPTemplateContext().withNavigationType(SIPNavigationType.NAVIGATION_TYPE_GROUPS)
                .withEventSource(EventSource.GLORIA));

        logger.logi("handle", "Handing over event context to presenter");

        eventContext.setPresenterOperation("fetch_device_list");
        DisplayDeviceListNotifier notifier = new DisplayDeviceListNotifier();
        // The GROUP sorting policy is set on the notifier before the notifier is attached to the
        // context.
        notifier.setSortingPolicy(SortingPolicy.GROUP);
        eventContext.setOperationNotifier(notifier);

        SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider
                .getInstance(eventContext.getContext()).getDataProvider();
        // Usage is recorded only when the provider exists and returns an entity for this id; a
        // missing provider or an unknown id skips it without failing the request.
        BaseSmartHomeEntity entity = dataProvider != null ? dataProvider.get(eventContext.getEntityId()) : null;
        if (entity != null) {
            UsageUtil.updateUsage(eventContext.getContext(), entity);
        }
        // The count metric comes before the hand-off, so it is published whatever the presenter
        // returns.
        EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                "UserClick",
                eventContext.getEntityType(),
                "Group",
                "ViewDetail"
        );
        return EventHandlerUtils.sendRequestToPresenter(eventContext);
    }
}
