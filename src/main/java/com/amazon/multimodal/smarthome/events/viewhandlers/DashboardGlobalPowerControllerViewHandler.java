/*
 * Turns a check event on the view globalToggleButton into one power-change request for a set of
 * entities. handle reads the target ids from the raw payload and stores them on the shared
 * "global" control in the presenter data provider. It then reads the checked flag from the
 * context's own payload to choose ON or OFF, puts the operation name and that state on the event
 * context, and hands the context to the presenter. Once the try block is entered, the finally
 * block records metrics on every path: sent, dropped as malformed, or failed with another
 * exception.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.metrics.smarthome.SmartHomeEventFactory;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardGlobalPowerControllerViewHandler extends DashboardViewHandler {

    /**
     * Key of the id array inside the nested eventPayload object of the raw payload; for example
     * {"eventPayload":{"entityIds":["a","b"]}} gives the list [a, b].
     */
    private static final String FIELD_EVENT_ENTITYIDS = "entityIds";

    /**
     * Key of the boolean read from the context's event payload, which is a different source from
     * the raw payload that carries the ids.
     */
    private static final String FIELD_CHECKED = "checked";

    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            DashboardGlobalPowerControllerViewHandler.class.getSimpleName());

    @Override
    public boolean canHandle(final SmartHomeEventContext eventContext) {
        // Both the event type and the view id must match exactly, so the per-device view
        // toggleButton does not match here.
        return "Checked".equals(eventContext.getEventType())
                && "globalToggleButton".equals(eventContext.getViewId());
    }

    @Override
    public boolean handle(final String eventPayload, final SmartHomeEventContext eventContext) {
        logger.logi("handle", "Global Control interaction identified");

        // Stays Off unless checked reads as true, so a payload that fails to parse is counted as
        // Off by the finally block.
        String actionMetricString = "Off";
        final SmartHomePresenterDataProvider dataProvider = PresenterOperationsProvider.getInstance(eventContext.getContext()).getDataProvider();

        // This return comes before the try, so a missing provider records no click metrics;
        // cleanup is called because the context will not reach the presenter.
        if (dataProvider == null) {
            logger.logwtf("handle", "Dropping Event [Data provider is null]");
            EventHandlerUtils.cleanup(eventContext);
            return false;
        }

        try {
            // The entry keyed "global" is cast to SmartHomeGlobalControl, given the new id list
            // below and written back with update.
            SmartHomeGlobalControl globalControl = (SmartHomeGlobalControl) dataProvider
                    .get("global");

            // update the ids
            final JSONObject jsonObject = new JSONObject(eventPayload);
            final JSONArray jsonArray = jsonObject.getJSONObject("eventPayload").getJSONArray(FIELD_EVENT_ENTITYIDS);
            final List<String> entityIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                logger.logi("handle", "View Global Power Toggle. Updating state");
                entityIds.add(jsonArray.getString(i));
            }

            // The ids go onto the control and the control goes back to the provider before the
            // power operation is queued, so the presenter can read these targets.
            globalControl.setDevicesEntityId(entityIds);
            dataProvider.update(globalControl);


            // A missing or non-boolean checked value throws JSONException and sends the event down
            // the drop path.
            final boolean checked = new JSONObject(eventContext.getEventPayload()).getBoolean(FIELD_CHECKED);

            SmartHomeEntityPowerState.PowerState requestedPowerState = SmartHomeEntityPowerState.PowerState.OFF;
            if (checked) {
                requestedPowerState = SmartHomeEntityPowerState.PowerState.ON;
                actionMetricString = "On";
            }

            // The operation name selects the presenter action, and the requested PowerState
            // travels as the context data.
            eventContext.setPresenterOperation("change_entity_state_power");
            eventContext.setData(requestedPowerState);

            logger.logi("handle", "Updating Global control entity. Requested State: " + requestedPowerState.toString());
            logger.logi("handle", "Handing over event to presenter");

            // The presenter's result becomes the handler's result, and the finally block still
            // runs after this call returns.
            return EventHandlerUtils.sendRequestToPresenter(eventContext);
        } catch (final JSONException e) {
            logger.logwtf("handle", "Dropping Event [Malformed Event]");
            EventHandlerUtils.cleanup(eventContext);
            return false;
        } finally {
            // Runs on success, on the JSONException path and on any other exception inside the
            // try, tagging the event with the final value of actionMetricString.
            EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                    "UserClick",
                    "Global", actionMetricString);
            MetricsUtils.recordNexusMetric(eventContext.getContext(),
                    new SmartHomeEventFactory().getSmartHomeEvent(eventContext.getContext()).setEventName(actionMetricString)
                            .setEventType("PowerToggle")
                            .setEventSource(eventContext.getContextMetaData().getSourceInfo())
                            .setSHDeviceType("Global")
                            .setSessionId(eventContext.getListToken())
            );
        }
    }
}
