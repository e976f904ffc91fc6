/*
 * Tests the two ring widgets of the example screen with native graphics, so drawn pixels can be
 * read back. The seek-bar test touches the ring at chosen points, checks the resulting progress
 * and the order of listener calls, then steps the progress with a D-pad key. The progress-bar test
 * renders the ring to a bitmap and samples pixels in determinate and indeterminate modes.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import amazon.fluid.R;
import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The rings of the example screen (96 px, inner radius 36 px, 8 px thick). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingTest {
    private final Activity mActivity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();

    /**
     * Sends a single event of the given action at (x, y), then recycles it after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Renders the view at its laid-out size into a new ARGB bitmap for pixel checks; the view
     * needs a non-zero size, or createBitmap throws.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void touchOnTheRingSetsProgressBetweenStartAndEndAngleAndKeysStepIt() {
        RingSeekBar ring = mActivity.findViewById(R.id.f_example_ring_seek);
        assertEquals(0xFFFF9900, ring.getProgressColor());
        final List<String> heard = new ArrayList<>();
        ring.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress + (fromUser ? " user" : ""));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                heard.add("stop");
            }
        });
        // The ring is limited to the span from 90° to 270°.
        ring.setStartAngleDeg(90);
        ring.setEndAngleDeg(270);
        // six o'clock is halfway from three to nine o'clock
        touch(ring, MotionEvent.ACTION_DOWN, 48, 88);
        // The point (48, 88) is 40 px straight below the center (48, 48). That lies inside the
        // band from 36 to 44 px, so the touch counts as on the ring.
        touch(ring, MotionEvent.ACTION_UP, 48, 88);
        assertEquals(50, ring.getProgress());
        // The down reports start and then a user change to 50; the up reports 50 again and then
        // stop.
        assertEquals(List.of("start", "50 user", "50 user", "stop"), heard);

        // a touch off the ring starts nothing
        heard.clear();
        // The point (48, 48) is the center, inside the inner radius, so onTouchEvent returns false
        // and the listener hears nothing.
        assertEquals(false, ring.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 48, 48, 0)));

        // D-pad right raises the progress by one, from 50 to 51, as a user change; setProgress(10)
        // reports without the user flag.
        ring.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(51, ring.getProgress());
        ring.setProgress(10);
        assertEquals(10, ring.getProgress());
        assertEquals(List.of("51 user", "10"), heard);
    }

    @Test
    public void progressRingDrawsDeterminateThenIndeterminate() {
        RingProgressBar ring = mActivity.findViewById(R.id.f_example_ring);
        Bitmap determinate = draw(ring);
        // 60 %: from twelve o'clock clockwise past three, not to nine
        assertEquals(0xFF00CAFF, determinate.getPixel(84, 48));
        assertNotEquals(0xFF00CAFF, determinate.getPixel(12, 48));
        // Nine o'clock is outside the 60 % arc but not transparent, so the unfilled track is drawn
        // there.
        assertNotEquals(0, determinate.getPixel(12, 48));

        ring.setIndeterminateDrawable(new ColorDrawable(0xFFFF0000));
        ring.setIndeterminate(true);
        assertTrue(ring.isIndeterminate());
        Bitmap indeterminate = draw(ring);
        // In indeterminate mode the given drawable covers the center pixel, and the determinate
        // arc color no longer shows at three o'clock.
        assertEquals(0xFFFF0000, indeterminate.getPixel(48, 48));
        assertNotEquals(0xFF00CAFF, indeterminate.getPixel(84, 48));
    }
}
