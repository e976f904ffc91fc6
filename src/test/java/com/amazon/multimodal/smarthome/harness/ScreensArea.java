package com.amazon.multimodal.smarthome.harness;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/**
 * The screens' part of the start: after each step, work that the app enqueued for one of its
 * JobIntentServices is run on that service, as the job scheduler would run it.
 */
public final class ScreensArea {
    private ScreensArea() {
    }

    public static void setUp(Application app) {
    }

    public static void report(Application app) throws Exception {
        runEnqueuedWork(app);
    }

    /** Runs, once, each pending job of a JobIntentService with an intent naming that service. */
    public static void runEnqueuedWork(Application app) throws Exception {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Class<?> type = Class.forName(job.getService().getClassName());
            if (!JobIntentService.class.isAssignableFrom(type)) {
                continue;
            }
            scheduler.cancel(job.getId());
            Service service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
            Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(service, new Intent().setComponent(job.getService()));
            System.out.println("  enqueued work run: " + type.getName());
        }
    }
}
