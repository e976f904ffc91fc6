/*
 * Handles FetchState events by collecting the entity ids whose state should be fetched and handing
 * them to the presenter. The ids come from the payload's eventPayload.entityIds array. An empty
 * array is expanded to every device, group and global control the presenter data provider holds.
 * The resulting list, operation name, notifier and metric labels are stored on the
 * SmartHomeEventContext before EventHandlerUtils.sendRequestToPresenter is called, and a count
 * metric is published whether parsing succeeds or not.
 */
package com.amazon.multimodal.smarthome.events.viewhandlers;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGlobalControl;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.utils.VersionInfo;
import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.presenters.notifiers.FetchEntityStateNotifier;
import com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider;
import com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterDataProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchStateViewHandler extends DashboardViewHandler{
    private static final SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
            FetchStateViewHandler.class.getSimpleName());

    @Override
    public boolean canHandle(SmartHomeEventContext eventContext) {
        // Matches on the FetchState event type alone; the view id is not checked.
        return "FetchState".equals(eventContext.getEventType());
    }

    @Override
    public boolean handle(String eventPayload, SmartHomeEventContext eventContext) {
        boolean isSuccess = true;
        logger.logi("handle", "Fetch State event identified");
        try {
            // Unlike the thermostat handler, this parses the eventPayload argument, which must be
            // an object with an eventPayload object holding an entityIds array, e.g.
            // {"eventPayload":{"entityIds":["a","b"]}}; otherwise getJSONObject or getJSONArray
            // throws JSONException.
            JSONArray jsonArray = new JSONObject(eventPayload).
                    getJSONObject("eventPayload").getJSONArray(FIELD_EVENT_ENTITYIDS);
            List<String> entityIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Ids are copied in array order, and duplicates are kept.
                entityIds.add(jsonArray.getString(i));
            }
            // No entity ids means the state of all devices, groups and the global control is fetched.
            if (entityIds.size() == 0) {
                SmartHomePresenterDataProvider dataProvider =
                        PresenterOperationsProvider.getInstance(
                                eventContext.getContext()).getDataProvider();
                List<BaseSmartHomeEntity> entities = dataProvider.getAll();
                // Each entity type supplies its id differently: devices give their entity id,
                // groups their group id, and the global control the fixed id "global"; any other
                // subtype is skipped.
                for (BaseSmartHomeEntity entity : entities) {
                    if (entity instanceof SmartHomeDevice) {
                        entityIds.add(((SmartHomeDevice) entity).getEntityId());
                    } else if (entity instanceof SmartHomeGroup) {
                        entityIds.add(((SmartHomeGroup) entity).getGroupId());
                    } else if (entity instanceof SmartHomeGlobalControl) {
                        entityIds.add("global");
                    }
                }
            }

            // All of these must be on the context before sendRequestToPresenter, since the context
            // is the only argument it receives.
            eventContext.setPresenterOperation("fetch_entity_state");
            eventContext.setData(entityIds);
            eventContext.setOperationNotifier(new FetchEntityStateNotifier());
            eventContext.getContextMetaData().setInteractionLabel("fetch_entity_state");
            // The invocation label ties the request to the dashboard program name and the app
            // version, built by getVersionedMetricProgramName.
            eventContext.getContextMetaData().setSipInvocationLabel(
                    getVersionedMetricProgramName(eventContext.getContext()));
            logger.logi("handle", "Handing over event context to presenter");
            // The same FetchDeviceStateEvent count is published here and in the catch block, so it
            // counts every fetch attempt, parsed or not.
            EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                    "FetchDeviceStateEvent");
            isSuccess = EventHandlerUtils.sendRequestToPresenter(eventContext);
        } catch (JSONException e) {
            logger.logwtf("handle", "Dropping Event [Malformed Event Payload]");
            EventHandlerUtils.cleanup(eventContext);
            EventHandlerMetricUtils.publishCountMetric(eventContext.getContext(), "SmarthHomeDashboard",
                    "FetchDeviceStateEvent");
            return false;
        }
        return isSuccess;
    }

    /**
     * Joins "sh_dashboard_interactivity" and the VersionInfo version with an underscore, so a
     * version of 42 yields sh_dashboard_interactivity_42.
     */
    private String getVersionedMetricProgramName(Context context) {
        return String.format("%s_%s", "sh_dashboard_interactivity",
                VersionInfo.getInstance(context).getVersion());
    }

    private static final String FIELD_EVENT_ENTITYIDS = "entityIds";
}
