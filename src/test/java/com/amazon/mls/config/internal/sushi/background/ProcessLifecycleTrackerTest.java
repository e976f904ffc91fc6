/*
 * Checks that ProcessLifecycleTracker, once initialised with the application, tells a registered
 * listener when an activity comes to the front and when it is paused. The listener appends a word
 * to a list, and the test expects exactly foreground followed by background.
 */
package com.amazon.mls.config.internal.sushi.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessLifecycleTrackerTest {

    @Test
    public void listenersHearTheAppComeToTheFrontAndGoBack() {
        final List<String> heard = new ArrayList<>();
        ProcessLifecycleTracker.init(RuntimeEnvironment.getApplication());
        ProcessLifecycleTracker.registerListener(new ProcessLifecycleTracker.LifecycleListener() {
            @Override
            public void onForeground() {
                heard.add("foreground");
            }

            @Override
            public void onBackground() {
                heard.add("background");
            }
        });

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause();
        // Advances the main looper's clock by one second, so callbacks posted with a delay after
        // the pause have run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("foreground", "background"), heard);
    }
}
