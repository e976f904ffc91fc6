/*
 * Drives the dashboard presenter against a cloud seeded by ScreensArea. It first fetches the
 * device list and waits until the notifier reports success or an update. It then builds a
 * dashboard event context, asks the presenter to display all devices, and waits for a RenderList
 * route record that names two seeded devices. The cloud is released in the finally block whatever
 * the outcome.
 */
package com.amazon.multimodal.smarthome.presenters.dashboard;

import static org.junit.Assert.assertTrue;

import amazon.speech.simclient.standin.SpeechServiceStandIn;

import android.app.Application;

import com.amazon.multimodal.smarthome.context.SmartHomeEventContext;
import com.amazon.multimodal.smarthome.events.DashboardShown;
import com.amazon.multimodal.smarthome.events.utils.EventHandlerUtils;
import com.amazon.multimodal.smarthome.gloria.directive.SIPNavigationType;
import com.amazon.multimodal.smarthome.gloria.directive.data.SIPTemplateContext;
import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.presenters.contracts.SIPDashboardContract;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smarthomecloud.SmartHomeCloud;

@RunWith(RobolectricTestRunner.class)
public class SIPDashboardPresenterTest {

    @Test
    public void allDevicesListsEveryFetchedDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cloud returned here must reach ScreensArea.done in the finally block, so it is
        // created before the try.
        SmartHomeCloud cloud = ScreensArea.freshApp(app, true, ScreensArea.seed());
        try {
            SpeechServiceStandIn speech = PlatformArea.installSpeech(app);
            WeblabUtil.init(app, null, false);
            SIPDashboardPresenter presenter = SIPDashboardPresenter.getInstance(app);
            // A one-element array lets the anonymous notifier set a flag that the lambda given to
            // until can read, since captured locals must be effectively final.
            boolean[] fetched = new boolean[1];
            // Both onSuccess and onUpdate count as fetched. onFailure leaves the flag false, so
            // the wait below gives false and the assertion fails.
            presenter.fetchListOfDevices(app, new SIPDashboardContract.Notifier() {
                @Override
                public void onSuccess() {
                    fetched[0] = true;
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onUpdate() {
                    fetched[0] = true;
                }
            });
            assertTrue(ScreensArea.until(() -> fetched[0]));

            // The payload carries only the dashboard list token, so the context built from it is
            // that of a dashboard-shown event.
            SmartHomeEventContext context = EventHandlerUtils.createContextFromEventPayload(app,
                    "{\"listToken\":\"" + DashboardShown.LIST_TOKEN + "\"}");
            // Setting the navigation type to by-devices selects the all-devices listing that
            // displayAllDevices is expected to render.
            context.setTemplateData(new SIPTemplateContext(app).withNavigationType(SIPNavigationType.NAVIGATION_TYPE_BY_DEVICES));
            presenter.displayAllDevices(context);
            // A record matches only if it starts with the RenderList route and names both Desk
            // Lamp and Kettle Plug, so both seeded devices must be in the rendered list.
            assertTrue(ScreensArea.until(() -> speech.takeRecords().stream().anyMatch(
                    r -> r.startsWith("route ListRenderer.RenderList") && r.contains("Desk Lamp") && r.contains("Kettle Plug"))));
        } finally {
            ScreensArea.done(cloud);
        }
    }
}
