/*
 * Sends a "Selected" event on a camera to the camera detail view. canHandle filters the event;
 * handle puts the "view_camera" operation and a ViewCameraNotifier on the shared event context,
 * counts the click, then passes the context to the presenter and returns the presenter's result.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.notifiers.ViewCameraNotifier;

public class DashboardCameraViewHandler extends DashboardViewHandler {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ", DashboardCameraViewHandler.class.getSimpleName());

    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        // A null device category fails the case-insensitive comparison, so the handler declines
        // the event instead of throwing.
        return "Selected".equals(eventContext.getEventType()) &&
                TargetType.CAMERA.toString().equalsIgnoreCase(eventContext.getDeviceCategory());
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        logger.logi("handle", "EntityId: [" + eventContext.getEntityId() + "]: Request for Camera detail page");

        // Both fields go on the context before the hand-off because sendRequestToPresenter
        // receives only the context.
        eventContext.setPresenterOperation("view_camera");
        eventContext.setOperationNotifier(new ViewCameraNotifier());

        EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                "UserClick", "Camera",
                "ViewDetail");

        return EventHandlerUtils.sendRequestToPresenter(eventContext);
    }
}
