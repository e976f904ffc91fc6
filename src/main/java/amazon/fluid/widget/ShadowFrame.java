package amazon.fluid.widget;

import amazon.fluid.alexa.R;
import amazon.fluid.util.BitmapDrawableCache;
import amazon.fluid.util.SettingsUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

/**
 * ShadowFrame allows a child view of {@link ShadowFrame} to have a shadow.
 * <pre>
 * variables to adjust shadow's appearance include:
 *     {@code shadowOffsetX}
 *     {@code shadowOffsetY}
 *     {@code shadowBlurRadius}
 *     {@code shadowScale}
 *     {@code alpha}
 *     {@code shadowColor}
 *
 *     computation detail:
 *     1. compute alpha channel a mask using a given shape (default is rectangle) and
 *        a BlurMaskFilter(with given blur radius) as shadow shape
 *     2. apply porter-duff dst_in mode to colorize the shadow
 *     3. translate the shadow by (-blurRadius + shadowOffsetX, -blurRadius + shadowOffsetY)
 *     4. paint with (alpha, shadowColor)
 *</pre>
 */
public class ShadowFrame extends SpeechStatesRelativeLayout {
    /**
     * A system property with this name overrides the max size attribute when it holds a value of 0
     * or more.
     */
    private static final String SHADOW_SIZE_PROP =
            "persist.fluid.shadow.max_size";
    /**
     * Shadow alpha is stored in the paint as 0-255. For example, 0.5f becomes round(127.5) = 128,
     * which reads back as about 0.502.
     */
    private static final float FULL_ALPHA = 255.0f;
    private static final boolean DEFAULT_ENABLE_PRESS_ANIMATION = true;
    private static final int DEFAULT_MAX_SIZE = 0;
    private final static int DEFAULT_COLOR = Color.parseColor("#000000");
    private final static int DEFAULT_BLUR_RADIUS = 40;
    private final static float DEFAULT_SHADOW_OFFSET_Y = 20.0f;
    private final static float DEFAULT_SHADOW_SCALE = 1.0f;
    /**
     * Float setters ignore changes of 0.01 or less, so setting the same value again does not
     * rebuild or redraw the shadow.
     */
    private final static float EPSILON = 0.01f;

    /**
     * Shared by all instances. Frames with equal keys reuse one bitmap, and each frame re-erases
     * and redraws that bitmap in invalidateShadowBitmap.
     */
    private static final BitmapDrawableCache BITMAP_DRAWABLE_CACHE = new BitmapDrawableCache();

    private Bitmap mShadowBitmap;

    // used to draw bitmap, this is allocated to avoid allocating on onDraw
    private final Rect mShadowBitmapRect = new Rect(0, 0, 0 ,0);
    // same as mShadowBitmapRect, this is allocated to avoid allocating on onDraw
    private final RectF mShadowRectF = new RectF(0, 0, 0, 0);
    // Paint used to generate and draw the shadow bitmap
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mShadowOffsetX;
    private float mShadowOffsetY = DEFAULT_SHADOW_OFFSET_Y;

    private int mBlurRadius = DEFAULT_BLUR_RADIUS;
    private float mShadowScale = DEFAULT_SHADOW_SCALE;
    private String mBitmapDrawableKey = "";
    /**
     * A value of -1 means no animator is set. The touch listener is installed only when all four
     * animators are set.
     */
    private int mShadowPressDownAnimator = -1;
    private int mShadowPressUpAnimator = -1;
    private int mChildPressDownAnimator = -1;
    private int mChildPressUpAnimator = -1;
    protected int mPerfShadowMaxSize;

    /**
     * CTOR.
     *
     * @param context context
     * @param attrs attributeSet
     * @param defStyleAttr style
     * @param defStyleRes device specific style
     */
    public ShadowFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public ShadowFrame(Context context) {
        this(context, null);
    }

