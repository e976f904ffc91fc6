/*
 * Tests the alert dialog two ways, through the example screen and through its Builder: texts,
 * button layout, contrast, dismissal and image buttons. The first test starts the example with its
 * alert intent and picks up the dialog as the latest one shown. The second builds a dialog with
 * image buttons and records which listener fires.
 */
package amazon.fluid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlexaAlertDialogTest {

    private static CharSequence text(AlexaAlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }

    /**
     * Weighted brightness from 0 to 255, with red, green and blue weighted 299, 587 and 114 per
     * thousand. White gives 255 and black 0; pure green gives 587 * 255 / 1000 = 149 with integer
     * division.
     */
    private static int brightness(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    @Test
    public void exampleAlertShowsTitleMessageAndButtonsAndNegativeCancels() {
        Robolectric.buildActivity(FluidExampleActivity.class, new Intent(FluidExampleActivity.ACTION_ALERT)).setup();
        AlexaAlertDialog dialog = (AlexaAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Wi-Fi Connection", text(dialog, R.id.f_alertTitle).toString());
        assertEquals("Connect to a Wi-Fi network and try again.", text(dialog, R.id.f_message).toString());
        // with a negative button the positive one sits beside it
        assertEquals("Wi-Fi Settings", text(dialog, R.id.f_buttonPositiveWithNegative).toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.f_buttonPositive).getVisibility());
        // the panel and its text contrast
        int panel = ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor();
        for (int id : new int[] {R.id.f_alertTitle, R.id.f_message}) {
            int textColor = ((TextView) dialog.findViewById(id)).getCurrentTextColor();
            // Needs a brightness gap above 128, about half the range; white text on a black panel
            // passes with 255.
            assertTrue(Math.abs(brightness(panel) - brightness(textColor)) > 128);
        }

        dialog.findViewById(R.id.f_buttonNegative).performClick();
        // Idles the main looper so that a posted dismissal has run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void imageButtonsCallTheirListenersThenDismiss() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        // Records each callback's which code, so the test can check that only the negative button
        // fired, and once.
        final List<Integer> clicked = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked.add(which);
            }
        };
        // Each image button takes a drawable and a label, and the label ends up as the button's
        // content description.
        AlexaAlertDialog dialog = new AlexaAlertDialog.Builder(activity)
                .setTitle("Lights")
                .setPositiveButton(new ColorDrawable(0xFF00FF00), "On", listener)
                .setNegativeButton(new ColorDrawable(0xFFFF0000), "Off", listener)
                .show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.f_imageButtonPanel).getVisibility());
        assertEquals("Off", dialog.getImageButton(DialogInterface.BUTTON_NEGATIVE).getContentDescription());

        dialog.getImageButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one call, with BUTTON_NEGATIVE, proves that the positive listener stayed silent.
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicked);
        assertFalse(dialog.isShowing());
        // With image buttons, the text button panel must be GONE or INVISIBLE.
        assertTrue(dialog.findViewById(R.id.f_buttonPanel).getVisibility() != View.VISIBLE);
    }
}
