/*
 * Builds one bitmap at the view's size and uses it as the view's background. The bitmap stacks a
 * base color, an illustration placed according to the scale type, and optional shadow and noise
 * layers blended in overlay mode at set alphas. The constructor reads colors, resource ids, alphas
 * and fade settings from attributes. onLayout then composes the layered bitmap when either layer
 * alpha converts to a nonzero 0–255 value and the view has a size. Otherwise it shows the
 * illustration as the image drawable over a plain color background. The composed bitmap is cached
 * in mLayeredImage, composed again by invalidate, setImageDrawable and a layout at a new size, and
 * recycled on detach; getBitmapToUse chooses the illustration and gives none under the dark theme
 * unless mAlwaysShowIllustrationBitmap is set.
 */
package amazon.fluid.widget;

import amazon.fluid.alexa.R;
import amazon.fluid.util.ThemeManager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Typically, this class renders the foreground image and several layers - base layer color, shadow layer and noise
 * (texture layer).
 *
 * <p>
 * By default, shadow (3) and noise (4) layer alphas have standard values - 1.0 and 0.4 respectively.
 * If either of these layers has alpha = 0, it won't be drawn to gain on performance.
 * Custom bitmap may be used instead of a default shadow or noise layer. See customization from the constructor below.
 * 
 * <p>
 * Illustration bitmap may optionally fade-in.
 * </p>
 */
public class BlendedLayersImageView extends ImageView {

    /**
     * Used only by drawShadowLayer to stretch the shadow bitmap to 16:10: one view side is
     * divided or multiplied by 1.6 to get the other side, so the bitmap covers the view.
     */
    private static final float ASPECT_RATIO = 1.6f;
    private static final float DEFAULT_SHADOW_ALPHA = 1.0f;
    /**
     * Converted by alphaFloatToInt, 0.4 becomes a paint alpha of 102.
     */
    private static final float DEFAULT_NOISE_ALPHA = 0.4f;
    private static final int DEFAULT_SHADOW_DRAWABLE = R.drawable.blended_layers_shadow;
    private static final int DEFAULT_NOISE_DRAWABLE = R.drawable.blended_layers_noise;

    /**
     * Scale factor from float alphas in the 0 to 1 range to Paint alphas in the 0 to 255 range.
     */
    private static final int MAX_ALPHA = 255;

    /**
     * Painted first under every layer, and used as the plain background color in non-layered mode.
     */
    private int mBaseLayerColor;
    /**
     * Cached composed bitmap owned by this view: it is recycled before each new composition and on
     * detach, so no caller may keep a reference to it.
     */
    private Bitmap mLayeredImage;
    /**
     * -1 means no resource; getBitmapToUse checks for this value.
     */
    private int mIllustrationBitmapId;
    /**
     * Package-private; when non-null it takes priority over the resource id, and getBitmapToUse
     * and setImageDrawable fill it from the current drawable.
     */
    Bitmap mIllustrationBitmap;
    private int mShadowBitmapId;
    private int mNoiseBitmapId;
    private float mShadowLayerAlpha = DEFAULT_SHADOW_ALPHA;
    private float mNoiseLayerAlpha = DEFAULT_NOISE_ALPHA;

    private boolean mFadeInView = true;

    private int mFadeInDuration;
    /**
     * Kept so that repeated layouts do not restart a fade that is still running.
     */
    private Animator mAppearAnimator;
    /**
     * When true, getBitmapToUse skips the dark-theme check.
     */
    private boolean mAlwaysShowIllustrationBitmap;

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
    public BlendedLayersImageView(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        // defStyleRes is not passed to the superclass; it is used only by the
        // obtainStyledAttributes call below.
        super(context, attrs, defStyleAttr);

        // Resolves values from the XML attributes first, then the default style attribute, then
        // defStyleRes.
        TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.BlendedLayersImageView, defStyleAttr,
                        defStyleRes);

