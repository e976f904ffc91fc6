/*
 * Draws forty random hints for a single camera entity and checks two things. Every hint must be
 * one of three fixed strings, each starting with the mic symbol and the wake word. More than one
 * distinct hint must appear, so the hint is not always taken from the same source.
 */
package com.amazon.multimodal.smarthome.gloria.directive.hints;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.weblab.utils.WeblabUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeHintUtilsTest {

    @Test
    public void randomHintIsOneOfTheProvidersHintsWithTheMicSymbolAndWakeWord() {
        Application app = RuntimeEnvironment.getApplication();
        // WeblabUtil is set up with the Robolectric application before any hint is drawn.
        WeblabUtil.init(app, null, false);
        SmartHomeDevice camera = new SmartHomeDevice();
        camera.setEntityId("e-camera");
        // This name reappears verbatim in the third expected hint, "show Front Door".
        camera.setName("Front Door");
        camera.setApplianceTypes(new ArrayList<>(Arrays.asList("CAMERA")));
        camera.addDeviceCapability("Alexa.CameraStreamController");
        List<BaseSmartHomeEntity> entities = Collections.<BaseSmartHomeEntity>singletonList(camera);

        Set<String> hints = new HashSet<>();
        // Forty draws collapse into a set of distinct strings, so repeats cost nothing and the
        // size counts the variety.
        for (int i = 0; i < 40; i++) {
            hints.add(SmartHomeHintUtils.getInstance().getRandomHint(app, entities));
        }

        Set<String> expected = new HashSet<>(Arrays.asList(
                "◉ Try \"Alexa, what can I say?\"",
                "◉ Try \"Alexa, show my smart home\"",
                "◉ Try \"Alexa, show Front Door\""));
        // containsAll runs in this direction, so each drawn hint must be expected, but not all
        // three need to appear.
        assertTrue(hints.toString(), expected.containsAll(hints));
        assertTrue("the providers take turns: " + hints, hints.size() > 1);
    }
}
