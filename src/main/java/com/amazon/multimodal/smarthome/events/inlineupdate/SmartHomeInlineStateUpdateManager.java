/*
 * Turns a speech event into a state-refresh request for the dashboard template shown by the active
 * smart home session. handleEvent first checks that a session is active. getPayload then finds the
 * operation registered under the session's template name and asks it to build a payload.
 * sendPayload looks up the same operation again and delivers the serialized payload. The
 * template-to-operation map, fixed at construction, is the only state; a template with no entry
 * yields no payload and an error metric.
 */
package com.amazon.multimodal.smarthome.events.inlineupdate;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.events.inlineupdate.stateupdate.ListStateInlineUpdate;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerMetricUtils;
import com.amazon.multimodal.smarthome.session.data.SessionInformation;
import com.amazon.multimodal.smarthome.session.manager.SmartHomeSessionManager;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains instance to handle inline state update events after the handling of the events are
 * complete.
 */
public class SmartHomeInlineStateUpdateManager {
    private static final SHLogger logger =
            new SHLogger("SMARTHOMECAPABILITIES: ", SmartHomeInlineStateUpdateManager.class.getSimpleName());

    /**
     * Keyed by the session's template name, and package-private. The default map has one entry, so
     * only sessions on sip_list_template.json produce an update.
     */
    Map<String, SmartHomeInlineUpdateOperation> mInlineUpdateOperationMap;

    public SmartHomeInlineStateUpdateManager() {
        // ImmutableMap rejects later puts. Supporting another template with this constructor means
        // adding an entry here, or callers can pass their own map to the other constructor.
        this(ImmutableMap.of("sip_list_template.json", new ListStateInlineUpdate()));
    }

    public SmartHomeInlineStateUpdateManager(
            final Map<String, SmartHomeInlineUpdateOperation> inlineUpdateOperationMap) {
        // Stored as given, not copied. A null map makes the first get in getPayload or sendPayload
        // throw NullPointerException.
        mInlineUpdateOperationMap =  inlineUpdateOperationMap;
    }

    /**
     * Handles a alexa speech feedback event. If an SIP session is active, it trigerrs a fetch "getState"
     * call for the underlying list based on the template URI.
     */
    public void handleEvent(Context context) {
        SmartHomeSessionManager sessionManager = SmartHomeSessionManager.getInstance(context);
        // With no session there is no template to refresh, so the event is dropped before any
        // metric is counted.
        if (!sessionManager.isSmartHomeSessionActive()) {
            logger.logi("handleEvent", "SmartHome session not active. Ignoring event");
            return;
        }

        SessionInformation sessionInformation = sessionManager.getSessionInformation();

        // Counted for every event on an active session before the payload is built, so it includes
        // events that later fail. The error metric below counts only the no-operation case, not
        // JSONException.
        EventHandlerMetricUtils.publishCountMetric(context, "SmarthHomeDashboard", "VoiceCommandOnActiveDashboard");
        final JSONObject payload;
        try {
            payload = getPayload(context, sessionInformation);
        } catch (final JSONException e) {
            logger.loge("handleEvent", "Failed to form payload: " + e.toString());
            return;
        }

        // Null here means no operation was registered for the template name; a JSONException
        // thrown by the operation has already returned above.
        if (payload != null) {
            sendPayload(context, sessionInformation, payload.toString());
        } else {
            logger.loge("handleEvent", "Failed to form Inline Update payload due to unsupported Operation provided. Ignoring Event");
            EventHandlerMetricUtils.publishCountMetric(context, "SmarthHomeDashboard", "VoiceCommandOnActiveDashboardError");
        }
    }

    public JSONObject getPayload(final Context context, final SessionInformation sessionInformation) throws JSONException {
        JSONObject payload = null;
        String templateName = sessionInformation.getTemplateName();
        // Example: a session on sip_list_template.json gets the ListStateInlineUpdate from the
        // default map, while any other template name gets null.
        SmartHomeInlineUpdateOperation smartHomeInlineUpdateOperation = mInlineUpdateOperationMap.get(templateName);

        if (smartHomeInlineUpdateOperation == null) {
            logger.loge("getPayload", "No operation registered with value: " + templateName);
        } else {
            payload = smartHomeInlineUpdateOperation.formPayload(context,sessionInformation);
        }

        return payload;
    }

    public void sendPayload(final Context context, final SessionInformation sessionInformation, final String payload) {
        // The operation is looked up again rather than passed from getPayload. Both calls
        // therefore rely on the session reporting the same template name; if it differs, another
        // operation or none handles the payload.
        SmartHomeInlineUpdateOperation smartHomeInlineUpdateOperation = mInlineUpdateOperationMap.get(sessionInformation.getTemplateName());
        if (smartHomeInlineUpdateOperation != null) {
            smartHomeInlineUpdateOperation.sendPayload(context, payload);
        } else {
            logger.logw("sendPayload","Unsupported template name provided: " + sessionInformation.getTemplateName());
        }
    }
}
