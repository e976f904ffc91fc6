package com.amazon.multimodal.smarthome.presenters.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.harness.Start;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDiscoveryActivity;
import com.amazon.multimodal.smarthome.presenters.discovery.edit.EditDeviceFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.edit.NoDevicesDiscovered;
import com.amazon.multimodal.smarthome.presenters.discovery.edit.TypeChangeFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.groups.CreateGroupFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.groups.ManageGroupsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import smarthomecloud.SmartHomeCloud;

/**
 * Discovery: the speech service's discovery directives reach DiscoveryBroadcastReceiver, which opens
 * SmartHomeDiscoveryActivity; from its list of new devices the editor renames a device, changes
 * its type, manages its groups and creates a group, each saved to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private static final String ACTION = "amazon.speech.simclient.directive.Alexa.Discovery";
    private Application app;
    private SmartHomeCloud cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = ScreensArea.freshApp(app, true);
        PlatformArea.installSpeech(app);
    }

    @After
    public void tearDown() throws Exception {
        ScreensArea.done(cloud);
    }

    /** Sends the directive as the speech service would; returns the activity the receiver opened. */
    private Activity directive(String name, String payload) throws Exception {
        app.sendBroadcast(Start.directiveIntent(ACTION, "Alexa.Discovery", name, payload));
        ScreensArea.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartHomeDiscoveryActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SmartHomeDiscoveryActivity.class, started).setup().get();
    }

    private Fragment shown(View inActivity, Class<?> type) throws Exception {
        return shown((Activity) inActivity.getContext(), type);
    }

    private Fragment shown(Activity activity, Class<?> type) throws Exception {
        boolean isShown = ScreensArea.until(() -> type.isInstance(activity.getFragmentManager().findFragmentById(R.id.main_content)));
        assertTrue(type.getSimpleName() + " not shown but " + activity.getFragmentManager().findFragmentById(R.id.main_content), isShown);
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void discoveringShowsProgressThenTheNewestDeviceOrNone() throws Exception {
        Activity discovering = directive("DiscoveringDevices", "{}");
        shown(discovering, DiscoveryInProgressFragment.class);

        Activity summary = directive("DiscoveredDevicesSummary", "{\"DeviceSummaryKey\":\"{\\\"numberOfDevicesFound\\\":1}\"}");
        ListView list = (ListView) shown(summary, DiscoveryFragment.class).getView().findViewById(R.id.discovered_list);
        // the header, then the one newest device
        assertEquals(2, list.getAdapter().getCount());

        cloud.stop();
        cloud = com.amazon.multimodal.smarthome.harness.DataArea.startCloud("{}");
        Activity none = directive("DiscoveredDevicesSummary", "{\"DeviceSummaryKey\":\"{\\\"numberOfDevicesFound\\\":0}\"}");
        shown(none, NoDevicesDiscovered.class);
    }

    @Test
    public void theEditorSavesNameTypeGroupsAndANewGroup() throws Exception {
        // type: the plug shown as a light
        View editor = edit("Kettle Plug");
        editor.findViewById(R.id.device_type_holder).performClick();
        shown(editor, TypeChangeFragment.class).getView().findViewById(R.id.custom_type).performClick();
        assertTrue(ScreensArea.until(() -> cloudGot("\"LIGHT\"")));

        // groups: out of Kitchen, saved on leaving the list
        editor = edit("Kettle Plug");
        editor.findViewById(R.id.manage_groups).performClick();
        shown(editor, ManageGroupsFragment.class);
        Activity activity = (Activity) editor.getContext();
        assertTrue(ScreensArea.until(() -> activity.findViewById(R.id.listview) != null
                && ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount() > 1));
        ListView groupList = activity.findViewById(R.id.listview);
        groupList.getAdapter().getView(0, null, groupList).performClick();
        int before = cloud.received().size();
        activity.findViewById(R.id.f_nav_icon).performClick();
        assertTrue(ScreensArea.until(() -> cloud.received().size() > before));

        // a new group Den
        editor = edit("Kettle Plug");
        editor.findViewById(R.id.manage_groups).performClick();
        shown(editor, ManageGroupsFragment.class);
        Activity groupsActivity = (Activity) editor.getContext();
        assertTrue(ScreensArea.until(() -> groupsActivity.findViewById(R.id.create_group_button) != null));
        groupsActivity.findViewById(R.id.create_group_button).performClick();
        View create = shown(editor, CreateGroupFragment.class).getView();
        ((EditText) create.findViewById(R.id.edit_group_name)).setText("Den");
        create.findViewById(R.id.done_button).performClick();
        assertTrue(ScreensArea.until(() -> cloudGot("\"Den\"")));

        // name
        EditText name = edit("Kettle Plug").findViewById(R.id.device_name);
        name.setText("Kettle");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ScreensArea.until(() -> cloudGot("\"friendlyName\":\"Kettle\"")));
    }

    /** From the list of new devices after discovery, the editor of the one with this name. */
    private View edit(String device) throws Exception {
        Activity activity = directive("DiscoveredDevicesSummary", "{\"DeviceSummaryKey\":\"{\\\"numberOfDevicesFound\\\":5}\"}");
        ListView list = (ListView) shown(activity, DiscoveryFragment.class).getView().findViewById(R.id.discovered_list);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (device.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                list.performItemClick(row, i, i);
                return shown(activity, EditDeviceFragment.class).getView();
            }
        }
        throw new AssertionError(device + " not listed");
    }

    private boolean cloudGot(String bodyPart) {
        return cloud.received().stream().anyMatch(r -> r.body.contains(bodyPart));
    }
}
