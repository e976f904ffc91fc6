/*
 * Sends the INIT broadcast to a fresh app while a local experiment server allots T2 to the
 * oven-support experiment, and checks that exactly one pending job names
 * MultimodalSmartHomeInitService. It then calls the service's onHandleWork as the job scheduler
 * would, waits until the service stops itself, and checks that the server received a request
 * naming the account and that the stored treatment is T2.
 */
package com.amazon.multimodal.smarthome.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.weblab.WeblabTreatment;
import com.amazon.multimodal.smarthome.weblab.constants.MultimodalSmartHomeWeblabs;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

import smarthomecloud.SmartHomeCloud;
import standin.WeblabServer;

/**
 * The init broadcast: work enqueued for MultimodalSmartHomeInitService, which brings the
 * experiments in from the experiment service and then stops itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimodalSmartHomeInitHandlerTest {
    private WeblabServer weblab;
    private SmartHomeCloud cloud;

    @After
    public void tearDown() throws Exception {
        weblab.stop();
        ScreensArea.done(cloud);
    }

    @Test
    public void initBroadcastRunsTheExperimentsInitThroughTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true);
        weblab = new WeblabServer();
        weblab.allot(MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_OVEN_SUPPORT, "T2");
        // Points the production experiment endpoint at the local server, so the requests the work
        // sends reach it.
        System.setProperty("weblab.endpoint.prod", weblab.url());

        app.sendBroadcast(new Intent("com.amazon.multimodal.smarthome.intent.INIT"));
        // Idling delivers the broadcast; its effect is observed only as the job left pending in
        // JobScheduler.
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(MultimodalSmartHomeInitService.class.getName(), jobs.get(0).getService().getClassName());

        // the job scheduler runs the work on the service
        MultimodalSmartHomeInitService service = Robolectric.buildService(MultimodalSmartHomeInitService.class).create().get();
        // Robolectric does not run the pending job, so onHandleWork is looked up and made
        // accessible to call it from outside its class, with an intent naming the job's component.
        Method work = MultimodalSmartHomeInitService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent().setComponent(jobs.get(0).getService()));
        assertTrue(ScreensArea.until(() -> shadowOf(service).isStoppedBySelf()));
        // get(0) requires that at least one request reached the server; its text must contain
        // PlatformArea.ACCOUNT.
        assertTrue(weblab.takeReceived().get(0).contains(PlatformArea.ACCOUNT));
        // Reading back T2, the treatment the server allotted, shows the work stored what it
        // fetched.
        assertEquals(WeblabTreatment.T2,
                WeblabUtil.GET_WEBLAB_TREATMENT(app, MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_OVEN_SUPPORT));
    }
}
