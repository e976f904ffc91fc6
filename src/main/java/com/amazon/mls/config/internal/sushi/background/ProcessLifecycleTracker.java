package com.amazon.mls.config.internal.sushi.background;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton class to be used in Sushi that tracks the application lifecycle events.
 * This class can execute custom tasks when the app becomes foreground or background.
 */
public final class ProcessLifecycleTracker {
    /**
     * A simple interface will be used in SDKs to execute their code whenever our main activity
     * comes to front or back.
     */
    public interface LifecycleListener {
        void onForeground();
        void onBackground();
    }

    private static ProcessLifecycleTracker sInstance;
    /**
     * Number of activities currently resumed; zero means no activity is in front.
     */
    private int resumedCounter = 0;
    /**
     * Starts true so the first resume is reported as going to the foreground.
     */
    private boolean backgroundMessageSent = true;
    private final CopyOnWriteArrayList<LifecycleListener> lifecycleListeners;
    private final Handler mainThreadLooperHandler;
    private final Runnable taskRealGoingToBackgroundDetected;

    public static synchronized void init(final Application app) {
        if (sInstance == null) {
            sInstance = new ProcessLifecycleTracker(app);
        }
    }

    /**
     * Adds a listener that is told each time the app comes to the foreground or goes to the
     * background. The tracker must have been started with init.
     */
    public static synchronized void registerListener(final LifecycleListener listener) {
        sInstance.lifecycleListeners.add(listener);
    }

    private ProcessLifecycleTracker(Application application) {
        lifecycleListeners = new CopyOnWriteArrayList<>();
        mainThreadLooperHandler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallback() {

            @Override
            public void onActivityResumed(final Activity activity) {
                activityResumed();
            }

            @Override
            public void onActivityPaused(final Activity activity) {
                activityPaused();
            }
        });
        taskRealGoingToBackgroundDetected = new Runnable() {
            @Override
            public void run() {
                dispatchPauseIfNeeded();
            }
        };

    }

    private void notifyListener(final LifecycleListener listener, final boolean foreground) {
        if (foreground) {
            listener.onForeground();
        } else {
            listener.onBackground();
        }
    }

    private void activityResumed() {
        this.resumedCounter++;
        // Only the change from no resumed activity to one matters; more resumes add nothing.
        if (this.resumedCounter == 1) {
            // If background was never announced, a delayed background task may still be pending
            // and is cancelled instead of sending a foreground event.
            if (backgroundMessageSent) {
                handleNotification(true);
                backgroundMessageSent = false;
            } else {
                mainThreadLooperHandler.removeCallbacks(taskRealGoingToBackgroundDetected);
            }
        }
    }

    private void activityPaused() {
        this.resumedCounter--;

        if (this.resumedCounter == 0) {
            // Post a delayed task rather than notifying listeners immediately. If another
            // activity resumes in the meantime, the task is cancelled and the app isn't
            // treated as going to background.
            mainThreadLooperHandler.postDelayed(taskRealGoingToBackgroundDetected, 700L);
        }
    }

    private void dispatchPauseIfNeeded() {
        // Checked again because an activity may have resumed after the task was posted.
        if (this.resumedCounter == 0) {
            backgroundMessageSent = true;
            handleNotification(false);
        }
    }

    private void handleNotification(final boolean foreground) {
        // Listeners live in a copy-on-write list, so adding or removing them during dispatch does
        // not disturb this loop.
        for (final LifecycleListener lifecycleListener : lifecycleListeners) {
            notifyListener(lifecycleListener, foreground);
        }
    }
}
