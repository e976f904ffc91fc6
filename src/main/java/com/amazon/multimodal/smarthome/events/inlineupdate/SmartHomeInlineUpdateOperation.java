package com.amazon.multimodal.smarthome.events.inlineupdate;

import android.content.Context;

import com.amazon.multimodal.smarthome.session.data.SessionInformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interface for generating inline update payload and publishing the payload
 */
public interface SmartHomeInlineUpdateOperation {
  /**
   * Generates the payload for the inline update event for relevant update operation.
   * @return JSONObject
   */
  public JSONObject formPayload(final Context context, final SessionInformation sessionInformation) throws JSONException;

  /**
   * Sends the given payload in an event broadcast.
   */
  public void sendPayload(final Context context, final String payload);
}
