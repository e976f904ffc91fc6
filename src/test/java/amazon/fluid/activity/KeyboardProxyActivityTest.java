/*
 * Tests the keyboard proxy screen as the example screen launches it. startFromExample checks that
 * the example asks for a result with the layout id as request code, then starts the proxy with
 * that same intent. The tests cover the done action returning the typed text, the navigation icon
 * cancelling, and the typed text lasting through a pause and resume.
 */
package amazon.fluid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class KeyboardProxyActivityTest {

    /** The example asks for keyboard entry; the request is started as Android would start it. */
    private ActivityController<KeyboardProxyActivity> startFromExample() {
        // setup drives the example through create, start and resume, so its request has already
        // been recorded when get returns.
        Activity example = Robolectric.buildActivity(FluidExampleActivity.class,
                new Intent(FluidExampleActivity.ACTION_KEYBOARD)).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(example).getNextStartedActivityForResult();
        // The request code is the proxy layout's resource id, so a change to either breaks this
        // check.
        assertEquals(R.layout.f_activity_keyboard_proxy, request.requestCode);
        return Robolectric.buildActivity(KeyboardProxyActivity.class, request.intent).setup();
    }

    @Test
    public void doneReturnsTheTypedText() {
        KeyboardProxyActivity activity = startFromExample().get();
        EditText edit = activity.findViewById(R.id.f_edit_text);
        assertEquals("Refine", edit.getHint().toString());
        edit.setText("kitchen");
        // Sends IME_ACTION_DONE straight to the field. The activity must then be finishing with
        // RESULT_OK and the text under RESULT_TEXT_ENTERED.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("kitchen", shadowOf(activity).getResultIntent()
                .getStringExtra(KeyboardProxyActivity.RESULT_TEXT_ENTERED));
    }

    @Test
    public void navIconCancels() {
        KeyboardProxyActivity activity = startFromExample().get();
        // Drains posted main-looper work so that anything the screen queued on start has run
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.f_nav_icon).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void typedTextSurvivesAPauseAndResume() {
        ActivityController<KeyboardProxyActivity> controller = startFromExample();
        EditText edit = controller.get().findViewById(R.id.f_edit_text);
        edit.setText("kitchen");
        // The controller moves the same activity through pause and resume, so the field checked
        // afterwards is the one that was typed into.
        controller.pause().resume();
        assertEquals("kitchen", edit.getText().toString());
    }
}
