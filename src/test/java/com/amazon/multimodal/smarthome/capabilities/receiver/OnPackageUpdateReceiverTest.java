/*
 * Seeds the entity cache preferences with one entry, broadcasts ACTION_MY_PACKAGE_REPLACED to the
 * application, drains the main looper so the receiver declared in the manifest runs, and asserts
 * that no cache entry remains.
 */
package com.amazon.multimodal.smarthome.capabilities.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's receiver clears the entity cache when the app is replaced. */
@RunWith(RobolectricTestRunner.class)
public class OnPackageUpdateReceiverTest {
    private Application app;
    private SharedPreferences cache;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cache = app.getSharedPreferences("SmartHomeEntityCache", Context.MODE_PRIVATE);
        // A non-empty cache is needed here, or the empty check below would pass even if nothing
        // were cleared.
        cache.edit().putString("e-lamp", "<dvc id=\"e-lamp\" nm=\"Lamp\"/>").commit();
    }

    @Test
    public void packageReplacedClearsTheCache() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Robolectric delivers the broadcast on the main looper, so without idling it the receiver
        // would not have run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cache.getAll().isEmpty());
    }
}
