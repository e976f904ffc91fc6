/*
 * Tests the discovery flow by broadcasting discovery directives built by Start.directiveIntent.
 * Each broadcast is followed by idling the main looper so the receiver runs, and the activity it
 * started is then built with a Robolectric controller. setUp stamps the seeded devices so that the
 * plug is newest, the lamp next and every other device oldest; the summary tests depend on that
 * order. The helpers build on each other: open starts the screen, summary waits for the device
 * list, and editPlug clicks the plug's row in a two-device summary. Checks on the cloud's received
 * requests use seen, a whole-string regex, or last, the final request with a given prefix.
 */
package com.amazon.multimodal.smarthome.presenters.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.metrics.thirdparty.GenericMetricsServiceAdapter;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.harness.Start;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDiscoveryActivity;
import com.amazon.multimodal.smarthome.presenters.discovery.edit.EditDeviceFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.edit.NoDevicesDiscovered;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import smarthomecloud.SmartHomeCloud;

/**
 * Discovery: the speech service's discovery directives reach DiscoveryBroadcastReceiver, which
 * opens SmartHomeDiscoveryActivity; a discovered device opens the editor, whose changes are saved
 * to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFlowTest {
    /**
     * Every directive intent here carries this action; the namespace and directive name passed
     * alongside select which discovery directive it is.
     */
    private static final String ACTION = "amazon.speech.simclient.directive.Alexa.Discovery";

    private Application app;
    private SmartHomeCloud cloud;
    private ActivityController<SmartHomeDiscoveryActivity> controller;
    private SmartHomeDiscoveryActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The seed is parsed as a tree so each device's createdAt can be set: "3000" for e-plug,
        // "2000" for e-lamp and "1000" for the rest. A summary of 2 therefore holds the lamp and
        // the plug, and a summary of 1 only the plug.
        ObjectNode seed = (ObjectNode) new ObjectMapper().readTree(ScreensArea.seed());
        // the plug and the lamp were found last
        seed.get("devices").forEach(device -> ((ObjectNode) device).put("createdAt",
                device.get("entityId").asText().equals("e-plug") ? "3000"
                        : device.get("entityId").asText().equals("e-lamp") ? "2000" : "1000"));
        cloud = ScreensArea.freshApp(app, true, seed.toString());
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failing ones, and releases the cloud made in setUp.
        ScreensArea.done(cloud);
    }

    @Test
    public void discoveringShowsProgress() throws Exception {
        open("DiscoveringDevices", "{}");
        assertTrue(content() instanceof DiscoveryInProgressFragment);
    }

    @Test
    public void summaryListsTheNewestDevices() throws Exception {
        // summary(2) should list the two newest devices, the plug at 3000 and the lamp at 2000.
        // The assertion expects them in the order Desk Lamp, Kettle Plug.
        summary(2);
        assertEquals(List.of("Desk Lamp", "Kettle Plug"), shownNames());
        assertEquals("2 devices found. Select one to edit it.",
                ((TextView) view(R.id.edit_affordance)).getText().toString());
    }

    @Test
    public void summaryOfNoDevicesShowsNone() throws Exception {
        // The DeviceSummaryKey value is itself a JSON string, escaped once for the Java literal
        // and once inside the outer JSON, so the receiver reads {"numberOfDevicesFound":0} as
        // text.
        open("DiscoveredDevicesSummary", "{\"DeviceSummaryKey\":\"{\\\"numberOfDevicesFound\\\":0}\"}");
        assertTrue(ScreensArea.until(() -> content() instanceof NoDevicesDiscovered));
    }

    @Test
    public void errorOpensNoScreenAndCountsTheFailure() throws Exception {
        GenericMetricsServiceAdapter.getInstance(app).takeRecorded();
        app.sendBroadcast(Start.directiveIntent(ACTION, "Alexa.Discovery", "DiscoveryError", "{}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedActivity gives null when nothing was started, so null here means the error
        // directive opened no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(GenericMetricsServiceAdapter.getInstance(app).takeRecorded().toString().contains("DiscoveryFailed"));
    }

    @Test
    public void renameIsSaved() throws Exception {
        // The summary's list is kept so the names fetched again after the rename can be read from
        // it.
        ListView list = editPlug();
        EditText name = (EditText) view(R.id.device_name);
        name.setText("Kettle");
        // Sending IME_ACTION_DONE acts like the keyboard's done key, which is what submits the new
        // name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // seen uses String.matches, which must match the whole request text, so the pattern is
        // wrapped in .* on both sides of the body.
        assertTrue(ScreensArea.until(() -> seen("POST /api/phoenix/alias .*\"friendlyName\":\"Kettle\".*")));
        // the list of the discovered devices, fetched again, shows the new name
        assertTrue(ScreensArea.until(() -> names(list).contains("Kettle")));
    }

    @Test
    public void typeChangeIsSaved() throws Exception {
        editPlug();
        // Opening the type picker and settling lays it out, so custom_type exists to be clicked;
        // the expected request sets the custom type to LIGHT.
        view(R.id.device_type_holder).performClick();
        settle();
        view(R.id.custom_type).performClick();
        assertTrue(ScreensArea.until(() -> seen("PUT /api/phoenix/appliances/type .*\"customApplianceType\":\"LIGHT\".*")));
    }

    @Test
    public void groupMembershipIsSaved() throws Exception {
        editPlug();
        view(R.id.manage_groups).performClick();
        ListView groups = (ListView) view(R.id.listview);
        // Waits until the group adapter holds more than one item, so child 0 exists to be clicked.
        assertTrue(ScreensArea.until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1));
        settle();
        groups.getChildAt(0).performClick(); // Kitchen: the plug leaves it
        // The membership PUT is expected only after the group list is left with the nav icon.
        view(R.id.f_nav_icon).performClick();
        assertTrue(ScreensArea.until(() -> seen("PUT /api/phoenix/group/.*kitchen.*")));
        // last gives the most recent group PUT, or an empty string if there is none. The assertion
        // uses it as its message, so a failure prints the request.
        String saved = last("PUT /api/phoenix/group/");
        assertTrue(saved, saved.contains("oven") && !saved.contains("plug"));
    }

    @Test
    public void leavingTheGroupsBeforeTheyArriveKeepsTheEditor() throws Exception {
        editPlug();
        // Counts the group GETs already made, so the wait below can tell the request made for this
        // visit from earlier ones.
        long asked = cloud.received().stream().filter(r -> r.toString().startsWith("GET /api/phoenix/group/")).count();
        view(R.id.manage_groups).performClick();
        activity.getFragmentManager().executePendingTransactions(); // the groups asked for
        activity.getFragmentManager().popBackStackImmediate(); // back, as Android takes it
        // Waits until the new groups request has gone out after going back, so its answer arrives
        // when the groups screen is already gone.
        assertTrue(ScreensArea.until(() -> cloud.received().stream()
                .filter(r -> r.toString().startsWith("GET /api/phoenix/group/")).count() > asked));
        // Both settles let that late answer be handled and laid out; the editor must still be the
        // current fragment with manage_groups visible.
        ScreensArea.settle();
        settle();
        assertTrue(content() instanceof EditDeviceFragment);
        assertTrue(activity.findViewById(R.id.manage_groups).isShown());
    }

    @Test
    public void groupCreationIsSaved() throws Exception {
        editPlug();
        view(R.id.manage_groups).performClick();
        ListView groups = (ListView) view(R.id.listview);
        assertTrue(ScreensArea.until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1));
        settle();
        view(R.id.create_group_button).performClick();
        settle();
        ((EditText) view(R.id.edit_group_name)).setText("Breakfast");
        settle();
        view(R.id.done_button).performClick();
        // The POST must name Breakfast and mention the plug after the name.
        assertTrue(ScreensArea.until(() -> seen("POST /api/phoenix/group .*\"name\":\"Breakfast\".*plug.*")));
    }

    @Test
    public void summaryReachesTheOpenProgressScreen() throws Exception {
        // The progress screen is open first, so the summary directive has to reach the same
        // activity rather than build a new one.
        open("DiscoveringDevices", "{}");
        app.sendBroadcast(Start.directiveIntent(ACTION, "Alexa.Discovery", "DiscoveredDevicesSummary",
                "{\"DeviceSummaryKey\":\"{\\\"numberOfDevicesFound\\\":1}\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.newIntent(shadowOf(app).getNextStartedActivity()); // singleTop: the same screen
        assertTrue(ScreensArea.until(() -> content() instanceof DiscoveryFragment));
        // With one device found, only the newest, the plug, is listed.
        assertEquals(List.of("Kettle Plug"), shownNames());
    }

    @Test
    public void recreatedScreenShowsTheSummaryAgain() throws Exception {
        summary(1);
        // recreate rebuilds the activity, and the field is reassigned so content() and view() read
        // the new instance.
        activity = controller.recreate().get();
        assertTrue(ScreensArea.until(() -> content() instanceof DiscoveryFragment));
        assertEquals(List.of("Kettle Plug"), shownNames());
    }

    @Test
    public void refusedRenameKeepsTheName() throws Exception {
        ListView list = editPlug();
        EditText name = (EditText) view(R.id.device_name);
        name.setText("Kettle");
        // failNext(500) is set just before the rename so that the refused request is the alias
        // POST.
        cloud.failNext(500);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After the refusal the field must show the old name again.
        assertTrue(ScreensArea.until(() -> name.getText().toString().equals("Kettle Plug")));
        // The list is fetched again and still shows the old name.
        assertTrue(ScreensArea.until(() -> seen("GET /api/phoenix/") && names(list).contains("Kettle Plug")));
    }

    @Test
    public void groupNameInUseIsNotSaved() throws Exception {
        editPlug();
        view(R.id.manage_groups).performClick();
        ListView groups = (ListView) view(R.id.listview);
        assertTrue(ScreensArea.until(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1));
        settle();
        view(R.id.create_group_button).performClick();
        settle();
        // Tries three names in turn: an existing group's, a device's, and an empty one. None of
        // them may create a group.
        for (String taken : new String[] {"kitchen", "Desk Lamp", ""}) {
            ((EditText) view(R.id.edit_group_name)).setText(taken);
            view(R.id.done_button).performClick();
            // A condition that is true at once only lets the loopers run between attempts.
            ScreensArea.until(() -> true);
        }
        // The pattern matches any POST whose path starts with the group endpoint.
        assertTrue(!seen("POST /api/phoenix/group.*"));
    }

    /** The directive as the speech service sends it, and the activity it opens, started. */
    private void open(String name, String payload) throws Exception {
        // Arguments: the action, the directive namespace, the directive name and its payload.
        app.sendBroadcast(Start.directiveIntent(ACTION, "Alexa.Discovery", name, payload));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent the receiver started, which must name
        // SmartHomeDiscoveryActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartHomeDiscoveryActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from that intent, so it receives the directive's extras; setup
        // takes it through create, start and resume.
        controller = Robolectric.buildActivity(SmartHomeDiscoveryActivity.class, started).setup();
        activity = controller.get();
        settle();
    }

    private void summary(int count) throws Exception {
        // count is placed inside the escaped inner JSON string.
        open("DiscoveredDevicesSummary", "{\"DeviceSummaryKey\":\"{\\\"numberOfDevicesFound\\\":" + count + "}\"}");
        assertTrue(ScreensArea.until(() -> content() instanceof DiscoveryFragment));
        settle();
    }

    /** The editor of the plug, opened from the summary's list (which it returns). */
    private ListView editPlug() throws Exception {
        summary(2);
        ListView list = (ListView) view(R.id.discovered_list);
        // getChildAt(2) exists only because settle laid the list out, so all three rows are
        // attached.
        list.performItemClick(list.getChildAt(2), 2, 0); // the header, Desk Lamp, Kettle Plug
        assertTrue(ScreensArea.until(() -> content() instanceof EditDeviceFragment));
        settle();
        return list;
    }

    private Fragment content() {
        // Gives null when main_content holds no fragment, so the instanceof checks are then false.
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The window laid out as a screen of the device shows it, and the loopers run. */
    private void settle() throws Exception {
        // Lays the decor view out at 1024 by 600 with exact specs, so views get a size and
        // ListView creates its rows before they are read or clicked.
        ScreensArea.until(() -> true);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1024, 600);
    }

    private View view(int id) throws Exception {
        settle();
        View view = activity.getWindow().getDecorView().findViewById(id);
        // The failure message names the resource entry of the missing view.
        assertTrue("view shown: " + activity.getResources().getResourceEntryName(id), view != null);
        return view;
    }

    private List<String> shownNames() throws Exception {
        return names((ListView) view(R.id.discovered_list));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // With headers, ListView.getAdapter returns a wrapping adapter whose count and positions
        // include the headers, so the loop starts after them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((SmartHomeDevice) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private boolean seen(String pattern) {
        for (SmartHomeCloud.Received request : cloud.received()) {
            // matches must cover the whole request text, not just a part of it.
            if (request.toString().matches(pattern)) {
                return true;
            }
        }
        return false;
    }

    private String last(String prefix) {
        // Stays empty when nothing matches; each later match overwrites the one before, so the
        // last wins.
        String found = "";
        for (SmartHomeCloud.Received request : cloud.received()) {
            if (request.toString().startsWith(prefix)) {
                found = request.toString();
            }
        }
        return found;
    }
}
