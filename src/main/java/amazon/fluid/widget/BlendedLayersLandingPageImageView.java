/*
 * Adds a landing-shadow layer on top of the bitmap its parent composes. composeLayers lets the
 * parent draw the base, illustration, shadow and noise layers. It then rasterizes the
 * landing-shadow drawable at view size, stretches it to three times the view width at the same
 * height, and draws it centered so that the outer thirds fall outside the canvas. This happens
 * every time the parent composes, i.e. on layout with an empty cache or at a new size, on
 * invalidate and on setImageDrawable.
 */
package amazon.fluid.widget;

import amazon.fluid.alexa.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The class extends {@code BlendedLayersImageView} by adding landing shadow layer.
 */
public class BlendedLayersLandingPageImageView extends BlendedLayersImageView {

    /**
     * Width and height multipliers for the stretched landing shadow; only the width is enlarged.
     */
    private static final double DEFAULT_SHADOW_LANDING_SCALE_WIDTH = 3;
    private static final double DEFAULT_SHADOW_LANDING_SCALE_HEIGHT = 1;
    private static final int DEFAULT_SHADOW_LANDING_DRAWABLE = R.drawable.blended_layers_shadow_landing;

    /**
     * @param context
     *            Context
     */
    public BlendedLayersLandingPageImageView(Context context) {
        super(context);
    }

    /**
     * @param context
     *            Context
     * @param attrs
     *            attribute set
     */
    public BlendedLayersLandingPageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     *            Context
     * @param attrs
     *            attribute set
     * @param defStyleAttr
     *            Reference to a style resource that supplies default values for your view.
     */
    public BlendedLayersLandingPageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param context
     *            Context
     * @param attrs
     *            attribute set
     * @param defStyleAttr
     *            Reference to a style resource that supplies default values for your view.
     * @param defStyleRes
     *            Resource identifier of a style resource that supplies default values for the view, used only if
     *            defStyleAttr is 0 or can not be found in the theme.
     */
    public BlendedLayersLandingPageImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Bitmap composeLayers() {
        // A default paint draws the shadow with normal source-over blending at full alpha, unlike
        // the parent's overlay layers.
        Paint paint = new Paint();

        // The parent recycles the old cache and returns a new mutable ARGB_8888 bitmap, so drawing
        // onto it here is allowed.
        Bitmap layerBitmap = super.composeLayers();
        Canvas canvas = new Canvas(layerBitmap);

        drawShadowLandingLayer(canvas, paint);

        return layerBitmap;
    }

    // Stretches landing shadow layer to fit height, width is 3 x image width
    void drawShadowLandingLayer(Canvas canvas, Paint paint) {
        final Bitmap shadowLanding =
                drawableToBitmap(getResources().getDrawable(DEFAULT_SHADOW_LANDING_DRAWABLE), 0, 0, getWidth(),
                        getHeight());
        // E.g. a 300×200 view gives a 900×200 stretched shadow with offsetX = −(900 − 300) / 2 =
        // −300 and offsetY = 0.
        int shadowLandingWidth = (int) (DEFAULT_SHADOW_LANDING_SCALE_WIDTH * shadowLanding.getWidth());
        int shadowLandingHeight = (int) (DEFAULT_SHADOW_LANDING_SCALE_HEIGHT * shadowLanding.getHeight());
        final int shadowLandingOffsetX = -(shadowLandingWidth - getWidth()) / 2;
        final int shadowLandingOffsetY = -(shadowLandingHeight - getHeight()) / 2;
        Bitmap stretchedLandingShadow =
                Bitmap.createScaledBitmap(shadowLanding, shadowLandingWidth, shadowLandingHeight, true);
        canvas.drawBitmap(stretchedLandingShadow, shadowLandingOffsetX, shadowLandingOffsetY, paint);
        // Both temporary bitmaps are freed once drawn; only the composed bitmap remains.
        shadowLanding.recycle();
        stretchedLandingShadow.recycle();
    }
}
