package com.amazon.multimodal.smarthome.events;

import static org.junit.Assert.assertTrue;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.content.Intent;

import com.amazon.multimodal.smarthome.harness.ScreensArea;

import org.robolectric.Robolectric;

/** For the broadcasts' tests: the dashboard list shown first, as the display asks for it. */
public final class DashboardShown {
    public static final String LIST_TOKEN = "amzn1.as-lt.v1.HomeAutomation#LRID#t|sip_list_template.json";

    private DashboardShown() {
    }

    /** Asks SilentIngressService for the dashboard and waits until the speech service got its list. */
    public static void show(SpeechServiceStandIn speech) throws InterruptedException {
        Robolectric.buildService(SilentIngressService.class, new Intent("com.amazon.gloria.smarthome.SMARTHOME_INTENT")
                .putExtra("payload", "{\"listToken\":\"" + LIST_TOKEN + "\",\"eventType\":\"Request\",\"listItem\":{},"
                        + "\"eventPayload\":{\"operation\":\"GET_ENTITIES\"}}"))
                .create().startCommand(0, 1);
        assertTrue(ScreensArea.until(() -> speech.takeRecords().stream()
                .anyMatch(r -> r.startsWith("route ListRenderer.RenderList"))));
    }
}
