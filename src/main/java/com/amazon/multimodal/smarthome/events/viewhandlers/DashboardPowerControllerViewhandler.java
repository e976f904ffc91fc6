/*
 * Turns a check event on a single device's toggle button into a power-change request. handle sets
 * recents template data, reads the checked flag from the context's event payload to pick ON or
 * OFF, names change_entity_state_power as the operation with that state as its data, and passes
 * the context to the presenter. A malformed payload drops the event after cleanup. The finally
 * block publishes metrics on every path, including the drop, and tags them with the device
 * category.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.metrics.smarthome.SmartHomeEventFactory;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardPowerControllerViewhandler extends  DashboardViewHandler {

    /**
     * Key of the boolean read from the context's event payload; the eventPayload parameter of
     * handle is not read.
     */
    private static final String FIELD_CHECKED = "checked";

    private static final SHLogger logger = new SHLogger(
            "MultimodalSmartHomeEventHandler: ",
            DashboardPowerControllerViewhandler.class.getSimpleName()
    );

    @Override
    public boolean canHandle(final SmartHomeEventContext eventContext) {
        // Exact match on Checked and toggleButton, so events from the view globalToggleButton do
        // not match.
        return "Checked".equals(eventContext.getEventType()) &&
                "toggleButton".equals(eventContext.getViewId());
    }

    @Override
    public boolean handle(final String eventPayload, final SmartHomeEventContext eventContext) {
        logger.logi("handle", "Click on toggle identified");

        // Defaults to Off and changes only after checked reads as true, so a malformed payload is
        // counted as Off.
        String actionMetricString = "Off";
        try {
            /*
             * if checked, set the requested state to "ON"
             * otherwise the requested state is OFF
             */
            eventContext.setTemplateData(new SIPTemplateContext()
                    .withNavigationType(SIPNavigationType.NAVIGATION_TYPE_RECENTS)
                    .withEventSource(EventSource.GLORIA));

            // Throws JSONException when the payload is not a JSON object or its checked value does
            // not read as a boolean; this happens after the template data above is already on the
            // context.
            final boolean checked = new JSONObject(eventContext.getEventPayload()).getBoolean(FIELD_CHECKED);
            SmartHomeEntityPowerState.PowerState requestedPowerState = SmartHomeEntityPowerState.PowerState.OFF;
            if (checked) {
                requestedPowerState = SmartHomeEntityPowerState.PowerState.ON;
                actionMetricString = "On";
            }

            logger.logi("handle", "Gloria eventType element checked : Power Toggle] Requested Power State: " +
                    requestedPowerState.toString());

            eventContext.setPresenterOperation("change_entity_state_power");
            // The requested PowerState travels as the context data for the named operation.
            eventContext.setData(requestedPowerState);

            return EventHandlerUtils.sendRequestToPresenter(eventContext);

        } catch (JSONException e) {
            logger.logwtf("handle", "Dropping Event [Incorrect Event Payload]");
            EventHandlerUtils.cleanup(eventContext);
            return false;
        } finally {
            // Runs after either return and tags the count metric with entity type, device category
            // and the final On or Off.
            EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                    "UserClick",
                    eventContext.getEntityType(),
                    eventContext.getDeviceCategory(),
                    actionMetricString
            );

            // The detailed event uses the same On or Off as its name and the context's list token
            // as its session id.
            MetricsUtils.recordNexusMetric(eventContext.getContext(),
                    new SmartHomeEventFactory().getSmartHomeEvent(eventContext.getContext()).setEventName(actionMetricString)
                            .setEventType("PowerToggle")
                            .setEventSource(eventContext.getContextMetaData().getSourceInfo())
                            .setSHDeviceType(eventContext.getDeviceCategory())
                            .setSessionId(eventContext.getListToken()));

        }
    }
}
