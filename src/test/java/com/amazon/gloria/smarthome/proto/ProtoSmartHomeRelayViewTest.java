/*
 * Checks that a SmartHomeRelayView built from a JSON template sends a usage broadcast once both
 * its bound entity name and type are set. The template maps entityName and entityType to the data
 * keys name and type. Binding with an empty type must send nothing; rebinding with a type must
 * send exactly one broadcast, carrying the directive action, the name Usage, and the entity's name
 * and type.
 */
package com.amazon.gloria.smarthome.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.ViewTemplate;
import com.amazon.gloria.constants.UsageDirectiveConstants;
import com.amazon.gloria.smarthome.widget.SmartHomeRelayView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtoSmartHomeRelayViewTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void boundEntitySendsTheUsageBroadcast() throws Exception {
        ViewTemplate template = new ViewFactory(mApp).template(new JSONObject(
                "{\"type\":\"SmartHomeRelayView\",\"entityName\":\"@{name}\",\"entityType\":\"@{type}\"}"));
        // Created with no listener; the test reads the broadcast from the application's shadow
        // instead.
        View view = template.create(mApp, null);
        assertTrue(view instanceof SmartHomeRelayView);

        // nothing is sent while the type is empty
        template.bind(view, new JSONObject("{\"name\":\"Lamp\",\"type\":\"\"}"), null);
        assertTrue(shadowOf(mApp).getBroadcastIntents().isEmpty());

        template.bind(view, new JSONObject("{\"name\":\"Lamp\",\"type\":\"LIGHT\"}"), null);
        // The application's shadow keeps every broadcast, so a size of one also confirms the
        // earlier empty-type bind sent nothing.
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent usage = sent.get(0);
        assertEquals(UsageDirectiveConstants.DIRECTIVE_ACTION, usage.getAction());
        assertEquals("Usage", usage.getStringExtra(UsageDirectiveConstants.DIRECTIVE_KEY_NAME));
        assertEquals("Lamp", usage.getStringExtra(UsageDirectiveConstants.DIRECTIVE_KEY_ENTITY_NAME));
        assertEquals("LIGHT", usage.getStringExtra(UsageDirectiveConstants.DIRECTIVE_KEY_ENTITY_TYPE));
    }
}
