/*
 * Turns events from the stateless device template into power or intensity capability requests,
 * keyed by the payload's eventType and eventAction fields, and publishes a click metric for each
 * handled request. handle reads eventType from the raw payload before it replaces the event
 * context with a detail context built from that payload. A powerEvent then picks ON or OFF from
 * eventAction, and a setIntensityEvent parses eventAction as the integer intensity. Each field
 * read parses the payload again and yields an empty string when the field is missing or the
 * payload is not JSON.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.capabilityhandlers.IntensityCapabilityEventhandler;
import com.amazon.multimodal.smarthome.events.capabilityhandlers.PowerCapabilityEventHandler;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StatelessTemplateEventHandler implements TemplateEventHandler {

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            StatelessTemplateEventHandler.class.getSimpleName());
    private static final String STATELESS_TEMPLATE_NAME = "smarthome_v2_template.json";
    private static final String TAG_EVENT_TYPE = "eventType";
    private static final String TAG_EVENT_ACTION = "eventAction";
    /**
     * These are the eventType values accepted by handle; ON_EVENT and OFF_EVENT are the
     * eventAction values of a power event.
     */
    private static final String SET_INTENSITY_EVENT = "setIntensityEvent";
    private static final String POWER_EVENT = "powerEvent";
    private static final String ON_EVENT = "onEvent";
    private static final String OFF_EVENT = "offEvent";

    @Override
    public boolean canHandle(final String listToken) {
        final String methodName = "canHandle";
        boolean canHandle = false;

        final String templateName = EventHandlerUtils.extractTemplateFromListToken(listToken);

        if (STATELESS_TEMPLATE_NAME.equals(templateName)) {
            logger.logi(methodName, "Stateless Device Event identified");
            canHandle = true;
        }
        return canHandle;
    }

    @Override
    public void handle(final String eventPayload, SmartHomeEventContext smartHomeEventContext) {

        final String methodName = "handle";
        // eventType is read before the context is rebuilt, so the dispatch below depends only on
        // the raw payload.
        final String eventType = getEventTypeFromEventPayload(eventPayload);
        final SmartHomeEventContext passedInContext = smartHomeEventContext;
        try {
            smartHomeEventContext =
                EventHandlerUtils.createDetailContextFromEventPayload(
                    smartHomeEventContext.getContext(), eventPayload);
        } catch (final JSONException e) {
            logger.loge(methodName, "Error in creating event context from the payload : ", e);
            // On failure the passed-in context is cleaned up and the event is dropped.
            EventHandlerUtils.cleanup(smartHomeEventContext);
            return;
        }
        // An unparseable payload was dropped above, so this covers a payload without an eventType;
        // it logs and cleans up the passed-in context, which holds the latency metrics the detail
        // context lacks.
        if (StringUtils.isEmpty(eventType)) {
            logger.loge(methodName, "Dropped Event: [Null EventType]");
            EventHandlerUtils.cleanup(passedInContext);
        } else {
            switch (eventType) {
                case POWER_EVENT:
                    handlePowerEvent(eventPayload, smartHomeEventContext);
                    break;
                case SET_INTENSITY_EVENT:
                    handleIntensityEvent(eventPayload, smartHomeEventContext);
                    break;
                default:
                    // Any other non-empty eventType is logged and the context is cleaned up.
                    logger.logwtf(methodName,
                        "Dropping Event: [Unsupported EventType], EventType: "
                            + smartHomeEventContext.getEventType());
                    EventHandlerUtils.cleanup(smartHomeEventContext);
            }
        }
    }

    private void handlePowerEvent(final String eventPayload,
        final SmartHomeEventContext smartHomeEventContext) {

        final String methodName = "handlePowerEvent";
        final String eventAction = getEventActionFromEventPayload(eventPayload);
        // eventAction is never null here, because the reader returns either optString's result or
        // an empty string, so the switch cannot throw on it.
        switch (eventAction) {
            case ON_EVENT:
                new PowerCapabilityEventHandler(SmartHomeEntityPowerState.PowerState.ON)
                    .handleEvent(eventPayload, smartHomeEventContext);
                logger.logi(methodName, "EntityId [" + smartHomeEventContext.getEntityId()
                    + "]: Requested Power State: On");
                // The metric is published only after the capability request, and its last label
                // names the requested state.
                EventHandlerMetricUtils.publishCountMetric(smartHomeEventContext.getContext(),
                    "SmartHomeDashboardDetail",
                    "UserClick", "Stateless",
                    smartHomeEventContext.getEntityType(), "On");
                break;
            case OFF_EVENT:
                new PowerCapabilityEventHandler(SmartHomeEntityPowerState.PowerState.OFF)
                    .handleEvent(eventPayload, smartHomeEventContext);
                logger.logi(methodName, "EntityId [" + smartHomeEventContext.getEntityId()
                    + "]: Requested Power State: Off");
                EventHandlerMetricUtils.publishCountMetric(smartHomeEventContext.getContext(),
                    "SmartHomeDashboardDetail",
                    "UserClick", "Stateless",
                    smartHomeEventContext.getEntityType(), "Off");
                break;
            default:
                // An unknown action is only logged; no capability request, metric or cleanup
                // follows.
                logger.loge(methodName, "Dropped Event: [Unsupported Event]");
        }
    }

    private void handleIntensityEvent(final String eventPayload,
        final SmartHomeEventContext smartHomeEventContext) {
        final String methodName = "handleIntensityEvent";

        final String eventAction = getEventActionFromEventPayload(eventPayload);

        int intensityValue;
        try {
            // eventAction carries the intensity as text, so "75" becomes 75. An empty or
            // non-numeric value such as "high" throws NumberFormatException, and the method
            // returns without a request, a metric or a cleanup.
            intensityValue = Integer.parseInt(eventAction);
        } catch (final NumberFormatException e) {
            logger.loge(methodName, "EntityId [" + smartHomeEventContext.getEntityId()
                + "]: Invalid intensity value: " + eventAction);
            return;
        }
        // The parsed value goes to the capability handler unchanged; no range check is made here.
        new IntensityCapabilityEventhandler(intensityValue).handleEvent(eventPayload,
            smartHomeEventContext);
        EventHandlerMetricUtils.publishCountMetric(smartHomeEventContext.getContext(),
            "SmartHomeDashboardDetail", "UserClick",
            "Stateless", smartHomeEventContext.getEntityType(),
            "SetIntensity");
    }

    private String getEventTypeFromEventPayload(final String eventPayload) {
        // Returns optString's empty-string default for a missing key, and keeps the empty initial
        // value while logging the error when parsing fails.
        final String methodName = "getEventActionFromEventPayload";
        String eventAction = "";
        try {
            final JSONObject eventPayloadJSON = new JSONObject(eventPayload);
            eventAction = eventPayloadJSON.optString(TAG_EVENT_TYPE);
        } catch (final JSONException e) {
            logger.loge(methodName, "Error extracting eventType from EventPayload", e);
        }
        return eventAction;
    }

    /**
     * Parses the payload the same way as getEventTypeFromEventPayload, but reads the eventAction
     * key.
     */
    private String getEventActionFromEventPayload(final String eventPayload) {
        final String methodName = "getEventActionFromEventPayload";
        String eventAction = "";
        try {
            final JSONObject eventPayloadJSON = new JSONObject(eventPayload);
            eventAction = eventPayloadJSON.optString(TAG_EVENT_ACTION);
        } catch (final JSONException e) {
            logger.loge(methodName, "Error extracting eventType from EventPayload", e);
        }
        return eventAction;
    }
}
