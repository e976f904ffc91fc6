/*
 * Handles selecting a thermostat list item by requesting that thermostat's state for a detail
 * page. handle publishes a click metric, then sets the detail directive type, a list token from
 * the single-setpoint thermostat template, the fetch_entity_state operation and a
 * ThermostatDetailNotifier. It then reads the entity id from the listItem object in the raw
 * payload and wraps it in a one-element list as the context data before calling the presenter.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.TargetType;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.GloriaDirectiveType;
import com.amazon.multimodal.smarthome.presenters.notifiers.ThermostatDetailNotifier;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardThermostatListItemSelectedViewHandler extends DashboardViewHandler {
    private static final SHLogger logger= new SHLogger("MultimodalSmartHomeEventHandler: ",
            DashboardThermostatListItemSelectedViewHandler.class.getSimpleName());

    @Override
    public boolean canHandle(final SmartHomeEventContext eventContext) {
        // Matched by device category against the string form of TargetType.THERMOSTAT, without
        // regard to case.
        return "Selected".equals(eventContext.getEventType()) &&
                TargetType.THERMOSTAT.toString().equalsIgnoreCase(eventContext.getDeviceCategory());
    }

    @Override
    public boolean handle(final String eventPayload, final SmartHomeEventContext eventContext) {
        boolean isSuccess;
        logger.logi("handle", "EntityId: [" + eventContext.getEntityId() + "]: Request for Thermostat detail page");
        // Published first, so the click is counted even when the payload later fails to parse.
        EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(),
                "SmarthHomeDashboard",
                "UserClick",
                "Thermostat",
                "ViewDetail");

        eventContext.setGloriaDirectiveType(GloriaDirectiveType.DETAIL_DIRECTIVE);
        final String thermostatDetailedListToken = EventHandlerUtils.generateListToken("smarthome_single_setpoint_thermostat_template.json");
        eventContext.setListToken(thermostatDetailedListToken);
        eventContext.setPresenterOperation("fetch_entity_state");
        eventContext.setOperationNotifier(new ThermostatDetailNotifier());

        String entityId;
        try {
            final JSONObject payload = new JSONObject(eventPayload);
            // optString returns its default instead of throwing when entityId is absent, so only
            // an unparsable payload or a missing listItem object reaches the catch.
            entityId = payload
                    .getJSONObject("listItem")
                    .optString("entityId");

        } catch (JSONException e) {
            logger.logwtf("handle", "Dropping Event [Malformed Event Payload]");
            // Returns without calling cleanup, and the directive type, token and operation set
            // above stay on the context.
            return false;
        }

        final List<String> entityIds = new ArrayList<>();
        // The data is always a list, even for the single id taken from this payload.
        entityIds.add(entityId);
        eventContext.setData(entityIds);
        isSuccess = EventHandlerUtils.sendRequestToPresenter(eventContext);
        return isSuccess;
    }
}
