/*
 * Turns user interactions on the stateful device template into power and intensity capability
 * requests and records a click metric for each. handle first rebuilds the event context from the
 * payload, then selects an action by the context's event type and view id. Toggles read the
 * checked flag, the power buttons send a fixed power state, and slider or progress views send an
 * intensity value extracted from the payload. Each handled case returns early, and every path that
 * handles nothing ends in cleanup of the context.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.capabilityhandlers.IntensityCapabilityEventhandler;
import com.amazon.multimodal.smarthome.events.capabilityhandlers.PowerCapabilityEventHandler;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatefulTemplateEventHandler implements TemplateEventHandler {

    private final static SHLogger logger =
        new SHLogger("MultimodalSmartHomeEventHandler: ",
            StatefulTemplateEventHandler.class.getSimpleName());
    private static final String STATEFUL_TEMPLATE_NAME = "smarthome_v3_template.json";

    /**
     * These are the view ids matched in handle; as compile-time constants they can serve as switch
     * case labels.
     */
    private class StatefulSupportedView {
        public static final String VIEW_POWER_TOGGLE = "toggleButton";
        public static final String VIEW_POWER_ON = "powerOnButton";
        public static final String VIEW_POWER_OFF = "powerOffButton";
        public static final String VIEW_INTENSITY_CHANGE = "intensitySeekBar";
        public static final String VIEW_PROGRESS_BAR = "progressBar";
    }

    /**
     * This boolean key in the event payload tells a toggle whether it is now checked.
     */
    private static final String FIELD_CHECKED = "checked";

    @Override
    public boolean canHandle(final String listToken) {
        final String methodName = "canHandle";
        boolean canHandle = false;
        // Unlike the scan-to-cook handlers, the template name is always taken through the static
        // extraction utility, with no direct comparison of the raw token.
        final String templateName = EventHandlerUtils.extractTemplateFromListToken(listToken);

        if (STATEFUL_TEMPLATE_NAME.equals(templateName)) {
            logger.logi(methodName, "Stateful Device Event identified");
            canHandle = true;
        }
        return canHandle;
    }

    @Override
    public void handle(final String eventPayload, SmartHomeEventContext smartHomeEventContext) {
        final String methodName = "handle";

        try {
            // The incoming context is replaced by a detail context built from the payload, and the
            // event type, view id, entity id and entity type below are read from it.
            smartHomeEventContext =
                EventHandlerUtils.createDetailContextFromEventPayload(
                    smartHomeEventContext.getContext(), eventPayload);
        } catch (final JSONException e) {
            logger.loge(methodName, "Error in creating event context from the payload : ", e);
            // On failure the passed-in context is cleaned up and the event is dropped.
            EventHandlerUtils.cleanup(smartHomeEventContext);
            return;
        }

        logger.methodEntry(methodName);
        try {
            // A view not handled for its event type falls through to the views of the next event type
            switch (smartHomeEventContext.getEventType()) {
                case "Checked":
                    switch (smartHomeEventContext.getViewId()) {
                        case StatefulSupportedView.VIEW_POWER_TOGGLE:
                            try {
                                handleToggleEvent(eventPayload, smartHomeEventContext);
                            } catch (final JSONException e) {
                                logger.logwtf(methodName, "Dropping Event [Incorrect Event Payload]");
                                EventHandlerUtils.cleanup(smartHomeEventContext);
                            }
                            return;
                        default:
                            break;
                    }
                // As an example of the fall-through, eventType Checked with viewId powerOnButton
                // matches no view in its own case, arrives here and requests OFF. An unmatched
                // view under ProgressChanged leaves the switch and reaches cleanup.
                case "ElementSelected":
                    switch (smartHomeEventContext.getViewId()) {
                        // The view named VIEW_POWER_ON sends OFF and VIEW_POWER_OFF sends ON, with
                        // each metric labelled by the state sent.
                        case StatefulSupportedView.VIEW_POWER_ON:
                            logger.logi(methodName,
                                "EntityId [" + smartHomeEventContext.getEntityId()
                                    + "]: Requested Power State: Off");
                            new PowerCapabilityEventHandler(SmartHomeEntityPowerState.PowerState.OFF)
                                .handleEvent(eventPayload, smartHomeEventContext);
                            EventHandlerMetricUtils.publishCountMetric(smartHomeEventContext.getContext(),
                                "SmartHomeDashboardDetail",
                                "UserClick", "Stateful",
                                smartHomeEventContext.getEntityType(), "Off");
                            return;
                        case StatefulSupportedView.VIEW_POWER_OFF:
                            logger
                                .logi(methodName, "EntityId [" + smartHomeEventContext.getEntityId()
                                    + "]: Requested Power State: On");
                            new PowerCapabilityEventHandler(SmartHomeEntityPowerState.PowerState.ON)
                                .handleEvent(eventPayload, smartHomeEventContext);
                            EventHandlerMetricUtils.publishCountMetric(smartHomeEventContext.getContext(),
                                "SmartHomeDashboardDetail",
                                "UserClick", "Stateful",
                                smartHomeEventContext.getEntityType(), "On");
                            return;
                        default:
                            break;
                    }
                case "ProgressChanged":
                    switch (smartHomeEventContext.getViewId()) {
                        case StatefulSupportedView.VIEW_INTENSITY_CHANGE:
                        // The seek bar and the progress bar both set intensity the same way.
                        case StatefulSupportedView.VIEW_PROGRESS_BAR:
                            handleIntensityEvent(eventPayload, smartHomeEventContext);
                            return;
                        default:
                            break;
                    }
            }
        } catch (final IllegalArgumentException e) {
            // An IllegalArgumentException from any branch is logged and then falls through to the
            // cleanup below.
            logger.loge(methodName, "Dropped Event [Unsupported View]");
        }
        // This is reached only when no case returned: an unknown event type, an unmatched view, or
        // a caught IllegalArgumentException.
        EventHandlerUtils.cleanup(smartHomeEventContext);
        logger.methodExit(methodName);
    }

    public void handleToggleEvent(final String eventPayload,
        final SmartHomeEventContext smartHomeEventContext) throws JSONException {
        // The checked flag comes from the event payload held by the rebuilt context, not from the
        // eventPayload argument. getBoolean throws JSONException when the key is missing or holds
        // no boolean value, and handle turns that into cleanup.
        final boolean isChecked =
            (new JSONObject(smartHomeEventContext.getEventPayload())).getBoolean(FIELD_CHECKED);
        SmartHomeEntityPowerState.PowerState requestedPowerState;
        if (isChecked == true) {
            requestedPowerState = SmartHomeEntityPowerState.PowerState.ON;
        } else {
            requestedPowerState = SmartHomeEntityPowerState.PowerState.OFF;
        }

        // The metric label follows the checked flag; for example, true requests ON and labels the
        // metric On.
        final String isItOn = isChecked ? "On" : "Off";
        new PowerCapabilityEventHandler(requestedPowerState).handleEvent(eventPayload, smartHomeEventContext);

        EventHandlerMetricUtils.publishCountMetric(smartHomeEventContext.getContext(),
            "SmartHomeDashboardDetail", "UserClick",
            "Stateful", smartHomeEventContext.getEntityType(), isItOn);
    }

    public void handleIntensityEvent(final String eventPayload,
        final SmartHomeEventContext smartHomeEventContext) {
        // The shared utility extracts the intensity from the raw payload, and the same payload and
        // context go to the capability handler.
        final int intensity = EventHandlerUtils.extractIntensityFromEventPayload(
            smartHomeEventContext.getContext(), eventPayload);
        new IntensityCapabilityEventhandler(intensity).handleEvent(eventPayload,
            smartHomeEventContext);

        EventHandlerMetricUtils.publishCountMetric(smartHomeEventContext.getContext(),
            "SmartHomeDashboardDetail", "UserClick",
            "Stateful", smartHomeEventContext.getEntityType(),
            "SetIntensity");
    }
}
