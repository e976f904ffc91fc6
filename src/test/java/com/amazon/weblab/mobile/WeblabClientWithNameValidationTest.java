package com.amazon.weblab.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabOS;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.WeblabServer;

@RunWith(RobolectricTestRunner.class)
public class WeblabClientWithNameValidationTest {
    private static final String WEBLAB = "SMARTHOME_DEVICE_DASHBOARD_OVEN_SUPPORT_256686";

    private Application app;
    private WeblabServer server;
    private MobileWeblabRuntimeConfiguration config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new WeblabServer();
        System.setProperty("weblab.endpoint.prod", server.url());
        config = new MobileWeblabRuntimeConfiguration(app.getDir("weblab", 0).getAbsolutePath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void treatmentComesFromTheServiceIsTriggeredAndOutlivesTheService() throws Exception {
        server.allot(WEBLAB, "T2");
        IMobileWeblabClient client = client("Update");
        assertTrue(client.updateAsync().get(5, TimeUnit.SECONDS));

        assertEquals("T2", client.getWeblab(WEBLAB).getTreatmentAndRecordTrigger().getTreatment());
        // the trigger is sent on a thread of its own: it may come in with the treatments request
        List<String> received = server.takeReceived();
        assertTrue(received.get(0).contains("\"treatment\":\"T2\""));
        assertTrue(awaitReceived(received, "trigger " + WEBLAB + " T2"));

        server.stop();
        IMobileWeblabClient restarted = client("Update");
        assertFalse(restarted.updateAsync().get(10, TimeUnit.SECONDS));
        assertEquals("T2", restarted.getWeblab(WEBLAB).getTreatmentAndRecordTrigger().getTreatment());
    }

    @Test
    public void unreachableServiceLeavesControl() throws Exception {
        server.stop();
        IMobileWeblabClient client = client("Unreachable");
        assertFalse(client.updateAsync().get(10, TimeUnit.SECONDS));
        assertEquals("C", client.getWeblab(WEBLAB).getTreatmentAndRecordTrigger().getTreatment());
    }

    @Test
    public void autoLockTreatmentStaysOnceAssigned() throws Exception {
        server.allot(WEBLAB, "T1");
        IMobileWeblabClient client = client("Lock");
        assertTrue(client.updateAsync().get(5, TimeUnit.SECONDS));
        server.allot(WEBLAB, "T3");
        assertTrue(client.updateAsync().get(5, TimeUnit.SECONDS));

        assertEquals("T1", client.getWeblab(WEBLAB).getTreatmentAndRecordTrigger().getTreatment());
    }

    /** A new client over the same directory, as after a restart of the app. */
    private IMobileWeblabClient client(String name) {
        MobileWeblabClientAttributes attributes = new MobileWeblabClientAttributes(
                "Test" + name, "SmartHome", "1", MobileWeblabOS.ANDROID, "35");
        IMobileWeblabClient client = new WeblabClientWithNameValidation(attributes,
                new MobileWeblabRuntimeConfiguration(config), "123-1234567-1234567", "ATVPDKIKX0DER",
                "amzn1.account.A", app);
        client.addWeblab(WEBLAB, "T1");
        return client;
    }

    /** Whether the server received the line, waiting up to 5 s; what it received is added to received. */
    private boolean awaitReceived(List<String> received, String line) throws InterruptedException {
        for (int i = 0; i < 50 && !received.contains(line); i++) {
            Thread.sleep(100);
            received.addAll(server.takeReceived());
        }
        return received.contains(line);
    }
}
