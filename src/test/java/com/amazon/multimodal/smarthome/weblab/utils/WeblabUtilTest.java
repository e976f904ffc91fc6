package com.amazon.multimodal.smarthome.weblab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.identity.auth.device.api.SignInStandIn;
import com.amazon.multimodal.smarthome.weblab.WeblabManager;
import com.amazon.multimodal.smarthome.weblab.WeblabTreatment;
import com.amazon.multimodal.smarthome.weblab.constants.MultimodalSmartHomeWeblabs;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.WeblabServer;

@RunWith(RobolectricTestRunner.class)
public class WeblabUtilTest {
    private Application app;
    private WeblabServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SignInStandIn.register(app, "amzn1.account.A1", "ATVPDKIKX0DER");
        server = new WeblabServer();
        System.setProperty("weblab.endpoint.prod", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Drops the app-wide experiment client, made by another test in this sandbox or by this one. */
    @Before
    @After
    public void resetExperimentClient() throws Exception {
        staticField(WeblabManager.class, "INSTANCE").set(null, null);
        staticField(WeblabManager.class, "weblabInitialized").set(null, false);
        ((Map<?, ?>) staticField(MobileWeblabClientFactory.class, "sClients").get(null)).clear();
    }

    @Test
    public void initRegistersTheWeblabsAndRunsTheCallbackEachTime() {
        server.allot(MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_OVEN_SUPPORT, "T2");
        server.allot(MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_SHOW_DASHBOARD_HINT, "C");
        AtomicInteger callbacks = new AtomicInteger();

        assertTrue(WeblabUtil.init(app, callbacks::incrementAndGet, true));
        assertTrue(WeblabUtil.init(app, callbacks::incrementAndGet, true));

        assertEquals(2, callbacks.get());
        assertEquals(WeblabTreatment.T2,
                WeblabUtil.GET_WEBLAB_TREATMENT(app, MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_OVEN_SUPPORT));
        assertFalse(WeblabUtil.IS_WEBLAB_ENABLED(app, MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_SHOW_DASHBOARD_HINT));
        assertTrue(server.takeReceived().get(0).contains("amzn1.account.A1"));
    }

    @Test
    public void missingContextOrNameGivesControl() {
        assertEquals(WeblabTreatment.C,
                WeblabUtil.GET_WEBLAB_TREATMENT(null, MultimodalSmartHomeWeblabs.MULTIMODAL_SMARTHOME_OVEN_SUPPORT));
        assertEquals(WeblabTreatment.C, WeblabUtil.GET_WEBLAB_TREATMENT(app, ""));
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
