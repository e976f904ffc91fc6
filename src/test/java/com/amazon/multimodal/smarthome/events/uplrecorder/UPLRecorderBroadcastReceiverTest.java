/*
 * Tests the UPL recorder receiver. A RECORD_UPL broadcast with a label and a start and end time
 * becomes one timer, under the dashboard metric, lasting end minus start. record() drains the
 * metrics adapter before the broadcast and idles the main looper after it, so its result holds
 * only what that one broadcast recorded.
 */
package com.amazon.multimodal.smarthome.events.uplrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.client.metrics.thirdparty.GenericMetricsServiceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The UPL recorder: an interaction's start and end become a timer metric of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class UPLRecorderBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> record(String payload) {
        GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
        app.sendBroadcast(new Intent("com.amazon.multimodal.smarthome.intent.RECORD_UPL").putExtra("payload", payload));
        shadowOf(Looper.getMainLooper()).idle();
        return GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
    }

    @Test
    public void recordsTheInteractionsDurationAsATimer() {
        // The timer is 1500 - 1000 = 500 ms, recorded under the label DashboardLaunch as 500.0.
        List<String> recorded = record("{\"interactionLabel\":\"DashboardLaunch\",\"interactionTime\":1000,\"interactionEndTime\":1500}");
        assertEquals(1, recorded.size());
        assertTrue(recorded.get(0), recorded.get(0).contains("MultimodalSmartHome/SmarthHomeDashboard")
                && recorded.get(0).contains("timers={DashboardLaunch=500.0}"));
    }

    /**
     * An end equal to the start gives a zero duration, and a missing interactionEndTime gives no
     * duration; neither may record anything.
     */
    @Test
    public void anEndNotAfterTheStartOrAMissingTimeRecordsNothing() {
        assertTrue(record("{\"interactionLabel\":\"L\",\"interactionTime\":1000,\"interactionEndTime\":1000}").isEmpty());
        assertTrue(record("{\"interactionLabel\":\"L\",\"interactionTime\":1000}").isEmpty());
    }
}