        // The finally block recycles the TypedArray even if one of the reads throws.
        try {
            // A default of 0 makes the base layer fully transparent.
            mBaseLayerColor = typedArray.getColor(R.styleable.BlendedLayersImageView_f_baseLayerColor, 0);

            // Defaults to -1 so an absent attribute reads as no illustration resource.
            mIllustrationBitmapId =
                    typedArray.getResourceId(R.styleable.BlendedLayersImageView_f_illustrationBitmap, -1);
            mShadowLayerAlpha =
                    typedArray.getFloat(R.styleable.BlendedLayersImageView_f_shadowLayerAlpha,
                            DEFAULT_SHADOW_ALPHA);
            // Falls back to the built-in shadow drawable when the attribute is not set.
            mShadowBitmapId =
                    typedArray.getResourceId(R.styleable.BlendedLayersImageView_f_shadowLayerBitmap,
                            DEFAULT_SHADOW_DRAWABLE);
            mNoiseLayerAlpha =
                    typedArray.getFloat(R.styleable.BlendedLayersImageView_f_noiseLayerAlpha, DEFAULT_NOISE_ALPHA);
            mNoiseBitmapId =
                    typedArray.getResourceId(R.styleable.BlendedLayersImageView_f_noiseLayerBitmap,
                            DEFAULT_NOISE_DRAWABLE);
            mFadeInView = typedArray.getBoolean(R.styleable.BlendedLayersImageView_f_appearAnimationEnabled, true);
            // The fade duration comes from a shared integer resource, not from the styled
            // attributes.
            mFadeInDuration = context.getResources().getInteger(R.integer.f_motion_incoming_background_duration);
            mAlwaysShowIllustrationBitmap = typedArray.getBoolean(R.styleable.BlendedLayersImageView_f_alwaysShowIllustrationBitmap, false);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * @param context
     *            Context
     */
    public BlendedLayersImageView(final Context context) {
        // Chains to the two-argument constructor so the default style attribute is applied.
        this(context, null);
    }

    /**
     * @param context
     *            Context
     * @param attrs
     *            attribute set
     */
    public BlendedLayersImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.f_blendedLayersImageViewStyle);
    }

    /**
     * @param context
     *            Context
     * @param attrs
     *            attribute set
     * @param defStyleAttr
     *            Reference to a style resource that supplies default values for your view.
     */
    public BlendedLayersImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // A defStyleRes of 0 means only the theme's style attribute supplies defaults.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * @param baseLayerColor
     *            the color of the base layer.
     */
    public void setBaseLayerColor(final int baseLayerColor) {
        // Like the other setters, this does not compose anything; the new value shows only at the
        // next composeLayers, e.g. after calling invalidate.
        mBaseLayerColor = baseLayerColor;
    }

    /**
     * @return the color of the base layer.
     */
    public int getBaseLayerColor() {
        return mBaseLayerColor;
    }

    /**
     * Sets a drawable which will represent shadow layer.
     * 
     * @param shadowBitmapId
     *            id of the shadow bitmap.
     */
    public void setShadowLayerBitmap(final int shadowBitmapId) {
        // Resolved with getDrawable in drawShadowLayer, and only while the shadow alpha is above
        // 0.
        mShadowBitmapId = shadowBitmapId;
    }

    /**
     * Sets a drawable which will represent a noise layer.
     * 
     * @param noiseBitmapId
     *            id of the noise bitmap.
     */
    public void setNoiseLayerBitmap(final int noiseBitmapId) {
        // Decoded with BitmapFactory each time the noise layer is drawn.
        mNoiseBitmapId = noiseBitmapId;
    }

    /**
     * @param illustrationBitmapId
     *            bitmap id that will be drawn instead of the image drawable.
     */
    public void setIllustrationBitmap(final int illustrationBitmapId) {
        // Used only while no explicit illustration bitmap is held, because getBitmapToUse checks
        // mIllustrationBitmap first.
        mIllustrationBitmapId = illustrationBitmapId;
    }

    /**
     * @param illustrationBitmap
     *            bitmap that will be drawn instead of the image drawable.
     */
    public void setIllustrationBitmap(final Bitmap illustrationBitmap) {
        mIllustrationBitmap = illustrationBitmap;
    }

    /**
     * @param shadowLayerAlpha
     *            the alpha of the shadow layer.
     */
    public void setShadowLayerAlpha(final float shadowLayerAlpha) {
        // Also decides whether layering is on at all: the view falls back to non-layered mode when
        // both alphas truncate to 0, e.g. 0.003 × 255 = 0.765, which becomes 0.
        mShadowLayerAlpha = shadowLayerAlpha;
    }

    /**
     * @return the alpha of the shadow layer.
     */
    public float getShadowLayerAlpha() {
        return mShadowLayerAlpha;
    }

    /**
     * @param noiseLayerAlpha
     *            the alpha of the noise layer.
     */
    public void setNoiseLayerAlpha(final float noiseLayerAlpha) {
        mNoiseLayerAlpha = noiseLayerAlpha;
    }

    /**
     * @return the alpha of the noise layer.
     */
    public float getNoiseLayerAlpha() {
        return mNoiseLayerAlpha;
    }

    /**
     * @param fadeInView
     *            Whether this view should fade in on layout.
     */
    public void setFadeInView(final boolean fadeInView) {
        // Read on every onLayout.
        mFadeInView = fadeInView;
    }

    /**
     * @param alwaysShowIllustrationBitmap
     *            Whether the bitmap DrawableId or illustration to be rendered regardless of theme setting
     */
    public void setAlwaysShowIllustrationBitmap(boolean alwaysShowIllustrationBitmap) {
        mAlwaysShowIllustrationBitmap = alwaysShowIllustrationBitmap;
    }
    
    /**
     * @return boolean to decide to render illustration bitmap regardless of theme setting.
     */
    public boolean getAlwaysShowIllustrationBitmap() {
        return mAlwaysShowIllustrationBitmap;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // The superclass runs first so getWidth and getHeight reflect the new bounds.
        super.onLayout(changed, left, top, right, bottom);
        // A size is required because Bitmap.createBitmap rejects a zero width or height.
        if (isLayeringEnabled() && getWidth() > 0 && getHeight() > 0) {

            // A cached composition is reused while its size matches the view; otherwise it is
            // composed again, as invalidate and setImageDrawable also do.
            if (mLayeredImage == null || mLayeredImage.getWidth() != getWidth()
                    || mLayeredImage.getHeight() != getHeight()) {
                mLayeredImage = composeLayers();
            }
            setLayeredImage(mLayeredImage);

        } else {
            // Also taken while the view has no size yet, even if layering is enabled.
            setNonLayeredImage();
        }

        if (mFadeInView) {
            // fadeInView does nothing while an earlier fade is still running, so repeated layouts
            // do not restart it.
            fadeInView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the pixel memory; clearing the field makes the next onLayout after reattaching
        // compose from scratch.
        if (mLayeredImage != null) {
            setBackground(null);
            mLayeredImage.recycle();
            mLayeredImage = null;
        }
    }

    /**
     * If layering is enabled, the bitmap of a {@link BitmapDrawable} is used as the illustration layer and the layers
     * are composed again once the view has a size; other drawables are ignored. Otherwise the drawable is set as
     * usual.
     * 
     * @param drawable
     *            the image drawable.
     */
    @Override
    public void setImageDrawable(final Drawable drawable) {
        if (!isLayeringEnabled()) {
            // With layering off the view behaves like a plain ImageView.
            super.setImageDrawable(drawable);
        } else if (drawable instanceof BitmapDrawable) {
            // The drawable itself is never installed; its bitmap only becomes the illustration
            // layer.
            mIllustrationBitmap = ((BitmapDrawable) drawable).getBitmap();

            // Before the first layout nothing is composed; onLayout picks up the bitmap later
            // because the cache is still empty.
            if (getWidth() > 0 && getHeight() > 0) {
                setLayeredImage(composeLayers());
            }
        }
    }

    private boolean isLayeringEnabled() {
        // Layering is on if either alpha converts to at least 1 of 255, e.g. shadow 0 and noise
        // 0.4 (102) gives true.
        return !isAlphaZero(mNoiseLayerAlpha) || !isAlphaZero(mShadowLayerAlpha);
    }

    private boolean isAlphaZero(final float alpha) {
        final int alphaInt = alphaFloatToInt(alpha);
        return alphaInt == 0;
    }

    int alphaFloatToInt(final float alpha) {
        // The cast truncates toward zero and does not clamp: 0.4 gives 102, anything below 1/255
        // gives 0, and values above 1 give more than 255.
        return (int) (alpha * MAX_ALPHA);
    }

    private void setNonLayeredImage() {
        // Can be null, for instance under the dark theme, in which case the current image is left
        // as it is.
        Bitmap bitmapToUse = getBitmapToUse();

        if (bitmapToUse != null) {
            // Calls the superclass directly to bypass the override, which would otherwise treat
            // this as a new illustration.
            super.setImageDrawable(new BitmapDrawable(getResources(), bitmapToUse));
        }

        // An existing background is kept; the base color is applied only when there is none.
        if (getBackground() == null) {
            setBackground(new ColorDrawable(mBaseLayerColor));
        }
    }

    private void setLayeredImage(final Bitmap layeredImage) {

        mLayeredImage = layeredImage;
        // The composition becomes the background, so any foreground drawable still draws on top of
        // it.
        setBackground(new BitmapDrawable(getResources(), mLayeredImage));
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Every invalidate call while layering is on decodes the resources again and allocates a
        // new full-size bitmap.
        if (isLayeringEnabled() && getWidth() > 0 && getHeight() > 0) {
            setLayeredImage(composeLayers());
        }
    }

    private void fadeInView() {
        // Starts a new fade only when there is no animator yet or the last one has finished.
        if (mAppearAnimator == null || !mAppearAnimator.isStarted()) {
            // The current alpha is the target, so a view at 0.5 fades from 0 to 0.5.
            float destinationAlpha = getAlpha();
            setAlpha(0);

            // ObjectAnimator drives the "alpha" property through setAlpha.
            mAppearAnimator = ObjectAnimator.ofFloat(this, "alpha", destinationAlpha);
            mAppearAnimator.setDuration(mFadeInDuration);
            mAppearAnimator.start();
        }
    }

    /**
     * Composes all the layers into one bitmap if the corresponding layers are enabled. Note: shadow and noise layers
     * will be skipped if their corresponding alphas are 0; base image layer will be skipped if there is no base
     * resource to draw.
     * 
     * @return the composed bitmap.
     */
    protected Bitmap composeLayers() {

        // The old cache is recycled before the new one is allocated, so the caller must replace
        // mLayeredImage with the result, as setLayeredImage does.
        if (mLayeredImage != null) {
            mLayeredImage.recycle();
        }

        // ARGB_8888 uses 4 bytes per pixel, e.g. a 1080×675 view needs about 2.9 MB.
        Bitmap layeredBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas layersComposedCanvas = new Canvas(layeredBitmap);

        // Layer 1: Base color layer. This will help uniformly blend the
        // layers. If alpha < 0xFF, alpha set will give unpredictable
        // results.
        layersComposedCanvas.drawColor(mBaseLayerColor);

        // Layer 2: Illustration layer.
        drawIllustrationLayer(layersComposedCanvas);

        // Layer 3: Shadow layer.
        if (mShadowLayerAlpha > 0) {
            // This test uses the raw float, so an alpha of 0.001 still draws, with a paint alpha
            // of 0.
            drawShadowLayer(layersComposedCanvas);
        }

        // Layer 4: Noise (texture) layer.
        if (mNoiseLayerAlpha > 0) {
            drawNoiseLayer(layersComposedCanvas);
        }

        return layeredBitmap;
    }

    /**
     * Draws the shadow layer to a separate bitmap with the aspect ratio 16:10 that covers the entire image view, then
     * the bitmap is drawn centered onto the layered bitmap with the required alpha.
     * 
     * @param layeredBitmap
     *            the bitmap that contains all the other layers and to which shadow layer should be added.
     */
    void drawShadowLayer(final Canvas layeredBitmap) {
        final Paint shadowLayerPaint = new Paint();
        final int alpha = alphaFloatToInt(mShadowLayerAlpha);

        // Overlay mode blends the shadow with the layers already on the canvas instead of covering
        // them.
        shadowLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        shadowLayerPaint.setAlpha(alpha);

        drawShadowLayer(layeredBitmap, shadowLayerPaint);
    }

    /**
     * This overload takes the paint as a parameter; the single-argument form builds it from
     * mShadowLayerAlpha.
     */
    void drawShadowLayer(final Canvas layeredBitmap, final Paint shadowLayerPaint) {
        int width = getWidth();
        int height = getHeight();

        // Worked examples: an 800×400 view gives an 800×500 shadow and offsetY −50; an 800×600 view
        // gives a 960×600 shadow and offsetX −80; a 400×800 view gives a 1280×800 shadow and
        // offsetX −440; a square view keeps its own size.
        if (width > height * ASPECT_RATIO) {
            height = (int) (width / ASPECT_RATIO);
        } else if (width != height) {
            width = (int) (height * ASPECT_RATIO);
        }

        final Drawable shadowDrawable = getResources().getDrawable(mShadowBitmapId);
        final Bitmap shadowLayer = drawableToBitmap(shadowDrawable, 0, 0, width, height);

        // Negative offsets center the oversized bitmap, so equal amounts are cropped from opposite
        // edges.
        final int shadowBitmapOffsetX = -(shadowLayer.getWidth() - getWidth()) / 2;
        final int shadowBitmapOffsetY = -(shadowLayer.getHeight() - getHeight()) / 2;

        layeredBitmap.drawBitmap(shadowLayer, shadowBitmapOffsetX, shadowBitmapOffsetY, shadowLayerPaint);
        // The temporary bitmap is freed right after it is drawn.
        shadowLayer.recycle();
    }

    /**
     * Draws a noise layer to a separate bitmap occupying the entire image view and then to the composed layered bitmap
     * with the required alpha.
     * 
     * @param layeredBitmap
     *            the bitmap that contains all the other layers and to which noise layer should be added.
     */
    void drawNoiseLayer(final Canvas layeredBitmap) {
        final Paint noiseLayerPaint = new Paint();
        final int alpha = alphaFloatToInt(mNoiseLayerAlpha);

        // Overlay mode, as for the shadow, so the texture tints the layers below it.
        noiseLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        noiseLayerPaint.setAlpha(alpha);

        drawNoiseLayer(layeredBitmap, noiseLayerPaint);
    }

    /**
     * @param layeredBitmap
     *            the bitmap that contains all the other layers and to which noise layer should be added.
     * @param noiseLayerPaint
     *            the paint.
     */
    void drawNoiseLayer(final Canvas layeredBitmap, final Paint noiseLayerPaint) {
        // Decoded fresh for every composition and recycled at the end of this method.
        final Bitmap noiseLayer = BitmapFactory.decodeResource(getResources(), mNoiseBitmapId);

        // The simplest way to draw the entire image is to draw the source bitmap multiple times with an offset.
        final int noiseBitmapWidth = noiseLayer.getWidth();
        final int noiseBitmapHeight = noiseLayer.getHeight();

        final int width = getWidth();
        final int height = getHeight();

        // Tiles from the origin, and the last row and column are clipped by the canvas, e.g. a
        // 256-pixel tile on a 600-wide view draws at x = 0, 256 and 512.
        for (int x = 0; x < width; x += noiseBitmapWidth) {
            for (int y = 0; y < height; y += noiseBitmapHeight) {
                layeredBitmap.drawBitmap(noiseLayer, x, y, noiseLayerPaint);
            }
        }
        noiseLayer.recycle();
    }

    /**
     * Draws the gradient drawable at the origin, scaled to the size of mIllustrationBitmap; it
     * draws nothing when that field is null, e.g. when the illustration was decoded from a
     * resource id.
     */
    void drawFitStartGradientLayer(final Canvas layeredBitmap) {
        if (mIllustrationBitmap != null) {
            final Paint gradientLayerPaint = new Paint();
            gradientLayerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            final int gradientBitmapHeight = mIllustrationBitmap.getHeight();
            final int gradientBitmapWidth = mIllustrationBitmap.getWidth();
            final Drawable gradientDrawable = getResources().getDrawable(R.drawable.blended_layers_fit_start_gradient);
            final Bitmap gradientLayer = drawableToBitmap(gradientDrawable, 0, 0, gradientBitmapWidth, gradientBitmapHeight);
            layeredBitmap.drawBitmap(gradientLayer, 0, 0, gradientLayerPaint);
            gradientLayer.recycle();
        }
    }

    /**
     * Dispatches on the ImageView scale type; every type not listed, such as FIT_CENTER, CENTER or
     * MATRIX, goes to the align-right placement.
     */
    void drawIllustrationLayer(final Canvas layeredBitmap) {
        Bitmap bitmapToUse = getBitmapToUse();

        if (bitmapToUse != null) {
            final ScaleType scaleType = getScaleType();

            if (scaleType == ScaleType.FIT_XY) {
                drawIllustrationBitmapFitXY(layeredBitmap, bitmapToUse);
            } else if (scaleType == ScaleType.CENTER_CROP) {
                drawIllustrationBitmapCenterCrop(layeredBitmap, bitmapToUse);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                drawIllustrationBitmapCenterInside(layeredBitmap, bitmapToUse);
            } else if (scaleType == ScaleType.FIT_START) {
                drawIllustrationBitmapFitStart(layeredBitmap, bitmapToUse);
            } else {
                drawIllustrationBitmapAlignRight(layeredBitmap, bitmapToUse);
            }
        }
    }

    private void drawIllustrationBitmapCenterCrop(final Canvas layeredBitmap, final Bitmap bitmap) {

        float scale;
        float dx = 0, dy = 0;

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        // Compares aspect ratios by cross-multiplying: for a 200×100 bitmap in a 100×100 view,
        // 20000 > 10000, so scale is 1.0 and dx = (100 − 200) / 2 = −50, cropping equally left and
        // right.
        if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
            scale = (float) viewHeight / bitmapHeight;
            dx = (viewWidth - bitmapWidth * scale) * 0.5f;
        } else {
            scale = (float) viewWidth / bitmapWidth;
            dy = (viewHeight - bitmapHeight * scale) * 0.5f;
        }

        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        layeredBitmap.drawBitmap(bitmap, matrix, getIllustrationLayerPaint());
    }

    private void drawIllustrationBitmapCenterInside(final Canvas layeredBitmap, final Bitmap bitmap) {
        // The scale starts at 1, so the bitmap can shrink to fit but is never enlarged.
        float scale = 1;
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
            scale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        }

        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. a 101-pixel bitmap in a
        // 300-pixel view gives 199 × 0.5 + 0.5 = 100.
        final float dx = (int) ((viewWidth - bitmapWidth * scale) * 0.5f + 0.5f);
        final float dy = (int) ((viewHeight - bitmapHeight * scale) * 0.5f + 0.5f);

        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        layeredBitmap.drawBitmap(bitmap, matrix, getIllustrationLayerPaint());
    }

    private void drawIllustrationBitmapFitXY(final Canvas layeredBitmap, final Bitmap bitmap) {

        final RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF dst = new RectF(0, 0, getWidth(), getHeight());

        final Matrix matrix = new Matrix();
        // FILL scales the two axes independently, so the aspect ratio is not kept.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);

        layeredBitmap.drawBitmap(bitmap, matrix, getIllustrationLayerPaint());
    }

    private void drawIllustrationBitmapAlignRight(final Canvas layeredBitmap, final Bitmap bitmap) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        // Height matches the view and width keeps the aspect ratio, with the right edge aligned;
        // top is always 0. E.g. a 300×100 bitmap in a 400×200 view becomes 600 wide with left at
        // −200, cropping the left part.
        final int scaledBitmapHeight = viewHeight;
        // Integer math multiplies before dividing to keep precision.
        final int scaledBitmapWidth = scaledBitmapHeight * bitmap.getWidth() / bitmap.getHeight();

        final int left = viewWidth - scaledBitmapWidth;
        final int top = viewHeight - scaledBitmapHeight;
        final Rect dest = new Rect(left, top, left + scaledBitmapWidth, top + scaledBitmapHeight);

        layeredBitmap.drawBitmap(bitmap, null, dest, getIllustrationLayerPaint());
    }

    private void drawIllustrationBitmapFitStart(final Canvas layeredBitmap, final Bitmap bitmap) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();

        final int scaledBitmapWidth = viewWidth;
        // Width matches the view and height keeps the aspect ratio, anchored at the top-left; any
        // extra height falls below the canvas.
        final int scaledBitmapHeight = bitmap.getHeight() * viewWidth / bitmap.getWidth();

        final Rect dest = new Rect(0, 0, scaledBitmapWidth, scaledBitmapHeight);

        // A Canvas needs a mutable bitmap, and copying keeps the gradient off the shared source
        // bitmap.
        Bitmap mutableIllustrationBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas gradientBitmapCanvas = new Canvas(mutableIllustrationBitmap);
        drawFitStartGradientLayer(gradientBitmapCanvas);
        layeredBitmap.drawBitmap(mutableIllustrationBitmap, null, dest, getIllustrationLayerPaint());
    }

    @SuppressWarnings("static-method")
    Paint getIllustrationLayerPaint() {
        // Returning null makes drawBitmap use the default paint; subclasses in the package can
        // override this method.
        return null;
    }

    protected Bitmap getBitmapToUse() {

        Bitmap illustrationBitmapToUse = null;

        // Under the dark theme no illustration is used unless always-show is set.
        if (mAlwaysShowIllustrationBitmap || !isDarkTheme()) {
            if (mIllustrationBitmap != null) {
                illustrationBitmapToUse = mIllustrationBitmap;
            } else if (mIllustrationBitmapId != -1) {
                mIllustrationBitmap = null;
                // Decoded again on each call, which means once per composition; the result is not
                // stored in a field.
                illustrationBitmapToUse = BitmapFactory.decodeResource(getResources(), mIllustrationBitmapId);
            } else if (getDrawable() instanceof BitmapDrawable) {
                // Stores the drawable's bitmap so later calls take the first branch.
                mIllustrationBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                illustrationBitmapToUse = ((BitmapDrawable) getDrawable()).getBitmap();
            }
        }
        return illustrationBitmapToUse;
    }

    /**
     * Explicit implementation of converting drawing to bitmap.
     * 
     * @param drawable
     *            the drawable to draw
     * @param left
     *            left of the drawable bounds
     * @param top
     *            top of the drawable bounds
     * @param right
     *            right of the drawbale bounds
     * @param bottom
     *            bottom of the drawable bounds
     * @return the bitmap.
     */
    protected Bitmap drawableToBitmap(final Drawable drawable, final int left, final int top, final int right,
            final int bottom) {
        // The bitmap size comes from the bounds, so bounds (0, 0, w, h) give a w×h bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);

        return bitmap;
    }

    protected boolean isDarkTheme() {
        // The recommended theme is looked up again on every call.
        ThemeManager tm = new ThemeManager(getContext());
        return tm.getRecommendedTheme() == R.style.Theme_Fluid_Dark;
    }
}
