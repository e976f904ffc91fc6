/*
 * Receives broadcast intents that carry speech directives and acts on the directive name. A start
 * directive opens SmartHomeDiscoveryActivity. A summary directive opens it again and passes along
 * the raw payload. An error directive only publishes a failure count metric. Both launches tell
 * the same activity what to show through an "action" extra that matches the directive name.
 */
package com.amazon.multimodal.smarthome.presenters.discovery;

import amazon.speech.simclient.directive.Directive;
import amazon.speech.simclient.directive.DirectiveIntent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDiscoveryActivity;

public class DiscoveryBroadcastReceiver extends BroadcastReceiver {

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", DiscoveryBroadcastReceiver.class.getName());

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any exception, from reading the directive or from starting an activity, is caught and
        // logged, so onReceive never throws back to the system.
        try {
            Directive directive = DirectiveIntent.fromIntent(intent);
            String directiveName = directive.getName();
            String directivePayload = directive.getPayload();

            // A switch on a String throws NullPointerException for a null name, and the catch
            // below handles that like any other failure.
            switch (directiveName) {
                case "DiscoveringDevices":
                    logger.logi("onReceive", "Discovery Start Directive received");
                    startDiscoveringDevicesActivity(context);
                    break;

                case "DiscoveredDevicesSummary":
                    logger.logi("onReceive", "Discovery Summary Directive received");
                    startDeviceSummaryActivity(context, directivePayload);
                    break;

                case "DiscoveryError":
                    logger.logi("onReceive", "Discovery Failed Directive received");
                    // The error case opens no screen; it only counts the failure.
                    MetricsUtils.publishCountMetric(context,
                            "com.amazon.gloria.smarthome",
                            "MultiModalSmartHome",
                            "DiscoveryAction",
                            "DiscoveryFailed");
                    break;

                default:
                    // Unknown names are logged and otherwise ignored.
                    logger.logwtf("onReceive", "Unsupported directive name received in intent. Directive Name: " + directiveName);
            }
        } catch (Exception e) {
            logger.logwtf("onReceive", "Failed to process received discovery intent. Exception: " + e);
        }
    }

    /**
     * Starts discovering devices activity given the intent context.
     *
     * @param context intent context.
     */
    private void startDiscoveringDevicesActivity(final Context context) {
        Intent discoveryIntent = new Intent(context, SmartHomeDiscoveryActivity.class);
        // A receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        discoveryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        discoveryIntent.putExtra("action", "DiscoveringDevices");
        context.startActivity(discoveryIntent);
    }

    /**
     * Starts device summary activity given the intent context and the directive payload.
     *
     * @param context          intent context.
     * @param directivePayload directive's payload.
     */
    private void startDeviceSummaryActivity(final Context context, final String directivePayload) {
        Intent discoverySummaryIntent = new Intent(context, SmartHomeDiscoveryActivity.class);
        // CLEAR_TOP closes any activities that sit above an existing SmartHomeDiscoveryActivity in
        // its task, so the summary does not stack on top of them.
        discoverySummaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        discoverySummaryIntent.putExtra("action", "DiscoveredDevicesSummary");
        // The payload string is forwarded exactly as received, unparsed.
        discoverySummaryIntent.putExtra("payload", directivePayload);
        context.startActivity(discoverySummaryIntent);
    }
}
