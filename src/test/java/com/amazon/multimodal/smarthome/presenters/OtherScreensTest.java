/*
 * Checks two activities under Robolectric. With no active network, the network failure activity
 * shows a dialog, and cancelling that dialog finishes the activity. The other activity, once set
 * up, contains a view with id main_content.
 */
package com.amazon.multimodal.smarthome.presenters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The network failure screen and the DWCS screen, opened as Android would. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void theNetworkFailureScreenShowsTheNoWifiDialogAndCancellingItClosesTheScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the connectivity manager report no connection
        // before the activity is built, so the activity sees it offline from its first start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(MultimodalSmartHomeNetworkFailureActivity.class).setup().get();
        // getLatestDialog gives null when no dialog has been shown, which is why it is checked for
        // null before isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.cancel();
        // Dialog.cancel delivers its cancel message through a handler, so the main looper must run
        // before the finish it triggers shows in isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDwcsScreenShowsTheBaseLayout() {
        Activity activity = Robolectric.buildActivity(SmartHomeDWCSActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.main_content));
    }
}
