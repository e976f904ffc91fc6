/*
 * Tests TimeoutManagerClient against a timeout service that PlatformArea installs, with a plain
 * activity as the client's owner and a 60-second policy. records() drains the service's log with
 * the set times removed, so each expectation lists only the calls since the previous drain. The
 * tests cover registering and setting the timeout, how repeated resets are filtered, stopping and
 * clearing, the service calling back to reset, launch or dismiss, and unbinding when the client is
 * destroyed before it connects.
 */
package com.amazon.alexa.timeoutclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.alexa.timeoutclient.utils.TimeoutResetReason;
import com.amazon.alexa.timeoutmanager.TimeoutServiceStandIn;
import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.harness.PlatformArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeoutManagerClientTest {
    private Application app;
    private TimeoutServiceStandIn service;
    private Activity activity;
    private TimeoutManagerClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = PlatformArea.installTimeout(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Creating the client starts its service connection; idle() lets it connect, register and
        // set the first timeout.
        client = new TimeoutManagerClient(activity, new TimeoutPolicy(60, false));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's records, with the set times cut off. */
    private List<String> records() {
        List<String> records = new ArrayList<>();
        for (String record : service.takeRecords()) {
            // Removes each " at <digits>" part, so the records do not depend on the clock.
            records.add(record.replaceAll(" at \\d+", ""));
        }
        return records;
    }

    /**
     * Counts the client's touch broadcasts, those marked with the from_timeout_client extra, among
     * all broadcasts the application sent.
     */
    private int touchBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("amazon.intent.action.TOUCH_EVENT".equals(intent.getAction())
                    && intent.getBooleanExtra("from_timeout_client", false)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void registersSetsResetsStopsAndClearsTheTimeout() {
        assertEquals(List.of("register TimeoutPolicy[60s flags=0]", "setTimeout TimeoutPolicy[60s flags=0]"), records());

        // Two touch resets with no time passing produce one setTimeout and one touch broadcast;
        // the second reset is dropped.
        client.reset(TimeoutResetReason.TOUCH_INTERACTION);
        client.reset(TimeoutResetReason.TOUCH_INTERACTION);
        assertEquals(List.of("setTimeout TimeoutPolicy[60s flags=0]"), records());
        assertEquals(1, touchBroadcasts());
        // After one second of clock time, a touch reset and a general reset each produce a record,
        // two in all.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        client.reset(TimeoutResetReason.TOUCH_INTERACTION);
        client.reset(TimeoutResetReason.GENERAL);
        assertEquals(2, records().size());

        // stopTimeout sends the given 30-second policy with flags 1, clearTimeout then sends the
        // same policy with flags 0, and onDestroy logs "destroyed".
        client.stopTimeout(new TimeoutPolicy(30, true));
        client.clearTimeout();
        client.onDestroy();
        assertEquals(List.of("setTimeout TimeoutPolicy[30s flags=1]", "setTimeout TimeoutPolicy[30s flags=0]",
                "destroyed"), records());
    }

    @Test
    public void theServiceDismissesLaunchesAndResetsItsClient() throws Exception {
        // Drains the setup records, so the next check starts empty.
        records();
        client.stopTimeout(new TimeoutPolicy(60, false));
        // The stopTimeout call and the reset requested by the service together leave a single
        // setTimeout record.
        service.callClients("resetTimeout");
        assertEquals(List.of("setTimeout TimeoutPolicy[60s flags=0]"), records());
        // After a client reset, another reset requested by the service leaves two records.
        client.reset(TimeoutResetReason.GENERAL);
        service.callClients("resetTimeout");
        assertEquals(2, records().size());

        // launch makes the client restart its own activity class with REORDER_TO_FRONT and then
        // report back to the service.
        service.callClients("launch");
        Intent front = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals(List.of("brought to front"), records());

        assertFalse(activity.isFinishing());
        // dismiss finishes the owning activity.
        service.callClients("dismiss");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyBeforeTheServiceConnectsUnbinds() {
        // A client destroyed right after construction, before idle() lets the connection finish,
        // must still unbind; the client object is itself the ServiceConnection that was bound.
        TimeoutManagerClient early = new TimeoutManagerClient(activity, new TimeoutPolicy(60, false));
        early.onDestroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(early));
    }
}
