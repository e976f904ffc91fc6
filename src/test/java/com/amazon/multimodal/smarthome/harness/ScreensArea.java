package com.amazon.multimodal.smarthome.harness;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.webkit.CookieManager;

import com.amazon.identity.auth.device.api.SignInStandIn;
import com.amazon.multimodal.smarthome.commons.utils.CommonUtils;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import smarthomecloud.SmartHomeCloud;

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

    /**
     * For the screens' tests: a fresh app (its singletons dropped, as in a new process) with the
     * sign-in, speech and cloud stand-ins up; the cloud is seeded from the tests' seed.
     */
    public static SmartHomeCloud freshApp(Application app, boolean registered) throws Exception {
        return freshApp(app, registered, seed());
    }

    /** The tests' seed of the cloud stand-in. */
    public static String seed() throws Exception {
        try (InputStream in = ScreensArea.class.getResourceAsStream("/smarthomecloud/seed.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A fresh app, as above, with the cloud stand-in seeded from this seed. */
    public static SmartHomeCloud freshApp(Application app, boolean registered, String seed) throws Exception {
        quiet();
        dropSingletons();
        CookieManager.getInstance().removeAllCookies(null);
        if (registered) {
            SignInStandIn.register(app, PlatformArea.ACCOUNT, PlatformArea.US_PFM, "session-id=" + PlatformArea.ACCOUNT);
        } else {
            SignInStandIn.unregister(app);
        }
        return DataArea.startCloud(seed);
    }

    /**
     * Runs the app's loopers until the condition holds, for up to 25 s (the app's network calls
     * answer on their own threads), then a little longer for what follows from it.
     *
     * @return whether the condition held
     */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 25_000;
        boolean held;
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            idle();
        }
        for (int i = 0; i < 5; i++) {
            idle();
        }
        return held;
    }

    /** Runs the app's loopers for 1.5 s: what a broadcast or a start hands on. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 75; i++) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            org.robolectric.Shadows.shadowOf(looper).idle();
        }
        Thread.sleep(20);
    }

    /**
     * After a screens' test: the work it set going finished, the cloud stand-in down, and no
     * singleton of the app left to later tests.
     */
    public static void done(SmartHomeCloud cloud) throws Exception {
        quiet();
        cloud.stop();
        dropSingletons();
    }

    /**
     * Runs the app's loopers until the work the app set going on other threads has ended: its pool
     * (CommonUtils.runOnBGThread, which also runs its network calls) idle, the main looper idle and
     * no other thread in the app's code, 5 times in a row; for up to 25 s. Work left running
     * would call getInstance after the singletons are dropped, or post to the main looper that
     * the next test runs, and so act in that test.
     */
    private static void quiet() throws Exception {
        Field field = CommonUtils.class.getDeclaredField("threadPoolExecutor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        long end = System.currentTimeMillis() + 25_000;
        for (int still = 0; still < 5 && System.currentTimeMillis() < end; ) {
            idle();
            boolean quietNow = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).isIdle() && !inAppCode();
            still = quietNow ? still + 1 : 0;
        }
    }

    /** Whether a thread other than this one is running the app's code. */
    private static boolean inAppCode() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.amazon.") || frame.getClassName().startsWith("amazon.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void dropSingletons() throws Exception {
        String[] singletons = {
            "com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController#mInstance",
            "com.amazon.multimodal.smarthome.capabilities.endpointmanager.EndpointManager#sInstance",
            "com.amazon.multimodal.smarthome.events.SmartHomeEventHandlerManager#mInstance",
            "com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager#mInstance",
            "com.amazon.multimodal.smarthome.gloria.directive.cache.DirectiveCacheManager#sInstance",
            "com.amazon.multimodal.smarthome.presenters.cache.DeviceCacheChangeListener#sInstance",
            "com.amazon.multimodal.smarthome.presenters.capabilities.manager.FetchEntityStatesManager#mInstance",
            "com.amazon.multimodal.smarthome.presenters.dashboard.SIPDashboardPresenter#mInstance",
            "com.amazon.multimodal.smarthome.presenters.provider.PresenterOperationsProvider#mInstance",
            "com.amazon.multimodal.smarthome.presenters.provider.SmartHomePresenterOperationsProvider#mInstance",
            "com.amazon.multimodal.smarthome.session.manager.SmartHomeSessionManager#mINSTANCE",
            "com.amazon.multimodal.smarthome.weblab.WeblabManager#INSTANCE",
        };
        for (String singleton : singletons) {
            String[] parts = singleton.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field initialized = Class.forName("com.amazon.multimodal.smarthome.weblab.WeblabManager")
                .getDeclaredField("weblabInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // and the experiment client the dropped manager registered
        Field clients = Class.forName("com.amazon.weblab.mobile.MobileWeblabClientFactory").getDeclaredField("sClients");
        clients.setAccessible(true);
        ((Map<?, ?>) clients.get(null)).clear();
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
