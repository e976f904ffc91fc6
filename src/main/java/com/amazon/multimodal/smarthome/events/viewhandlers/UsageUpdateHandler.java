/*
 * Handles UpdateUsage events by copying the widget name and entity type from the payload onto the
 * context and passing the context to the presenter with the update_usage operation.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageUpdateHandler extends DashboardViewHandler {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
                                                        UsageUpdateHandler.class.getSimpleName());
    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        return "UpdateUsage".equals(eventContext.getEventType());
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        boolean isSuccess = false;
        logger.logi("handle", "Usage update event identified");
        try {
            // Every field is read with getString or getJSONObject, so a missing eventPayload,
            // widgetName or entityType throws JSONException and skips both the metric and the
            // presenter call.
            JSONObject eventPayloadJson = new JSONObject(eventPayload).getJSONObject("eventPayload");
            eventContext.setFriendlyName(eventPayloadJson.getString("widgetName"));
            eventContext.setEntityType(eventPayloadJson.getString("entityType"));
            eventContext.setPresenterOperation("update_usage");
            EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                    "UsageUpdateEvent");
            isSuccess = EventHandlerUtils.sendRequestToPresenter(eventContext);
        } catch (JSONException e) {
            // On a malformed payload the error is only logged and false is returned; unlike the
            // other handlers, no cleanup call or metric is made here.
            logger.loge("handle", "Malformed EventPayload. Ignoring Update Usage Event. " + e);
        }
        return isSuccess;
    }
}
