package com.amazon.multimodal.smarthome.harness;

import static org.robolectric.Shadows.shadowOf;

import amazon.speech.simclient.directive.Directive;
import amazon.speech.simclient.directive.DirectiveIntent;
import amazon.speech.simclient.directive.IDirectiveHolder;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The start: runs the program in its host, Robolectric. Each step named on the command line is
 * delivered the way Android would deliver it, the main looper is run, and what the app did is printed.
 *
 * <pre>
 * broadcast ACTION [key=value ...]      a broadcast, to the receivers the manifest declares
 * activity CLASS [ACTION] [key=value ...] an activity started with that intent; a PNG of its window under target/
 * service CLASS [ACTION] [key=value ...]  a service started with that intent
 * job CLASS [key=value ...]             a job service's job run with those extras (whole numbers as longs)
 * directive ACTION NAMESPACE NAME PAYLOAD a broadcast carrying a speech directive, as the speech service sends it
 * timeout CALL                          the timeout service calls its clients: launch, resetTimeout, stopTimeout or dismiss
 * </pre>
 * Steps are separated by a lone {@code ;}; a value may be put in single quotes. Extras are strings,
 * but a value written {@code (boolean)true} or {@code (boolean)false} is a boolean.
 */
public final class Start {
    /**
     * Each area of the program adds its part of the host here: a class with static
     * {@code setUp(Application)} (stand-ins up, services bound) and {@code report(Application)}
     * (what the area's stand-ins received, its state), called before the steps and after each.
     */
    static final String[] AREAS = {
        "com.amazon.multimodal.smarthome.harness.SessionArea",
        "com.amazon.multimodal.smarthome.harness.ScreensArea",
        "com.amazon.multimodal.smarthome.harness.PlatformArea",
        "com.amazon.multimodal.smarthome.harness.MetricsArea",
        "com.amazon.multimodal.smarthome.harness.DataArea",
        "com.amazon.multimodal.smarthome.harness.GloriaArea",
        "com.amazon.multimodal.smarthome.harness.HyphenArea",
        "com.amazon.multimodal.smarthome.harness.FluidArea",
        "com.amazon.multimodal.smarthome.harness.RenderArea",
    };

    /** The activities the app has running, oldest first. */
    private static final List<ActivityController<? extends Activity>> ACTIVITIES = new ArrayList<>();
    /** The services the app has running, by class. */
    private static final Map<Class<?>, ServiceController<? extends android.app.Service>> SERVICES = new HashMap<>();
    private static int sStartId;

