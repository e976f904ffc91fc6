/*
 * Checks that AndroidMetricsFactoryImpl passes counters, timers and click-stream data through to
 * GenericMetricsServiceAdapter. The adapter keeps each recorded event as a line of text, and
 * takeRecorded hands those lines back. setUp takes and discards whatever earlier tests left in
 * this shared adapter, so this test counts only its own two events.
 */
package com.amazon.client.metrics.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.client.metrics.common.ClickStreamMetricsEvent;
import com.amazon.client.metrics.common.Priority;
import com.amazon.client.metrics.common.clickstream.UsageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidMetricsFactoryImplTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
    }

    @Test
    public void countersTimersAndClickStreamReachTheMetricsService() {
        MetricsFactory factory = AndroidMetricsFactoryImpl.getInstance(app);
        MetricEvent event = factory.createMetricEvent("SmartHome", "Dashboard");
        event.addCounter("Views", 1);
        // Counters add up: 1 added, then 2 more, gives Views=3.0, printed as a double.
        event.incrementCounter("Views", 2);
        event.startTimer("Load");
        // The shadow clock moves exactly 250 ms between start and stop, so the timer reads 250.0.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        event.stopTimer("Load");
        // Recorded without priority or channel; the line shows NORMAL and ANONYMOUS for this call.
        factory.record(event);

        ClickStreamMetricsEvent click = factory.createClickStreamMetricEvent("SmartHome", "DeviceCard");
        UsageInfo usage = new UsageInfo("DeviceCard", "ChangeAction", "smarthome", "SmartHome");
        usage.setPageAction("TurnOn");
        click.setUsageInfo(usage);
        click.addCounter("TurnOn", 1);
        // The click event is recorded as a MetricEvent with HIGH priority and the NON_ANONYMOUS
        // channel, which lead its line.
        factory.record((MetricEvent) click, Priority.HIGH, Channel.NON_ANONYMOUS);

        List<String> recorded = GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
        assertEquals(2, recorded.size());
        assertEquals("NORMAL ANONYMOUS SmartHome/Dashboard counters={Views=3.0} timers={Load=250.0}",
                recorded.get(0));
        assertTrue(recorded.get(1), recorded.get(1).startsWith(
                "HIGH NON_ANONYMOUS SmartHome/DeviceCard counters={TurnOn=1.0}"));
        // The usage info follows the counters on the line; only its page action is checked.
        assertTrue(recorded.get(1), recorded.get(1).contains("pageAction=TurnOn"));
    }
}