    public ShadowFrame(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_shadowFrameStyle);
    }

    public ShadowFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void init(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ShadowFrame,
                defStyleAttr, defStyleRes);
        try {
            mShadowOffsetX = ta.getDimension(R.styleable.ShadowFrame_f_shadowOffsetX, 0);
            mShadowOffsetY = ta.getDimension(R.styleable.ShadowFrame_f_shadowOffsetY, DEFAULT_SHADOW_OFFSET_Y);
            mShadowScale = ta.getFloat(R.styleable.ShadowFrame_f_shadowScale, DEFAULT_SHADOW_SCALE);
            mBlurRadius = ta.getDimensionPixelOffset(R.styleable.ShadowFrame_f_shadowBlurRadius, DEFAULT_BLUR_RADIUS);
            // A zero or negative radius is rejected because the blur filter and the bitmap padding
            // both depend on it.
            if (mBlurRadius <= 0) {
                throw new IllegalArgumentException("shadowBlurRadius must be > 0");
            }
            mShadowPaint.setColor(ta.getColor(R.styleable.ShadowFrame_f_shadowColor, DEFAULT_COLOR));
            float alpha = ta.getFloat(R.styleable.ShadowFrame_f_shadowAlpha, 1.0f);
            mShadowPaint.setAlpha(Math.round(alpha * FULL_ALPHA));

            mPerfShadowMaxSize = ta.getInteger(R.styleable.ShadowFrame_f_shadowMaxSize, DEFAULT_MAX_SIZE);
            // Do a system properties override
            int shadowMaxSize = SettingsUtil.get(SHADOW_SIZE_PROP, -1,
                new  SettingsUtil.IParser<Integer>() {
                    @Override public Integer parse(final String str) {
                        return Integer.parseInt(str);
                    }
                });
            if (shadowMaxSize >= 0) {
                mPerfShadowMaxSize = shadowMaxSize;
            }

            boolean enablePressAnimation = ta.getBoolean(R.styleable.ShadowFrame_f_enablePressAnimation,
                    DEFAULT_ENABLE_PRESS_ANIMATION);
            if (enablePressAnimation) {
                mShadowPressDownAnimator = ta.getResourceId(R.styleable.ShadowFrame_f_shadowPressDownAnimator,
                        R.animator.f_horizontal_list_shadow_press_down);
                mShadowPressUpAnimator = ta.getResourceId(R.styleable.ShadowFrame_f_shadowPressUpAnimator,
                        R.animator.f_horizontal_list_shadow_press_up);
                mChildPressDownAnimator = ta.getResourceId(R.styleable.ShadowFrame_f_childPressDownAnimator,
                        R.animator.f_horizontal_list_image_press_down);
                mChildPressUpAnimator = ta.getResourceId(R.styleable.ShadowFrame_f_childPressUpAnimator,
                        R.animator.f_horizontal_list_image_press_up);

                updateTouchListener();
            }
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shadow bitmap depends on the view size, so it is rebuilt after every layout.
        init();
    }

    /**
     * prepare to draw the shadow by creating the shadow bitmap
     */
    private void init() {
        // The view must draw and must not clip, because the shadow is drawn outside the view's
        // bounds.
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        invalidateShadowBitmap();
    }

    /**
     * prepare shadow bitmap to draw, it contains two steps:
     * 1. create a shadow mask using android blur mask,
     * 2. apply the user-defined shadow color {@link #setShadowColor(int)}
     */
    public final void invalidateShadowBitmap() {
        // The bitmap is padded by the blur radius on every side. For example, a 100x50 view with
        // radius 40 gives a 180x130 bitmap.
        mShadowBitmapRect.right = getWidth() + mBlurRadius * 2;
        mShadowBitmapRect.bottom = getHeight() + mBlurRadius * 2;
        // reallocate mShadowBitmap only if necessary
        String currentShadowFrameKey = getShadowFrameKey();
        // The bitmap is only swapped when the key changes. The key covers class, alpha, scale,
        // blur, height, width and color.
        if (!mBitmapDrawableKey.equals(currentShadowFrameKey)) {
            mBitmapDrawableKey = currentShadowFrameKey;
            BitmapDrawable bitmapDrawable = BITMAP_DRAWABLE_CACHE.getBitmapFromMemCache(mBitmapDrawableKey);
            if (bitmapDrawable != null) {
                mShadowBitmap = bitmapDrawable.getBitmap();
            } else {
                // A zero-size view still gets a bitmap of 2*radius by 2*radius, because the radius
                // is always greater than 0.
                mShadowBitmap = Bitmap.createBitmap(mShadowBitmapRect.width(),
                        mShadowBitmapRect.height(), Bitmap.Config.ARGB_8888);
                BITMAP_DRAWABLE_CACHE.addBitmapToMemoryCache(mBitmapDrawableKey,
                        new BitmapDrawable(getResources(), mShadowBitmap));
            }
        }

        // canvas to draw shadow bitmap
        mShadowBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mShadowBitmap);
        // move canvas since the shadow bitmap is 2*blur radius larger than this
        canvas.translate(mBlurRadius, mBlurRadius);

        // apply blur
        mShadowPaint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
        // DST_IN keeps the blurred mask's coverage and tints it with the paint color.
        mShadowPaint.setColorFilter(new PorterDuffColorFilter(mShadowPaint.getColor(),
                PorterDuff.Mode.DST_IN));
        // draw shadow shape
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        drawShadowShape(canvas, rectF, mShadowPaint);
        // redraw
        invalidate();
    }

    /**
     * Unlike setShadowBlurRadius, this skips validation and does not rebuild the bitmap. The new
     * radius takes effect on the next invalidateShadowBitmap.
     */
    void setBlurRadius(int blurRadius) {
        this.mBlurRadius = blurRadius;
    }

    Bitmap getShadowBitmap() {
        return mShadowBitmap;
    }

    /**
     * set shadow blur radius
     * @param blurRadius must be > 0
     */
    public void setShadowBlurRadius(int blurRadius) {
        // The check for a value of 0 or less runs only when the value changes. An equal value
        // returns before validation.
        if (blurRadius != mBlurRadius) {
            if (blurRadius <= 0) {
                throw new IllegalArgumentException("radius must be > 0");
            }
            mBlurRadius = blurRadius;
            invalidateShadowBitmap();
        }
    }

    /**
     * set shadow color
     * @param color color
     */
    public void setShadowColor(int color) {
        if (color != mShadowPaint.getColor()) {
            mShadowPaint.setColor(color);
            invalidateShadowBitmap();
        }
    }

    private boolean notSameFloat(float f1, float f2) {
        return Math.abs(f1 - f2) > EPSILON;
    }

    /**
     * set shadow alpha from [0.0f, 1.0f], i.e. transparent to opaque. This will *also* set alpha to
     * view.
     * @param alpha alpha
     */
    @Override
    public void setAlpha(float alpha) {
        if (notSameFloat(alpha, getAlpha())) {
            super.setAlpha(alpha);
            setShadowAlpha(alpha);
        }
    }

    /**
     * set shadow alpha from [0.0f, 1.0f], i.e. transparent to opaque
     * @param alpha alpha
     */
    public void setShadowAlpha(float alpha) {
        // The comparison uses the paint's rounded 0-255 alpha, so very small changes may not
        // trigger a rebuild.
        if (notSameFloat(alpha, getShadowAlpha())) {
            mShadowPaint.setAlpha(Math.round(alpha * FULL_ALPHA));
            invalidateShadowBitmap();
        }
    }

    /**
     * get shadow alpha from [0.0f, 1.0f], i.e. transparent to opaque
     * @return alpha
     */
    public float getShadowAlpha() {
        return mShadowPaint.getAlpha() / FULL_ALPHA;
    }

    /**
     * Tells whether the bitmap for this frame's current shadow is in the cache.
     *
     * @return boolean that indicate if the bitmap of the shadow is in cache.
     */
    public boolean bitmapInCache() {
        // This checks the current size and settings, so the answer can change after a layout or a
        // setter call.
        return (BITMAP_DRAWABLE_CACHE.getBitmapFromMemCache(getShadowFrameKey()) != null);
    }

    /**
     * Override this to have other shape other than rect.
     *
     * @param canvas canvas
     * @param rectF  bound of canvas
     * @param paint  paint
     */
    protected void drawShadowShape(Canvas canvas, RectF rectF, Paint paint) {
        canvas.drawRect(rectF, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShadowBitmap != null) {
            canvas.save();

            // apply user-define translation
            canvas.translate(-mBlurRadius + mShadowOffsetX, -mBlurRadius + mShadowOffsetY);
            // apply inherited translation
            canvas.concat(getMatrix());

            // The scale shrinks or grows the bitmap about its center. For example, with scale 0.8
            // and width 180, left = 18 and right = 162.
            mShadowRectF.left = (1 - mShadowScale) / 2 * mShadowBitmap.getWidth();
            mShadowRectF.top = (1 - mShadowScale) / 2 * mShadowBitmap.getHeight();
            mShadowRectF.right = mShadowBitmap.getWidth() - mShadowRectF.left;
            mShadowRectF.bottom = mShadowBitmap.getHeight() - mShadowRectF.top;

            canvas.drawBitmap(mShadowBitmap, mShadowBitmapRect, mShadowRectF, mShadowPaint);

            canvas.restore();
        }
    }

    /**
     * set user-define shadow translation on x axis
     * @param shadowOffsetX offset to translate
     */
    public void setShadowOffsetX(float shadowOffsetX) {
        if (notSameFloat(shadowOffsetX, mShadowOffsetX)) {
            mShadowOffsetX = shadowOffsetX;
            invalidate();
        }
    }

    /**
     * get user-define shadow translation on x axis
     * @return offset to translate
     */
    public float getShadowOffsetX() {
        return mShadowOffsetX;
    }

    /**
     * set user-define shadow translation on y axis
     * @param shadowOffsetY offset to translate
     */
    public void setShadowOffsetY(float shadowOffsetY) {
        if (notSameFloat(shadowOffsetY, mShadowOffsetY)) {
            mShadowOffsetY = shadowOffsetY;
            invalidate();
        }
    }

    /**
     * get user-define shadow translation on y axis
     * @return offset to translate
     */
    public float getShadowOffsetY() {
        return mShadowOffsetY;
    }

    /**
     * set user-define shadow scale
     * @param shadowScale scale
     */
    public void setShadowScale(float shadowScale) {
        if (notSameFloat(shadowScale, mShadowScale)) {
            mShadowScale = shadowScale;
            invalidate();
        }
    }

    /**
     * get user-define shadow scale
     * @return scale
     */
    public float getShadowScale() {
        return mShadowScale;
    }

    /**
     * Reports the shadow's vertical offset as the translation on the z axis.
     * @return elevation to be used
     */
    @Override
    public float getTranslationZ() {
        return mShadowOffsetY;
    }

    /**
     * This is a no-op, so the Z translation cannot be changed and always reads as the shadow
     * offset.
     */
    @Override
    public final void setTranslationZ(float translationZ) {}

    /**
     * Elevation is ignored.
     * @param elevation elevation
     */
    @Override
    public final void setElevation(float elevation) {}

    /**
     * Set the ID for the animator played on the shadow when the frame is pressed down
     * @param resId id for the animator
     */
    public void setShadowPressDownAnimator(int resId) {
        mShadowPressDownAnimator = resId;
        updateTouchListener();
    }

    /**
     * Set the ID for the animator played on the shadow when the press is released
     * @param resId id for the animator
     */
    public void setShadowPressUpAnimator(int resId) {
        mShadowPressUpAnimator = resId;
        updateTouchListener();
    }

    /**
     * Set the ID for the animator played on the child when the frame is pressed down
     * @param resId id for the animator
     */
    public void setChildPressDownAnimator(int resId) {
        mChildPressDownAnimator = resId;
        updateTouchListener();
    }

    /**
     * Set the ID for the animator played on the child when the press is released
     * @param resId id for the animator
     */
    public void setChildPressUpAnimator(int resId) {
        mChildPressUpAnimator = resId;
        updateTouchListener();
    }

    /**
     * The listener is replaced only when all four animators are set. If one is set back to -1, the
     * existing listener is kept.
     */
    private void updateTouchListener() {
        if (mShadowPressDownAnimator != -1 && mShadowPressUpAnimator != -1 && mChildPressDownAnimator != -1 &&
                mChildPressUpAnimator != -1) {
            setOnTouchListener(new ShadowItemPressTouchListener(this, mShadowPressDownAnimator,
                    mShadowPressUpAnimator, mChildPressDownAnimator,
                    mChildPressUpAnimator));
        }
    }

    /**
     * A way to differentiate ShadowFrame types for the shadows in the cache
     * @return a key used as prefix to generate the bitmap key to store in the cache
     */
    protected String getShadowClassKey() {
        return "RECT_";
    }

    /**
     * Alpha and scale are truncated to tenths. For example, alpha 1.0, scale 1.0, radius 40, a
     * 100x50 view and black color give "RECT_A10S10B40H50W100Cff000000".
     */
    private String getShadowFrameKey() {
        return new StringBuilder()
          .append(getShadowClassKey())
          .append("A")
          .append((int) (getShadowAlpha() * 10))
          .append("S")
          .append((int) (mShadowScale * 10))
          .append("B")
          .append(mBlurRadius)
          .append("H")
          .append(getHeight())
          .append("W")
          .append(getWidth())
          .append("C")
          .append(Integer.toHexString(mShadowPaint.getColor()))
          .toString();
    }
}
