/*
 * Tests the dashboard launch through SilentIngressService started with an empty intent. A
 * registered account gets the loading activity and then one dashboard list; an unregistered one
 * gets the no-devices screen. up() must run first in every test, because there is no @Before.
 * resumeLoadingActivity() stands in for the user's screen reaching resume. renderedLists() keeps
 * every RenderList route taken from the speech service, so counts add up across calls.
 */
package com.amazon.multimodal.smarthome.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.presenters.devices.NoDevicesFoundActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import smarthomecloud.SmartHomeCloud;

/**
 * The dashboard launch: SilentIngressService started with no payload, the loading activity it
 * starts, and the dashboard directive sent once that activity has resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentIngressServiceTest {
    private Application app;
    private SmartHomeCloud cloud;
    private SpeechServiceStandIn speech;

    private void up(boolean registered) throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, registered);
        speech = PlatformArea.installSpeech(app);
    }

    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
    }

    private final List<String> rendered = new ArrayList<>();

    /**
     * Adds newly taken RenderList routes to rendered and returns the whole list, so size() counts
     * every render in the test so far.
     */
    private List<String> renderedLists() {
        speech.takeRecords().stream().filter(r -> r.startsWith("route ListRenderer.RenderList")).forEach(rendered::add);
        return rendered;
    }

    /** Starts the loading activity the service asked for, and runs what it hands on. */
    private void resumeLoadingActivity() {
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartHomeDashboardActivity.class.getName(), loading.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The main looper is idled so
        // that anything the activity posted runs before the checks.
        Robolectric.buildActivity(SmartHomeDashboardActivity.class, loading).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two starts before resume, then one start after resume. The first two must give exactly one
     * list and one /api/phoenix/ request; the third must show the cached list with no activity
     * started.
     */
    @Test
    public void lazyLaunchShowsLoadingThenTheDashboardOnceAndThenFromCache() throws Exception {
        up(true);
        ServiceController<SilentIngressService> service =
                Robolectric.buildService(SilentIngressService.class, new Intent()).create();
        // two launches before the loading screen resumes: its broadcast builds the dashboard once
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        resumeLoadingActivity();
        assertTrue(ScreensArea.until(() -> !renderedLists().isEmpty()));
        assertEquals(1, renderedLists().size());
        // Exactly one phoenix request shows that the second start did not fetch the dashboard
        // again.
        assertEquals(1, cloud.received().stream().filter(r -> r.path.equals("/api/phoenix/")).count());

        // the next launch shows the cached list at once: no loading screen
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildService(SilentIngressService.class, new Intent()).create().startCommand(0, 3);
        assertTrue(ScreensArea.until(() -> renderedLists().size() > 1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * With an unregistered account the loading screen leads to NoDevicesFoundActivity, and no list
     * is ever routed to the speech service.
     */
    @Test
    public void anUnregisteredAccountGetsTheNoDevicesScreen() throws Exception {
        up(false);
        Robolectric.buildService(SilentIngressService.class, new Intent()).create().startCommand(0, 1);
        resumeLoadingActivity();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NoDevicesFoundActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(renderedLists().isEmpty());
    }
}
