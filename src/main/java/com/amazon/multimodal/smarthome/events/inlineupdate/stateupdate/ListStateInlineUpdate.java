/*
 * Inline update operation for the list template: it builds a fetch-state request for the session's
 * id with an empty entity array and sends the result as a local event broadcast.
 */
package com.amazon.multimodal.smarthome.events.inlineupdate.stateupdate;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.events.inlineupdate.SmartHomeInlineUpdateOperation;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.session.data.SessionInformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListStateInlineUpdate implements SmartHomeInlineUpdateOperation {
    private static final SHLogger logger = new SHLogger("SMARTHOMECAPABILITIES: ",
            ListStateInlineUpdate.class.getSimpleName());

    @Override
    public JSONObject formPayload(final Context context, final SessionInformation sessionInformation) throws JSONException {
        // The entity array is always empty here. The session id is the only value read from
        // sessionInformation, and context is not used.
        JSONObject payload = EventHandlerUtils.formFetchStatePayload(sessionInformation.getSessionId(),
                new JSONArray());
        return payload;
    }

    @Override
    public void sendPayload(final Context context, final String payload) {
        // Sends whatever string it is given; the manager passes the toString of formPayload's
        // result.
        EventHandlerUtils.sendLocalEventBroadcast(context, payload);
    }
}
