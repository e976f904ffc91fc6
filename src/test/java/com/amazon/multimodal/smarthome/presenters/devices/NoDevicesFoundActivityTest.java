/*
 * Opens the no-devices activity and checks three things: the header shows the smart_home_header
 * string, the no-devices text is visible, and clicking the nav icon finishes the activity.
 */
package com.amazon.multimodal.smarthome.presenters.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.presenters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The no-devices screen: its title and message, and the nav button that closes it. */
@RunWith(RobolectricTestRunner.class)
public class NoDevicesFoundActivityTest {

    @Test
    public void showsTheNoDevicesScreenAndItsNavButtonClosesIt() {
        Activity activity = Robolectric.buildActivity(NoDevicesFoundActivity.class).setup().get();
        // The title is compared with the string resource rather than a literal, so the check
        // follows whatever text the resources hold.
        assertEquals(activity.getString(R.string.smart_home_header),
                ((TextView) activity.findViewById(R.id.f_title_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.noDevicesText).isShown());
        // performClick runs the click listener synchronously, so isFinishing can be checked
        // straight after with no looper idle.
        activity.findViewById(R.id.f_nav_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
