package com.amazon.multimodal.smarthome.harness;

import android.app.Application;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import smarthomecloud.SmartHomeCloud;

/**
 * The data layer's part of the start: the smart-home cloud stand-in up on localhost:443, seeded
 * from the JSON file named by -Dcloud.seed (the build gives the tests' seed by default), and the
 * app pointed at it; after each step it prints the requests the cloud received.
 */
public final class DataArea {
    private static SmartHomeCloud sCloud;
    private static int sReported;

    public static void setUp(Application app) throws Exception {
        sCloud = startCloud(new String(Files.readAllBytes(Paths.get(System.getProperty("cloud.seed"))),
                StandardCharsets.UTF_8));
        sReported = 0;
    }

    public static void report(Application app) {
        List<SmartHomeCloud.Received> received = sCloud.received();
        for (SmartHomeCloud.Received request : received.subList(sReported, received.size())) {
            System.out.println("  cloud received: " + request);
        }
        sReported = received.size();
    }

    /**
     * Starts the cloud stand-in with this seed and points the app at it the way a userdebug build
     * allows: the debug.dwcs.* and debug.shfes.* properties name localhost.
     */
    public static SmartHomeCloud startCloud(String seed) throws Exception {
        ShadowBuild.setType("userdebug");
        for (String service : new String[] {"dwcs", "shfes"}) {
            ShadowSystemProperties.override("debug." + service + ".host", "localhost");
            ShadowSystemProperties.override("debug." + service + ".domain", "https://localhost");
        }
        // 443 is one port for the whole machine: wait while another run holds it
        long end = System.currentTimeMillis() + 180_000;
        while (true) {
            try {
                return SmartHomeCloud.start(seed, 443);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
