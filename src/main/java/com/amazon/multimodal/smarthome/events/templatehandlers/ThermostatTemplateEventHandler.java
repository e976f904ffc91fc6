/*
 * Handles click events from the single-setpoint and dual thermostat widget templates. canHandle
 * picks out those two templates from the list token. handle parses the event payload JSON into a
 * ThermostatData with a TemperatureScale, and fills the event context with that data, the
 * "change_entity_state_temperature" operation and a SetThermostatTemperatureNotifier. It then
 * publishes a click metric and passes the context to the presenter. A payload that is not valid
 * JSON is dropped, and the context is cleaned up instead.
 */
package com.amazon.multimodal.smarthome.events.templatehandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.context.data.ThermostatData;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.notifiers.SetThermostatTemperatureNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ThermostatTemplateEventHandler} class implements {@link TemplateEventHandler} interface
 * It will be responsible to handle thermostats widget click events
 */
public class ThermostatTemplateEventHandler implements TemplateEventHandler {

    private static SHLogger logger =
            new SHLogger("MultimodalSmartHomeEventHandler: ", ThermostatTemplateEventHandler.class.getSimpleName());

    /**
     * These final fields have literal initializers, so they are constant variables. That is what
     * lets SCALE_CENTIGRADE and SCALE_FARENHEIT serve as case labels in handle's switch; giving
     * them a non-constant value would stop it compiling.
     */
    private final String FIELD_SCALE = "scale";
    private final String SCALE_CENTIGRADE = "C";
    private final String SCALE_FARENHEIT = "F";
    private final String TARGET_SET_POINT = "targetSetPoint";
    private final String LOWER_SET_POINT = "lowerSetPoint";
    private final String UPPER_SET_POINT = "upperSetPoint";

    @Override
    public boolean canHandle(String listToken) {
        final String methodName = "canHandle";

        String template = EventHandlerUtils.extractTemplateFromListToken(listToken);
        // Exact, case-sensitive match on two template names; any other template, including one
        // missing from the token, returns false.
        if ("smarthome_single_setpoint_thermostat_template.json".equals(template)
                || "dual_thermostat_template.json".equals(template)) {
            logger.logi(methodName, "Stateful Device Event identified");
            return true;
        }
        return false;
    }

    @Override
    public void handle(String listToken, SmartHomeEventContext eventContext) {
        final String methodName = "handle";
        logger.methodEntry(methodName);
        JSONObject eventJson;
        try {
            logger.logi(methodName, "Event Payload: " + eventContext.getEventPayload());
            eventJson = new JSONObject(eventContext.getEventPayload());

            String targetSetPoint, lowerSetPoint, upperSetPoint, temperatureScale;
            // optString does not throw on a missing key and returns an empty string, so absent
            // fields reach ThermostatData as "" rather than failing the event.
            temperatureScale = eventJson.optString(FIELD_SCALE);
            targetSetPoint = eventJson.optString(TARGET_SET_POINT);
            lowerSetPoint = eventJson.optString(LOWER_SET_POINT);
            upperSetPoint = eventJson.optString(UPPER_SET_POINT);

            logger.logi(methodName, "EntityId [" + eventContext.getEntityId() +
                    "]: Target set point: [" + targetSetPoint + "], Lower set point: [" + lowerSetPoint +
                    "], Upper set point: [" + upperSetPoint + "], Scale: [" + temperatureScale + "]");

            TemperatureScale scale;
            // Matching is case-sensitive: "C" gives CELSIUS and "F" gives FAHRENHEIT, while "c",
            // "" or a missing scale all fall to UNKNOWN.
            switch (temperatureScale) {
                case SCALE_CENTIGRADE:
                    scale = TemperatureScale.CELSIUS;
                    break;
                case SCALE_FARENHEIT:
                    scale = TemperatureScale.FAHRENHEIT;
                    break;
                default:
                    scale = TemperatureScale.UNKNOWN;
                    break;
            }
            // The constructor takes lower, upper, then target, which differs from the order the
            // values were read in; keep it when editing.
            eventContext.setData(new ThermostatData(lowerSetPoint, upperSetPoint, targetSetPoint, scale));
            // Data, operation and notifier must all be set before the presenter gets the context,
            // since it is handed over complete.
            eventContext.setPresenterOperation("change_entity_state_temperature");
            eventContext.setOperationNotifier(new SetThermostatTemperatureNotifier());
            EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmartHomeDashboardDetail",
                    "UserClick", "Thermostat", "SetTemperature");

            logger.logi(methodName, "Handing over event to presenter");
            PresenterOperationsProvider.getInstance(eventContext.getContext()).handleEventContext(eventContext);
            // Package metrics are stopped only on the success path; the failure path calls cleanup
            // instead.
            EventHandlerUtils.stopPackageMetrics(eventContext);
        } catch (JSONException je) {
            logger.logwtf(methodName, "Dropping Event [Malformed Event Payload]");
            EventHandlerUtils.cleanup(eventContext);
        }
    }
}