    public static void main(String[] args) {
        // the sandbox loads this class anew: the steps reach it as a property
        System.setProperty("harness.steps", String.join(" ", args));
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            each(app, "setUp");
            for (String step : System.getProperty("harness.steps").split("\\s;\\s")) {
                if (step.isBlank()) {
                    continue;
                }
                System.out.println("> " + step.trim());
                deliver(app, tokens(step));
                settle();
                report(app);
                each(app, "report");
            }
        }
    }

    static void each(Application app, String method) throws Exception {
        for (String area : AREAS) {
            Class.forName(area).getMethod(method, Application.class).invoke(null, app);
        }
    }

    static void deliver(Application app, List<String> words) throws Exception {
        String kind = words.get(0);
        if ("directive".equals(kind)) {
            app.sendBroadcast(directiveIntent(words.get(1), words.get(2), words.get(3), words.get(4)));
            return;
        }
        Intent intent = new Intent();
        int extras = 2;
        if ("broadcast".equals(kind)) {
            intent.setAction(words.get(1));
        } else {
            intent.setComponent(new ComponentName(app, words.get(1)));
            if (words.size() > 2 && !words.get(2).contains("=")) {
                intent.setAction(words.get(2));
                extras = 3;
            }
        }
        for (String word : words.subList(extras, words.size())) {
            int eq = word.indexOf('=');
            String value = word.substring(eq + 1);
            if (value.matches("\\(boolean\\)(true|false)")) {
                intent.putExtra(word.substring(0, eq), Boolean.parseBoolean(value.substring(9)));
            } else {
                intent.putExtra(word.substring(0, eq), value);
            }
        }
        switch (kind) {
            case "broadcast":
                app.sendBroadcast(intent);
                break;
            case "activity":
                launch(Class.forName(words.get(1)).asSubclass(Activity.class), intent);
                break;
            case "job":
                Class<? extends JobService> job = Class.forName(words.get(1)).asSubclass(JobService.class);
                PersistableBundle jobExtras = new PersistableBundle();
                for (String word : words.subList(2, words.size())) {
                    String key = word.substring(0, word.indexOf('='));
                    String value = word.substring(word.indexOf('=') + 1);
                    if (value.matches("-?\\d+")) {
                        jobExtras.putLong(key, Long.parseLong(value));
                    } else {
                        jobExtras.putString(key, value);
                    }
                }
                System.out.println("  job run to its end: " + runJob(Robolectric.buildService(job).create().get(), 1, jobExtras));
                break;
            case "service":
                startService(Class.forName(words.get(1)).asSubclass(android.app.Service.class), intent);
                break;
            case "timeout":
                PlatformArea.timeoutService().callClients(words.get(1));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + kind);
        }
    }

    /**
     * A directive broadcast as the speech service sends it: the directive in its extra, and a
     * holder binder that hands it out.
     */
    public static Intent directiveIntent(String action, String namespace, String name, String payload) {
        final Directive directive = new Directive(UUID.randomUUID().toString(), null, namespace, name, null, payload);
        Bundle holder = new Bundle();
        holder.putBinder("directiveHolder", new IDirectiveHolder.Stub() {
            @Override
            public Directive getDirective() {
                return directive;
            }
        });
        return new Intent(action).putExtra(DirectiveIntent.EXTRA_DIRECTIVE, directive).putExtras(holder);
    }

    /**
     * Runs a job the way the job scheduler would, and waits up to 20 s for a job that goes on in
     * the background to finish.
     *
     * @return whether the job was run to its end
     */
    public static boolean runJob(JobService service, int jobId, PersistableBundle extras) throws InterruptedException {
        JobParameters parameters = new JobParameters(null, null, jobId, extras, null, null, 0,
                false, false, false, null, null, null);
        if (!service.onStartJob(parameters)) {
            return false;
        }
        for (int waited = 0; !shadowOf(service).getIsJobFinished() && waited < 200; waited++) {
            Thread.sleep(100);
        }
        return shadowOf(service).getIsJobFinished();
    }

    /**
     * Prints what the app sent and started; the activities and services of its own that it
     * started are run in turn, as Android would run them, until it starts no more.
     */
    static void report(Application app) throws Exception {
        ShadowApplication shadow = shadowOf(app);
        for (boolean ran = true; ran; ) {
            ran = false;
            for (Intent sent : shadow.getBroadcastIntents()) {
                System.out.println("  broadcast sent: " + sent.getAction() + " " + sent.getExtras());
            }
            shadow.clearBroadcastIntents();
            for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
                System.out.println("  activity started: " + started.getComponent() + " " + started.getAction());
                ran |= runOwn(app, started, true);
            }
            for (Intent started; (started = shadow.getNextStartedService()) != null; ) {
                System.out.println("  service started: " + started.getComponent() + " " + started.getAction());
                ran |= runOwn(app, started, false);
            }
            if (ran) {
                settle();
            }
        }
        for (Iterator<ActivityController<? extends Activity>> it = ACTIVITIES.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                System.out.println("  activity finished: " + controller.get().getClass().getName());
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /**
     * Runs every looper, so work handed to a service's own thread is done too, for 1.5 s: the
     * app's network calls answer on threads of their own and post back, and the app's clock moves
     * on with them, so work it posted with a delay comes due.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Runs an activity or service of the app's own that it started; others are left alone. */
    static boolean runOwn(Application app, Intent intent, boolean activity) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null && activity) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            component = resolved == null ? null
                    : new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            return false;
        }
        Class<?> type = Class.forName(component.getClassName());
        if (activity) {
            launch(type.asSubclass(Activity.class), intent);
        } else {
            startService(type.asSubclass(android.app.Service.class), intent);
        }
        return true;
    }

    /**
     * Starts the activity; with {@link Intent#FLAG_ACTIVITY_REORDER_TO_FRONT} a running instance
     * of it is brought to front instead, and handed the intent. A singleTop activity (its launch
     * mode, or {@link Intent#FLAG_ACTIVITY_SINGLE_TOP}) that is already on top is handed the intent.
     */
    static void launch(Class<? extends Activity> type, Intent intent) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> running : ACTIVITIES) {
                if (running.get().getClass() == type) {
                    System.out.println("  activity brought to front: " + type.getName());
                    toFront(running, intent);
                    return;
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode
                        == ActivityInfo.LAUNCH_SINGLE_TOP;
        ActivityController<? extends Activity> top = ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
        if (singleTop && top != null && top.get().getClass() == type && !top.get().isFinishing()) {
            System.out.println("  activity on top handed the intent (single top): " + type.getName());
            toFront(top, intent);
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ACTIVITIES.add(controller);
        settle();
        screenshot(controller.get());
    }

    /** Hands a running activity the intent, and moves it to the top. */
    private static void toFront(ActivityController<? extends Activity> running, Intent intent) throws Exception {
        running.newIntent(intent);
        ACTIVITIES.remove(running);
        ACTIVITIES.add(running);
        settle();
        screenshot(running.get());
    }

    /** A started service keeps running and gets each later start, until it stops itself. */
    static void startService(Class<? extends android.app.Service> type, Intent intent) {
        ServiceController<? extends android.app.Service> service = SERVICES.get(type);
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            service = Robolectric.buildService(type, intent).create();
            SERVICES.put(type, service);
        }
        service.withIntent(intent).startCommand(0, ++sStartId);
    }

    static void screenshot(Activity activity) throws Exception {
        System.out.println("  activity shown: " + activity.getClass().getName() + " -> "
                + save(activity.getWindow(), activity.getClass().getSimpleName()));
    }

    /** Saves what the window shows as target/NAME.png, and gives its path. */
    static String save(Window window, String name) throws Exception {
        View root = window.getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0) {
            // the device's background art stands behind a window that shows the wallpaper
            bitmap.eraseColor(Color.DKGRAY);
        }
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsolutePath();
    }

    static List<String> tokens(String step) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : step.trim().toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(word.toString());
        }
        return words;
    }
}
