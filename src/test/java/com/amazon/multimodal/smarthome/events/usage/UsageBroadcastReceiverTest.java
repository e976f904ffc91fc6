/*
 * Tests that a usage broadcast stamps the used device in the entity cache. The broadcast names the
 * device by display name and type, not by id; it is forwarded to SilentIngressService, which the
 * test runs itself. After that the device's last-used time must be set while the other devices
 * stay at 0. DashboardShown.show fills the cache beforehand, so both e-lamp and e-plug are present
 * with a time of 0.
 */
package com.amazon.multimodal.smarthome.events.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazon.multimodal.smarthome.capabilities.cache.SharedPreferencesCache;
import com.amazon.multimodal.smarthome.events.DashboardShown;
import com.amazon.multimodal.smarthome.events.SilentIngressService;
import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smarthomecloud.SmartHomeCloud;

/** Usage: a device used on the display is stamped in the entity cache, which orders the recent list. */
@RunWith(RobolectricTestRunner.class)
public class UsageBroadcastReceiverTest {
    private SmartHomeCloud cloud;

    /**
     * Runs after the test to release the cloud set up by freshApp.
     */
    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
    }

    @Test
    public void usageStampsTheDeviceForTheRecentList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true);
        DashboardShown.show(PlatformArea.installSpeech(app));
        SharedPreferencesCache entities = new SharedPreferencesCache(app, "SmartHomeEntityCache");
        assertEquals(0, entities.get("e-lamp").getLastUsedTime());
        // Cleared so that the next started service read below is the one the usage receiver
        // started.
        shadowOf(app).clearStartedServices();

        // Only the name "Desk Lamp" and type LIGHT identify the device; the receiver must match
        // them to e-lamp in the cache.
        app.sendBroadcast(new Intent("com.amazon.gloria.smarthome.Multimodal_Usage")
                .putExtra("name", "Usage").putExtra("entityName", "Desk Lamp").putExtra("entityType", "LIGHT"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(SilentIngressService.class.getName(), forwarded.getComponent().getClassName());
        Robolectric.buildService(SilentIngressService.class, forwarded).create().startCommand(0, 2);
        assertTrue(ScreensArea.until(() -> entities.get("e-lamp").getLastUsedTime() > 0));
        // e-plug staying at 0 shows that only the device named in the broadcast was stamped.
        assertEquals(0, entities.get("e-plug").getLastUsedTime());
    }
}
