/*
 * A ProgressBar subclass that draws progress as a ring arc instead of through the base class's
 * drawables. Construction reads styled attributes into ring paint controllers for progress,
 * optional secondary progress, optional background and indeterminate state, plus a tickmark
 * controller. All of these, with the animation duration, go to a RingProgressBarDelegate, which
 * does the drawing and holds the indeterminate and sign-of-life state. The view keeps only the
 * start and end angles, inner radius and autoscale flag, and passes them to the delegate on draw,
 * layout and dimension changes. Progress drawable and tint overrides log through Log.wtf and do
 * not apply the value, while indeterminate tint is applied to a locally held drawable.
 */
package amazon.fluid.widget;

import amazon.fluid.alexa.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Draws a colored ring on the screen. For all angles, 0deg is high noon / straight up. It is recommended to use a
 * degree value between 0 - 360 but this is not enforced. {@link #setStartAngleDeg(int)} and
 * {@link #setEndAngleDeg(int)} specify the angle range that the ring will draw in degrees.
 */
public class RingProgressBar extends ProgressBar {
    private static final boolean DEBUG = false;
    private static final String TAG = RingProgressBar.class.getSimpleName();

    private static final float DEFAULT_INDETERMINATE_THICKNESS = 10;
    private static final float DEFAULT_THICKNESS = 5;
    private static final float DEFAULT_RADIUS = 100;
    private static final int DEFAULT_ANIMATION_DURATION_MS = 12000;
    private static final int DEFAULT_COLOR = Color.BLACK;
    /**
     * Used as the alpha for the progress ring and tickmarks when no alpha attribute is set; 102
     * out of 255 is 40% opacity.
     */
    static final int DEFAULT_ALPHA = 102;
    private static final float DEFAULT_DASH_WIDTH = 4.5f;
    /**
     * Subtracted from orientation values before they reach the controllers, and added back in
     * getOrientationAngleDeg. An orientation of 0 is therefore stored as -90, and a stored -90
     * reads back as 0.
     */
    private static final int ANGLE_OFFSET_FROM_TWELVE = 90;
    /**
     * Default tickmark sweep, read when the tickmark_sweep attribute is absent.
     */
    static final float DEFAULT_SWEEP = 2f;
    private static final int DEGREES_IN_CIRCLE = 360;

    /**
     * Null until init runs, which is why setIndeterminate checks it before forwarding.
     */
    private RingProgressBarDelegate mRingProgressBarDelegate;
    private DashPathEffect mDashPathEffect;
    private boolean mAutoscaleRadius;
    private int mStartAngle;
    private int mEndAngle;
    /**
     * Holds the raw attribute or setter value until layout; after layout it holds the radius
     * returned by the delegate's onDimensionsChanged.
     */
    private float mRadius;
    /**
     * Set only through the setIndeterminateDrawable overrides, not passed to the base class, and
     * read back by getIndeterminateDrawable.
     */
    private Drawable mIndeterminateDrawable;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_progressBarMediaControllerStyle);
    }

    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The super constructor runs before init, so any overridden method it calls sees a null
     * delegate.
     */
    public RingProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds every paint controller from the styled attributes and then the delegate. The
     * TypedArray is recycled in the finally block even if building a controller throws.
     */
    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Dashes of 4.5 on and 4.5 off, with no phase, handed to the delegate whenever sign of
        // life is set.
        mDashPathEffect = new DashPathEffect(new float[]{DEFAULT_DASH_WIDTH, DEFAULT_DASH_WIDTH}, 0);
        TypedArray typedArray= getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.RingProgressBar, defStyleAttr, defStyleRes);
        try {
            mStartAngle = typedArray.getInt(R.styleable.RingProgressBar_start_angle_deg, 0);
            mEndAngle = typedArray.getInt(R.styleable.RingProgressBar_end_angle_deg, DEGREES_IN_CIRCLE);
            // The attribute is shifted by the 90 degree offset once here, and the result is shared
            // by all five controllers. For example, an attribute of 90 is stored as 0.
            int orientationAngle = typedArray.getInt(R.styleable.RingProgressBar_orientation_angle_deg, 0) -
                    ANGLE_OFFSET_FROM_TWELVE;
            mRadius = typedArray.getDimension(R.styleable.RingProgressBar_ring_inner_radius, DEFAULT_RADIUS);
            float thickness = typedArray.getDimension(R.styleable.RingProgressBar_ring_thickness, DEFAULT_THICKNESS);
            float indeterminateThickness =
                    typedArray.getDimension(R.styleable.RingProgressBar_indeterminate_thickness,
                            DEFAULT_INDETERMINATE_THICKNESS);
            // When no background thickness is given, the background ring matches the progress ring
            // thickness.
            float backgroundThickness = typedArray.getDimension(R.styleable.RingProgressBar_background_thickness,
                    thickness);
            int duration = typedArray.getInt(R.styleable.RingProgressBar_indeterminate_duration,
                    DEFAULT_ANIMATION_DURATION_MS);
            boolean signOfLife = typedArray.getBoolean(R.styleable.RingProgressBar_indeterminate_sign_of_life, false);
            mAutoscaleRadius = typedArray.getBoolean(R.styleable.RingProgressBar_autoscale_radius, true);
            Integer progressColor = typedArray.getColor(R.styleable.RingProgressBar_progress_color, DEFAULT_COLOR);
            // Captured before the alpha is replaced, so the indeterminate ring keeps the color's
            // own alpha. For example, opaque black with the default alpha gives a progress color
            // of 0x66000000 and an indeterminate color of 0xFF000000.
            Integer indeterminateColor = progressColor;
            Integer progressAlpha = typedArray.getInteger(R.styleable.RingProgressBar_progress_alpha, DEFAULT_ALPHA);
            // The progress_alpha value replaces the color's alpha channel rather than scaling it;
            // only the red, green and blue channels are kept.
            progressColor = Color.argb(Math.round(progressAlpha), Color.red(progressColor), Color.green(progressColor),
                    Color.blue(progressColor));
            RingPaintController progressRingController = new RingPaintController.Builder()
                    .withOrientationAngle(orientationAngle)
                    .withPaint(progressColor, thickness, null)
                    .build();
            RingPaintController secondaryRingController;
            // A secondary ring is built only when its color attribute is present, and the color
            // keeps its own alpha. Otherwise null is handed to the delegate.
            if (typedArray.hasValue(R.styleable.RingProgressBar_secondary_progress_color)) {
                Integer secondaryProgressColor
                        = typedArray.getColor(R.styleable.RingProgressBar_secondary_progress_color, DEFAULT_COLOR);
                secondaryRingController = new RingPaintController.Builder()
                        .withOrientationAngle(orientationAngle)
                        .withPaint(secondaryProgressColor, thickness, null)
                        .build();
            }
            else {
                secondaryRingController = null;
            }
            RingPaintController backgroundRingController;
            // A background ring exists only when background_color is given. Its alpha defaults to
            // 0, so without background_alpha the ring is fully transparent.
            if (typedArray.hasValue(R.styleable.RingProgressBar_background_color)) {
                Integer progressBackgroundColor
                        = typedArray.getColor(R.styleable.RingProgressBar_background_color, DEFAULT_COLOR);
                Integer backgroundAlpha = typedArray.getInteger(R.styleable.RingProgressBar_background_alpha, 0);
                progressBackgroundColor = Color.argb(Math.round(backgroundAlpha),
                        Color.red(progressBackgroundColor), Color.green(progressBackgroundColor),
                        Color.blue(progressBackgroundColor));
                backgroundRingController = new RingPaintController.Builder()
                        .withOrientationAngle(orientationAngle)
                        .withPaint(progressBackgroundColor, backgroundThickness, null)
                        .build();
            }
            else {
                backgroundRingController = null;
            }
            RingPaintController indeterminateRingController = new RingPaintController.Builder()
                    .withOrientationAngle(orientationAngle)
                    .withPaint(indeterminateColor, indeterminateThickness, null)
                    .build();
            // A resource id of 0 means the attribute is absent, which gives an empty tickmark
            // array rather than null.
            int tickmarksResId = typedArray.getResourceId(R.styleable.RingProgressBar_tickmarks, 0);
            int[] tickmarkPositions;
            if (tickmarksResId == 0) {
                tickmarkPositions = new int[]{};
            }
            else {
                tickmarkPositions = getResources().getIntArray(tickmarksResId);
            }
            // This alpha is applied only when tickmark_color is set; without it the tickmarks take
            // the progress color and alpha unchanged.
            Integer tickmarkAlpha = typedArray.getInteger(R.styleable.RingProgressBar_tickmark_alpha, DEFAULT_ALPHA);
            Integer tickmarkColor;
            if (typedArray.hasValue(R.styleable.RingProgressBar_tickmark_color)) {
                tickmarkColor = typedArray.getColor(R.styleable.RingProgressBar_tickmark_color, DEFAULT_COLOR);
                tickmarkColor = Color.argb(Math.round(tickmarkAlpha),
                        Color.red(tickmarkColor), Color.green(tickmarkColor), Color.blue(tickmarkColor));
            }
            else {
                // Defaults to the progress color, including its alpha.
                tickmarkColor = progressColor;
            }
            // Tickmarks take the same thickness as the progress ring.
            float tickmarkSweep = typedArray.getFloat(R.styleable.RingProgressBar_tickmark_sweep, DEFAULT_SWEEP);
            TickmarkPaintController tickmarkPaintController = new TickmarkPaintController.Builder()
                    .withOrientationAngle(orientationAngle)
                    .withPaint(tickmarkColor, thickness, null)
                    .withTickmarks(tickmarkPositions)
                    .withSweep(tickmarkSweep)
                    .build();
            // The argument order is primary, indeterminate, secondary, background, tickmark and
            // then duration. The secondary and background controllers may be null.
            mRingProgressBarDelegate = new RingProgressBarDelegate(progressRingController, indeterminateRingController,
                    secondaryRingController, backgroundRingController, tickmarkPaintController, duration);
            // Calls made to setIndeterminate from the super constructor were skipped while the
            // delegate was null. Reading super.isIndeterminate, rather than the overridden getter,
            // copies the base class flag into the delegate.
            setIndeterminate(super.isIndeterminate());
            setSignOfLife(signOfLife);
            // Applies any indeterminate tint the base class already holds to
            // mIndeterminateDrawable, if a drawable has been stored.
            applyIndeterminateTint();
        }
        finally {
            typedArray.recycle();
        }
    }

    /**
     * Debug summary of the view-held geometry fields.
     */
    private String stateToString() {
        return "radius: " + mRadius + ", startAngle: " + mStartAngle + ", endAngle: " + mEndAngle + ", autoscale: "
                + mAutoscaleRadius;
    }

    /**
     * Passes this view and the shared dash effect along with the flag.
     */
    public void setSignOfLife(boolean signOfLife) {
        mRingProgressBarDelegate.setSignOfLife(this, signOfLife, mDashPathEffect);
    }

    public boolean isSignOfLife() {
        return mRingProgressBarDelegate.isSignOfLife();
    }

    /**
     * Keeps the background ring's red, green and blue channels and replaces only the alpha. For
     * example, alpha 255 applied to 0x00112233 gives 0xFF112233.
     */
    public void setBackgroundAlpha(int alpha) {
        int backgroundColor = mRingProgressBarDelegate.getBackgroundRingController().getColor();
        mRingProgressBarDelegate.setBackgroundColor(Color.argb(alpha, Color.red(backgroundColor),
                Color.green(backgroundColor), Color.blue(backgroundColor)));
    }

    /**
     * The delegate always computes a scaled radius, but it is kept only once the view is laid out.
     * Before layout the raw value is stored, and onLayout scales it later.
     */
    public void setRingInnerRadius(float innerRadius) {
        float scaledRadius = mRingProgressBarDelegate.onDimensionsChanged(this, innerRadius, mAutoscaleRadius);
        if (isLaidOut()) {
            mRadius = scaledRadius;
        }
        else {
            mRadius = innerRadius;
        }
        Log.d(TAG, "Using: " + mRadius);
        invalidate();
    }

    public float getRingInnerRadius() {
        return mRadius;
    }

    public void setStartAngleDeg(int startAngle) {
        mStartAngle = startAngle;
        invalidate();
    }

    public int getStartAngleDeg() {
        return mStartAngle;
    }

    public void setEndAngleDeg(int endAngle) {
        mEndAngle = endAngle;
        invalidate();
    }

    public int getEndAngleDeg() {
        return mEndAngle;
    }

    public void setOrientationAngleDeg(int orientationAngleDeg) {
        // The same 90 degree offset used for the attribute value in init is applied here.
        mRingProgressBarDelegate.setOrientationAngle(orientationAngleDeg - ANGLE_OFFSET_FROM_TWELVE);
        invalidate();
    }

    /**
     * Reverses the offset applied on set, so a stored -90 is returned as 0.
     */
    public int getOrientationAngleDeg() {
        return mRingProgressBarDelegate.getOrientationAngle() + ANGLE_OFFSET_FROM_TWELVE;
    }

    /**
     * Changes both the primary and the secondary thickness; the background, indeterminate and
     * tickmark thicknesses stay as they were. The radius is recomputed only after layout, because
     * the delegate needs real view dimensions.
     */
    public void setRingThickness(float ringThickness) {
        mRingProgressBarDelegate.setPrimaryThickness(ringThickness);
        mRingProgressBarDelegate.setSecondaryThickness(ringThickness);
        if (isLaidOut()) {
            mRadius = mRingProgressBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        }
        invalidate();
    }
    public float getRingThickness() {
        return mRingProgressBarDelegate.getPrimaryThickness();
    }

    public void setBackgroundThickness(float backgroundThickness) {
        mRingProgressBarDelegate.setBackgroundThickness(backgroundThickness);
        // The radius returned here is not stored, so mRadius stays unchanged until the next
        // onLayout.
        mRingProgressBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        invalidate();
    }

    public float getBackgroundThickness() {
        return mRingProgressBarDelegate.getBackgroundThickness();
    }

    public void setIndeterminateThickness(float indeterminateThickness) {
        mRingProgressBarDelegate.setIndeterminateThickness(indeterminateThickness);
        mRingProgressBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        invalidate();
    }

    public float getIndeterminateThickness() {
        return mRingProgressBarDelegate.getIndeterminateThickness();
    }

    /**
     * Forwards the new duration to the delegate with no invalidate.
     */
    public void setIndeterminateDuration(int duration) {
        mRingProgressBarDelegate.setDuration(duration);
    }

    public int getIndetermianteDuration() {
        return mRingProgressBarDelegate.getDuration();
    }

    /**
     * Same effect as setSignOfLife.
     */
    public void setIndeterminateSignOfLife(boolean indeterminateSignOfLife) {
        setSignOfLife(indeterminateSignOfLife);
    }

    public void setAutoscaleRadius(boolean autoscaleRadius) {
        mAutoscaleRadius = autoscaleRadius;
        // As with the thickness setters, the recomputed radius is discarded here and mRadius
        // changes only on layout.
        mRingProgressBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        invalidate();
    }

    public boolean getAutoscaleRadius() {
        return mAutoscaleRadius;
    }

    public void setProgressColor(int color) {
        mRingProgressBarDelegate.setPrimaryColor(color);
    }

    public int getProgressColor() {
        return mRingProgressBarDelegate.getPrimaryColor();
    }

    /**
     * Routes to the background ring color instead of the View background.
     */
    @Override
    public void setBackgroundColor(int color) {
        mRingProgressBarDelegate.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return mRingProgressBarDelegate.getBackgroundColor();
    }

    public void setSecondaryProgressColor(int color) {
        mRingProgressBarDelegate.setSecondaryColor(color);
    }

    public int getSecondaryProgressColor() {
        return mRingProgressBarDelegate.getSecondaryColor();
    }

    /**
     * @deprecated Do not use for new code. Use {@link #setIndeterminateTintList(ColorStateList)} to set the color
     * of the indeterminate color.
     */
    @Deprecated
    public void setIndeterminateColor(int color) {
        // A single state set that is empty matches every view state, so the color applies in every
        // state.
        ColorStateList tintList = new ColorStateList(new int[][]{new int[0]}, new int[]{color});
        setIndeterminateTintList(tintList);
    }

    public int getTickmarkColor() {
        return mRingProgressBarDelegate.getTickmarkColor();
    }

    public void setTickmarkColor(int color) {
        mRingProgressBarDelegate.setTickmarkColor(color);
        invalidate();
    }

    public int[] getTickmarkPositions() {
        return mRingProgressBarDelegate.getTickmarkPositions();
    }

    public void setTickmarkPositions(int[] tickmarkPositions) {
        mRingProgressBarDelegate.setTickmarkPositions(tickmarkPositions);
        invalidate();
    }

    public float getTickmarkSweep() {
        return mRingProgressBarDelegate.getTickmarkSweep();
    }

    public void setTickmarkSweep(float tickmarkSweep) {
        mRingProgressBarDelegate.setTickmarkSweep(tickmarkSweep);
        invalidate();
    }

    public float getTickmarkThickness() {
        return mRingProgressBarDelegate.getTickmarkThickness();
    }

    public void setTickmarkThickness(float tickmarkThickness) {
        mRingProgressBarDelegate.setTickmarkThickness(tickmarkThickness);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-runs radius scaling with the current mRadius once the bounds are known. The radius
        // passed in can be a value scaled on an earlier layout.
        mRadius = mRingProgressBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        mRingProgressBarDelegate.onDraw(this, canvas, mStartAngle, mEndAngle);
    }

    @Override
    public synchronized boolean isIndeterminate() {
        return mRingProgressBarDelegate.isIndeterminate();
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        // The super constructor may call this before init has built the delegate.
        if (mRingProgressBarDelegate != null) {
            mRingProgressBarDelegate.setIndeterminate(this, indeterminate);
        }
    }

    /**
     * Left empty so the base class does not jump its own drawables.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        // Do nothing.
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The delegate is told directly with this view, in addition to the onVisibilityChanged
        // callback.
        mRingProgressBarDelegate.onVisibilityChanged(this, visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView can be an ancestor whose visibility changed, not necessarily this view.
        mRingProgressBarDelegate.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the delegate react to being attached, with the view passed in.
        mRingProgressBarDelegate.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the delegate react to detachment; no view is passed.
        mRingProgressBarDelegate.onDetachedFromWindow();
    }

    @Override
    public void setIndeterminateDrawable(Drawable drawable) {
        // Stored locally without calling super, then tinted with the current indeterminate tint.
        mIndeterminateDrawable = drawable;
        applyIndeterminateTint();
    }

    @Override
    public void setIndeterminateDrawableTiled(Drawable drawable) {
        // Stored as given, with no tint applied.
        mIndeterminateDrawable = drawable;
    }

    @Override
    public Drawable getIndeterminateDrawable() {
        return mIndeterminateDrawable;
    }

    @Override
    public void setIndeterminateTintList(ColorStateList tint) {
        super.setIndeterminateTintList(tint);
        // Super stores the tint list, and this re-tints the locally held drawable with it.
        applyIndeterminateTint();
    }

    @Override
    public void setIndeterminateTintMode(PorterDuff.Mode tintMode) {
        super.setIndeterminateTintMode(tintMode);
        applyIndeterminateTint();
    }

    /**
     * Does nothing until a drawable is held and either a tint list or a tint mode is set.
     */
    private void applyIndeterminateTint() {
        final ColorStateList tint = getIndeterminateTintList();
        final PorterDuff.Mode tintMode = getIndeterminateTintMode();
        if (mIndeterminateDrawable != null && (tint != null || tintMode != null)) {
            // mutate gives the drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            mIndeterminateDrawable = mIndeterminateDrawable.mutate();
            if (tint != null) {
                mIndeterminateDrawable.setTintList(tint);
            }
            if (tintMode != null) {
                mIndeterminateDrawable.setTintMode(tintMode);
            }
            if (mIndeterminateDrawable.isStateful()) {
                // Updates a stateful drawable to the view's current state, so a state-dependent
                // tint takes the matching color.
                mIndeterminateDrawable.setState(getDrawableState());
            }
        }
    }

    @Override
    public Drawable getProgressDrawable() {
        // Each drawable and progress tint override from here down logs through Log.wtf. The
        // setters drop their argument, while the getters still return whatever the base class
        // holds.
        Log.wtf(TAG, "Ring progress bar does not support drawables");
        return super.getProgressDrawable();
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        Log.wtf(TAG, "Ring progress bar does not support drawables");
    }

    @Override
    public void setProgressTintList(ColorStateList tint) {
        Log.wtf(TAG, "Ring progress bar does not support tints");
    }

    @Override
    public ColorStateList getProgressTintList() {
        Log.wtf(TAG, "Ring progress bar does not support tints");
        return super.getProgressTintList();
    }

    @Override
    public void setProgressTintMode(PorterDuff.Mode tintMode) {
        Log.wtf(TAG, "Ring progress bar does not support tints");
    }

    @Override
    public PorterDuff.Mode getProgressTintMode() {
        Log.wtf(TAG, "Ring progress bar does not support tints");
        return super.getProgressTintMode();
    }

    @Override
    public void setProgressBackgroundTintList(ColorStateList tint) {
        Log.wtf(TAG, "Ring progress bar does not support tints");
    }

    @Override
    public ColorStateList getProgressBackgroundTintList() {
        Log.wtf(TAG, "Ring progress bar does not support tints");
        return super.getProgressBackgroundTintList();
    }

    @Override
    public void setProgressBackgroundTintMode(PorterDuff.Mode tintMode) {
        Log.wtf(TAG, "Ring progress bar does not support tints");
    }

    @Override
    public PorterDuff.Mode getProgressBackgroundTintMode() {
        Log.wtf(TAG, "Ring progress bar does not support tints");
        return super.getProgressBackgroundTintMode();
    }

    @Override
    public void setSecondaryProgressTintList(ColorStateList tint) {
        Log.wtf(TAG, "Ring progress bar does not support tints");
    }

    @Override
    public ColorStateList getSecondaryProgressTintList() {
        Log.wtf(TAG, "Ring progress bar does not support tints");
        return super.getSecondaryProgressTintList();
    }

    @Override
    public void setSecondaryProgressTintMode(PorterDuff.Mode tintMode) {
        Log.wtf(TAG, "Ring progress bar does not support tints");
    }

    @Override
    public PorterDuff.Mode getSecondaryProgressTintMode() {
        Log.wtf(TAG, "Ring progress bar does not support tints");
        return super.getSecondaryProgressTintMode();
    }

    @Override
    public void setProgressDrawableTiled(Drawable drawable) {
        Log.wtf(TAG, "Ring progress bar does not support drawables");
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        Log.wtf(TAG, "Ring progress bar does not support drawables");
        // Still defers to super, so the base class's own drawable checks keep working while the
        // call is logged.
        return super.verifyDrawable(who);
    }
}
