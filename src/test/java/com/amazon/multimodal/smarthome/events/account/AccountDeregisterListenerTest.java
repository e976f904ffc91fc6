/*
 * Checks that an account-removed broadcast empties both caches. The first is the entity cache,
 * read through SharedPreferencesCache under "SmartHomeEntityCache". The second is the dashboard
 * directive, whose list token is read through SmartHomeGloriaDirectiveManager. DashboardShown.show
 * fills both first, and the test asserts they are non-empty, so the final wait shows a real
 * clearing.
 */
package com.amazon.multimodal.smarthome.events.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;
import android.content.Intent;

import com.amazon.multimodal.smarthome.capabilities.cache.SharedPreferencesCache;
import com.amazon.multimodal.smarthome.events.DashboardShown;
import com.amazon.multimodal.smarthome.gloria.directive.SmartHomeGloriaDirectiveManager;
import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smarthomecloud.SmartHomeCloud;

/** Account removed: the entity cache and the cached dashboard directive are cleared. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeregisterListenerTest {
    private SmartHomeCloud cloud;

    /**
     * Runs after the test to release the cloud set up by freshApp.
     */
    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
    }

    @Test
    public void accountRemovedClearsTheEntityAndDirectiveCaches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true);
        SpeechServiceStandIn speech = PlatformArea.installSpeech(app);
        DashboardShown.show(speech);
        SharedPreferencesCache entities = new SharedPreferencesCache(app, "SmartHomeEntityCache");
        // The entity cache is opened under the same name the app writes to; this non-empty check
        // shows that the dashboard really stored entities there.
        assertFalse(entities.isEmpty());
        assertFalse(SmartHomeGloriaDirectiveManager.getInstance().getListTokenFromCachedDirective(app).isEmpty());

        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));
        // Both caches must be empty at the same moment, and the wait is asserted to succeed.
        assertTrue(ScreensArea.until(() -> entities.isEmpty()
                && SmartHomeGloriaDirectiveManager.getInstance().getListTokenFromCachedDirective(app).isEmpty()));
    }
}
