package com.amazon.multimodal.smarthome.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.presenters.devices.NoDevicesFoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens that only show: no devices, the network failure and the DWCS host. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void noDevicesFoundShowsItsMessageAndItsBackButtonCloses() {
        Activity activity = Robolectric.buildActivity(NoDevicesFoundActivity.class).setup().get();
        assertEquals("Smart Home", ((TextView) activity.findViewById(R.id.f_title_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.noDevicesText).isShown());
        activity.findViewById(R.id.f_nav_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theNetworkFailureScreenShowsTheNoWifiDialogOnlyWhenOffline() {
        Robolectric.buildActivity(MultimodalSmartHomeNetworkFailureActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MultimodalSmartHomeNetworkFailureActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDwcsHostShowsItsContentFrame() {
        Activity activity = Robolectric.buildActivity(SmartHomeDWCSActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.main_content));
    }
}
