/*
 * Records how long a dashboard interaction took as a timer metric. The broadcast's "payload" extra
 * must be JSON holding a label, a start time and an end time. Broadcasts with a missing payload,
 * bad JSON, missing keys or invalid times are logged and not recorded.
 */
package com.amazon.multimodal.smarthome.events.uplrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.metrics.TimerMetric;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UPLRecorderBroadcastReceiver extends BroadcastReceiver {

    private SHLogger logger = new SHLogger("MultimodalSmartHomeEventHandler: ",
                                       UPLRecorderBroadcastReceiver.class.getSimpleName());
    private static final String KEY_INTERACTION_LABEL = "interactionLabel";
    private static final String KEY_INTERACTION_TIME = "interactionTime";
    private static final String KEY_INTERACTION_END_TIME = "interactionEndTime";
    private static final String INTENT_PAYLOAD_TAG = "payload";


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which isEmpty treats the same as an empty string.
        String interaction = intent.getStringExtra(INTENT_PAYLOAD_TAG);
        if (StringUtils.isEmpty(interaction)) {
            logger.loge("onReceive", "Payload is missing, not recording UPL");
            return;
        }
        try {
            JSONObject interactionData = new JSONObject(interaction);
            // getString and getLong throw JSONException when a key is absent or of the wrong type,
            // so any missing field ends in the catch below.
            String interactionLabel = interactionData.getString(KEY_INTERACTION_LABEL);
            long interactionTime = interactionData.getLong(KEY_INTERACTION_TIME);
            long interactionEndTime = interactionData.getLong(KEY_INTERACTION_END_TIME);

            // The start must be positive and the end strictly later. For example, 1000 and 1500
            // pass and record 500; 1000 and 1000 are rejected.
            if (interactionTime <= 0 || interactionEndTime <= interactionTime) {
                logger.loge("onReceive", "Invalid time values: interactionTime[" +
                                             interactionTime + "] interactionEndTime[" + interactionEndTime + "]");
                return;
            }
            TimerMetric timerMetric = MetricsUtils.startTimerMetric(context, "MultimodalSmartHome",
                                                                    "SmarthHomeDashboard",
                                                                    interactionLabel);

            // The recorded duration is the payload's end minus start, not the time spent in this
            // method.
            MetricsUtils.addTime(timerMetric, interactionEndTime - interactionTime);
            MetricsUtils.stopTimerMetric(context, timerMetric);

        } catch (JSONException e) {
            logger.loge("onReceive", "Invalid interaction data: " + interaction, e);
        }
    }
}
