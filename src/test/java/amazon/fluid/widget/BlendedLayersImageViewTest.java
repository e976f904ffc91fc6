/*
 * Uses Robolectric's native graphics mode, so bitmaps hold real pixels, to check
 * BlendedLayersImageView's backgrounds. A view with an illustration and non-zero shadow and noise
 * alphas gets a BitmapDrawable background composed at the view's laid-out size. A view with both
 * alphas at zero and no illustration keeps a plain ColorDrawable in its base color.
 */
package amazon.fluid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.fluid.activity.FluidExampleActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlendedLayersImageViewTest {

    @Test
    public void layersAreComposedIntoOneBackgroundOrLeftPlain() {
        Activity activity = Robolectric.buildActivity(FluidExampleActivity.class).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        Bitmap illustration = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The illustration is 20 by 20 px, smaller than the 120 by 80 view, yet the composed
        // background still matches the view's size.
        illustration.eraseColor(Color.RED);

        BlendedLayersImageView layered = new BlendedLayersImageView(activity);
        layered.setBaseLayerColor(0xFF1E88E5);
        layered.setAlwaysShowIllustrationBitmap(true);
        layered.setIllustrationBitmap(illustration);
        layered.setShadowLayerAlpha(0.5f);
        layered.setNoiseLayerAlpha(0.2f);
        content.addView(layered, 120, 80);

        BlendedLayersImageView plain = new BlendedLayersImageView(activity);
        plain.setBaseLayerColor(0xFF1E88E5);
        plain.setShadowLayerAlpha(0f);
        plain.setNoiseLayerAlpha(0f);
        content.addView(plain, 120, 80);
        // One idle lays out both views, giving them the 120 by 80 size the composition uses.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(layered.getBackground() instanceof BitmapDrawable);
        Bitmap composed = ((BitmapDrawable) layered.getBackground()).getBitmap();
        assertEquals(120, composed.getWidth());
        assertEquals(80, composed.getHeight());
        // A non-zero alpha at pixel (2, 2) shows the composed image is painted there rather than
        // left transparent.
        assertNotEquals(0, Color.alpha(composed.getPixel(2, 2)));

        // The plain view's color is exactly the base color that was set.
        assertEquals(0xFF1E88E5, ((ColorDrawable) plain.getBackground()).getColor());
    }
}
