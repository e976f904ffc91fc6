/*
 * Turns an increment or decrement button press on a thermostat into a target-setpoint change
 * request for the presenter. canHandle filters on the event type and view id. handle then parses
 * the context's payload and builds a ThermostatTargetSetpoint from its progress and scale fields.
 * It attaches that setpoint, an operation name and a notifier to the shared SmartHomeEventContext
 * and passes the context on through EventHandlerUtils. Usage metrics are recorded on every exit
 * path.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.commons.constants.TemperatureScale;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapabilityFactory;
import com.amazon.multimodal.smarthome.commons.entity.capability.ThermostatTargetSetpoint;
import com.amazon.multimodal.smarthome.commons.metrics.smarthome.SmartHomeEventFactory;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.EventSource;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.presenters.notifiers.SetThermostatTemperatureNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardThermostatTemperatureControlViewHandler extends DashboardViewHandler {
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            DashboardThermostatTemperatureControlViewHandler.class.getSimpleName());

    /**
     * Matches only ElementSelected events whose view id is exactly incrementButton or
     * decrementButton; the comparison is case-sensitive, and a null event type or view id simply
     * fails to match.
     */
    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        return "ElementSelected".equals(eventContext.getEventType()) &&
                ("incrementButton".equals(eventContext.getViewId()) ||
                        "decrementButton".equals(eventContext.getViewId()));
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        logger.logd("handle", "EventPayload: " + eventPayload);
        boolean isSuccess = false;
        // Template data is set before the payload is parsed or the category checked, so the
        // context carries a recents navigation type and event source even when the event is later
        // rejected.
        try {
            /* Launch context */
            eventContext.setTemplateData(
                    new SIPTemplateContext()
                            .withNavigationType(SIPNavigationType.NAVIGATION_TYPE_RECENTS)
                            .withEventSource(EventSource.GLORIA)
            );

            // The JSON read here comes from the context's own payload, not the eventPayload
            // argument, which is only logged above. For a category other than thermostat,
            // isSuccess stays false, but the metrics in finally are still published.
            JSONObject eventJson = new JSONObject(eventContext.getEventPayload());
            // Only thermostat events are handled here.
            if (TargetType.THERMOSTAT.toString().equalsIgnoreCase(eventContext.getDeviceCategory())) {
                logger.logi("handle", "Progress event for thermostat received");
                // The factory result is cast directly, so for the thermostat-controller interface
                // and target-setpoint name the factory must return a ThermostatTargetSetpoint.
                ThermostatTargetSetpoint requestedState = (ThermostatTargetSetpoint)
                        SmartHomeEntityCapabilityFactory.Create(
                                CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                                CapabilityName.TARGET_SETPOINT.toString());
                // progress arrives as a string and is parsed to a float, so "72.5" becomes 72.5f
                // as the requested temperature.
                requestedState.setStateValue(
                        Float.parseFloat(
                                eventJson.optString(FIELD_PROGRESS)));

                String scale = eventJson.optString(FIELD_SCALE);
                // optString yields an empty string for a missing key, so an absent scale takes the
                // default branch; matching is case-sensitive, so "c" also maps to UNKNOWN.
                switch (scale) {
                    case SCALE_CENTIGRADE:
                        requestedState.setStateScale(TemperatureScale.CELSIUS);
                        break;
                    case SCALE_FARENHEIT:
                        requestedState.setStateScale(TemperatureScale.FAHRENHEIT);
                        break;
                    default:
                        requestedState.setStateScale(TemperatureScale.UNKNOWN);
                }
                logger.logi("handle", "EntityId: [" + eventContext.getEntityId() +
                        "]: Set Temperature: " + requestedState.getStateValue() +
                        " , Scale: " + requestedState.getStateScale());

                // The setpoint, operation name and notifier must all be on the context before
                // sendRequestToPresenter is called, since the context is the only thing passed to
                // it; handle returns that call's result.
                eventContext.setData(requestedState);
                eventContext.setPresenterOperation(
                        "change_entity_state_temperature");
                eventContext.setOperationNotifier(new SetThermostatTemperatureNotifier());
                logger.logi("handle", "Handing over event to presenter");
                isSuccess =
                        EventHandlerUtils.sendRequestToPresenter(eventContext);
            }
        } catch (JSONException | NumberFormatException e) {
            // On malformed JSON the context is cleaned up and false is returned, but the finally
            // block runs before that return, so the click is still counted for dropped events.
            logger.logwtf("handle", "Dropping Event [Malformed Event Payload]");
            EventHandlerUtils.cleanup(eventContext);
            return false;
        } finally {
            // Runs on every path (success, rejected category or malformed payload), so these
            // counts reflect button presses rather than successful temperature changes.
            EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                   "UserClick", "Thermostat", "SetTemperature");
          MetricsUtils.recordNexusMetric(eventContext.getContext(),
                  new SmartHomeEventFactory().getSmartHomeEvent(
                          eventContext.getContext())
                          .setEventName("SetTemperature")
                          .setEventType("UserClick")
                          .setEventSource(eventContext.getContextMetaData().getSourceInfo())
                          .setSHDeviceType(eventContext.getDeviceCategory())
                          .setSessionId(eventContext.getListToken()));
        }
        return isSuccess;
    }

    /**
     * JSON keys and scale codes read by handle.
     */
    private static final String FIELD_PROGRESS = "progress";
    private static final String FIELD_SCALE = "scale";
    private static final String SCALE_CENTIGRADE = "C";
    private static final String SCALE_FARENHEIT = "F";
}
