package com.amazon.multimodal.smarthome.presenters.routines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.harness.PlatformArea;
import com.amazon.multimodal.smarthome.harness.ScreensArea;
import com.amazon.multimodal.smarthome.presenters.MultiModalRoutinesActivity;
import com.amazon.multimodal.smarthome.presenters.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import smarthomecloud.SmartHomeCloud;

/**
 * Routines: MultiModalRoutinesActivity lists the routines, and its rows enable, disable and run
 * them and enable a featured one, each saved to the cloud; offline it shows the no-Wi-Fi dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutinesTest {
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

    private RecyclerView routines() throws Exception {
        Activity activity = Robolectric.buildActivity(MultiModalRoutinesActivity.class).setup().get();
        assertTrue(ScreensArea.until(() -> activity.findViewById(R.id.recycler_list_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_list_view)).getChildCount() > 3));
        return activity.findViewById(R.id.recycler_list_view);
    }

    /** The row showing this routine's name. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.f_primary_text);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private boolean cloudGot(String method, String path) {
        return cloud.received().stream().anyMatch(r -> r.method.equals(method) && r.path.contains(path));
    }

    @Test
    public void listsRoutinesThenDisablesRunsAndEnablesAFeaturedOne() throws Exception {
        RecyclerView list = routines();
        View morning = row(list, "Lights on"); // a user routine shows its description
        Switch toggle = morning.findViewById(R.id.routine_toggle);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertTrue(ScreensArea.until(() -> cloudGot("PUT", "/routine-morning/status?value=DISABLED")));

        row(list, "Lights on").findViewById(R.id.f_icon).performClick();
        assertTrue(ScreensArea.until(() -> cloud.received().stream().anyMatch(r -> r.path.equals("/api/behaviors/executeRoutine")
                && r.body.contains("\"automationId\":\"routine-morning\""))));

        ((Switch) row(list, "Good night").findViewById(R.id.routine_toggle)).performClick();
        assertTrue(ScreensArea.until(() -> cloud.received().stream().anyMatch(r -> r.path.equals("/api/routines/routine/recommended")
                && r.body.contains("\"recommendedRoutineId\":\"rec-night\""))));
    }

    @Test
    public void offlineShowsTheNoWifiDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MultiModalRoutinesActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, cloud.received().size());
    }
}
