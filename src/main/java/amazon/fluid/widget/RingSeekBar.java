/*
 * A circular seek bar that draws its progress, secondary progress, background, indeterminate and
 * tickmark rings through a RingSeekBarDelegate, and turns the finger's angle around the ring's
 * center into a progress value. The constructors read styled attributes into paint controllers
 * that are handed to the delegate, which then holds most drawing state. Each layout pass asks the
 * delegate to recompute geometry; the returned radius and the delegate's center are what touch
 * hit-testing and angle mapping use afterwards. Progress changes go to ProgressBar, and then to a
 * listener this class stores itself rather than SeekBar's.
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
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.SeekBar;


/**
 * Angles are degrees measured clockwise from twelve o'clock, the convention getOffset produces.
 * The sweep from mStartAngle to mEndAngle covers progress from 0 to getMax().
 */
public class RingSeekBar extends SeekBar {
    private static final String TAG = RingSeekBar.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final float DEFAULT_RADIUS = 100;
    private static final float DEFAULT_THICKNESS = 6;
    private static final float DEFAULT_INDETERMINATE_THICKNESS = 10;
    private static final float DEFAULT_DASH_WIDTH = 4.5f;
    private static final float DEFAULT_THUMB_OFFSET = 0;
    /**
     * A single touch update that would move progress by more than 90% of max is taken as the
     * finger crossing the seam between end and start, and is pinned to 0 or max instead of jumping
     * across.
     */
    private static final float BUMP_THRESHOLD = 0.9f;

    /**
     * Subtracted from the orientation attribute before it reaches the paint controllers, so an
     * attribute of 0 is passed on as -90.
     */
    private static final int ANGLE_OFFSET_FROM_TWELVE = 90; //3:00
    private static final int DEFAULT_COLOR = Color.BLACK;
    /**
     * Alpha used for the progress and tickmark colors when their alpha attributes are unset. It
     * replaces whatever alpha the color resource carries.
     */
    private static final int DEFAULT_ALPHA = 102;

    private static final int DEFAULT_ANIMATION_DURATION_MS = 2000; // 2s

    /**
     * Owns the paint controllers and drawing geometry; almost every getter and setter below
     * forwards to it. It is null until init runs.
     */
    private RingSeekBarDelegate mRingSeekBarDelegate;

    /**
     * Inner radius. After layout it holds the value returned by the delegate's
     * onDimensionsChanged. isOnBar reads it to find the touch band.
     */
    private float mRadius;
    /**
     * Set from the attribute in init and by setRingThickness; isOnBar reads it as the width of the
     * touch band.
     */
    private float mThickness;
    private boolean mAutoscaleRadius;
    private int mStartAngle;
    private int mEndAngle;
    private Drawable mIndeterminateDrawable;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. It decides whether MOVE and UP
     * continue a drag or start one.
     */
    private boolean mIsDragging;
    private DashPathEffect mDashPathEffect;
    /**
     * Kept here because setOnSeekBarChangeListener is overridden without calling super, so every
     * listener callback comes from this class.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;


    public RingSeekBar(Context context) {
        this(context, null);
    }

    public RingSeekBar(Context context, AttributeSet attrs) {
        // Falls back to the library's media-controller seek bar style attribute when no style is
        // given.
        this(context, attrs, R.attr.f_seekBarMediaControllerStyle);
    }

    public RingSeekBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public RingSeekBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Super must run first. Anything it calls on this class before init sees a null delegate,
        // which setIndeterminate guards against.
        super(context, attrs, defStyle, defStyleRes);
        init(attrs, defStyle, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        // Equal on and off segments of DEFAULT_DASH_WIDTH, passed to the delegate whenever
        // sign-of-life is toggled.
        mDashPathEffect = new DashPathEffect(new float[]{DEFAULT_DASH_WIDTH, DEFAULT_DASH_WIDTH}, 0);

        // Resolves attributes against the theme with the given default style and style resource.
        // The finally block recycles the array even if a read throws.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RingSeekBar, defStyle, defStyleRes);
        try {
            mStartAngle = a.getInt(R.styleable.RingSeekBar_start_angle_deg, 0);
            mEndAngle = a.getInt(R.styleable.RingSeekBar_end_angle_deg, 360);
            // Example: an orientation attribute of 180 becomes 90 for every controller built
            // below.
            int sourceOrientationAngle = a.getInt(R.styleable.RingSeekBar_orientation_angle_deg, 0) - ANGLE_OFFSET_FROM_TWELVE;
            mRadius = a.getDimension(R.styleable.RingSeekBar_ring_inner_radius, DEFAULT_RADIUS);
            mThickness = a.getDimension(R.styleable.RingSeekBar_ring_thickness, DEFAULT_THICKNESS);
            // The background ring defaults to half the ring thickness, 3 instead of 6.
            float backgroundThickness = a.getDimension(R.styleable.RingSeekBar_background_thickness, DEFAULT_THICKNESS / 2);
            float indeterminateThickness = a.getDimension(R.styleable.RingSeekBar_indeterminate_thickness, DEFAULT_INDETERMINATE_THICKNESS);
            int duration = a.getInt(R.styleable.RingSeekBar_indeterminate_duration, DEFAULT_ANIMATION_DURATION_MS);
            boolean signOfLife = a.getBoolean(R.styleable.RingSeekBar_indeterminate_sign_of_life, false);
            mAutoscaleRadius = a.getBoolean(R.styleable.RingSeekBar_autoscale_radius, true);

            Integer primaryProgressColor = a.getColor(R.styleable.RingSeekBar_progress_color, DEFAULT_COLOR);
            Integer progressAlpha = a.getInteger(R.styleable.RingSeekBar_progress_alpha, DEFAULT_ALPHA);
            // Keeps the RGB of the resource color and swaps in the alpha attribute. Default black
            // with alpha 102 becomes 0x66000000.
            primaryProgressColor = Color.argb(Math.round(progressAlpha), Color.red(primaryProgressColor),
                    Color.green(primaryProgressColor), Color.blue(primaryProgressColor));

            float radialThumbOffset = a.getDimension(R.styleable.RingSeekBar_radialThumbOffset, DEFAULT_THUMB_OFFSET);

            // The indeterminate ring shares the primary color, including its replaced alpha.
            Integer indeterminateColor = primaryProgressColor;
            RingPaintController backgroundRingPaintController = null;
            // The background ring exists only when a background color attribute is present;
            // otherwise a null controller goes to the delegate. Its alpha defaults to 0, so a
            // color given without an alpha draws fully transparent.
            if (a.hasValue(R.styleable.RingSeekBar_background_color)) {
                Integer color = a.getColor(R.styleable.RingSeekBar_background_color, DEFAULT_COLOR);
                Integer alpha = a.getInteger(R.styleable.RingSeekBar_background_alpha, 0);
                color = Color.argb(Math.round(alpha), Color.red(color), Color.green(color), Color.blue(color));
                backgroundRingPaintController = new RingPaintController.Builder()
                        .withOrientationAngle(sourceOrientationAngle)
                        .withPaint(color, backgroundThickness, null).build();
            }

            RingPaintController secondaryProgressRingPaintController = null;
            // The secondary ring likewise exists only when its color attribute is set. Its color
            // is used as given, with no alpha replacement, and it takes the primary thickness.
            if (a.hasValue(R.styleable.RingSeekBar_secondary_progress_color)) {
                Integer color = a.getColor(R.styleable.RingSeekBar_secondary_progress_color, DEFAULT_COLOR);
                secondaryProgressRingPaintController = new RingPaintController.Builder()
                        .withOrientationAngle(sourceOrientationAngle)
                        .withPaint(color, mThickness, null).build();
            }

            RingPaintController primaryRingPaintController = new RingPaintController.Builder()
                    .withOrientationAngle(sourceOrientationAngle)
                    .withPaint(primaryProgressColor, mThickness, null).build();

            RingPaintController indeterminateRingPaintController = new RingPaintController.Builder()
                    .withOrientationAngle(sourceOrientationAngle)
                    .withPaint(indeterminateColor, indeterminateThickness, null).build();

            int tickmarkArrayId = a.getResourceId(R.styleable.RingSeekBar_tickmarks, 0);
            int[] tickmarkPositions;
            // A resource id of 0 means no tickmarks attribute, giving an empty position array
            // instead of a resource lookup.
            if (tickmarkArrayId == 0) {
                tickmarkPositions = new int[0];
            } else {
                tickmarkPositions = getResources().getIntArray(tickmarkArrayId);
            }

            Integer tickmarkAlpha = a.getInteger(R.styleable.RingSeekBar_tickmark_alpha, DEFAULT_ALPHA);
            Integer tickmarkColor;
            // tickmark_alpha applies only when tickmark_color is set. Otherwise tickmarks reuse
            // the primary color, which already carries the progress alpha.
            if (a.hasValue(R.styleable.RingSeekBar_tickmark_color)) {
                tickmarkColor = a.getColor(R.styleable.RingSeekBar_tickmark_color, DEFAULT_COLOR);
                tickmarkColor = Color.argb(Math.round(tickmarkAlpha), Color.red(tickmarkColor),
                        Color.green(tickmarkColor), Color.blue(tickmarkColor));
            } else {
                tickmarkColor = primaryProgressColor;
            }

            // Sweep defaults to 2, and tickmarks are drawn at the primary ring thickness.
            float tickmarkSweep = a.getFloat(R.styleable.RingSeekBar_tickmark_sweep, 2f);

            TickmarkPaintController tickmarkPaintController = new TickmarkPaintController.Builder()
                    .withOrientationAngle(sourceOrientationAngle)
                    .withPaint(tickmarkColor, mThickness, null)
                    .withTickmarks(tickmarkPositions)
                    .withSweep(tickmarkSweep)
                    .build();

            mRingSeekBarDelegate = new RingSeekBarDelegate(primaryRingPaintController, indeterminateRingPaintController,
                    secondaryProgressRingPaintController, backgroundRingPaintController, tickmarkPaintController, duration, radialThumbOffset);
            // Now that the delegate exists, the indeterminate flag ProgressBar holds is pushed
            // into it. super.isIndeterminate is needed because this class's override reads from
            // the delegate.
            setIndeterminate(super.isIndeterminate());
            setSignOfLife(signOfLife);
            // Applies any tint the styled attributes gave to an indeterminate drawable that was
            // set before this point.
            applyIndeterminateTint();
        } finally {
            a.recycle();
        }
    }

    /**
     * Reports the current progress to this class's own listener. It is skipped when none is set.
     */
    private void onProgressRefresh(boolean fromUser) {
        if (mOnSeekBarChangeListener != null) {
            this.mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // All drawing is done by the delegate with the current start and end angles; nothing from
        // SeekBar's own drawing is used.
        mRingSeekBarDelegate.onDraw(this, canvas, mStartAngle, mEndAngle);
    }

    @Override
    public synchronized boolean isIndeterminate() {
        return mRingSeekBarDelegate.isIndeterminate();
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        // Ignored while the delegate is null, which is the case until init has built it.
        if (mRingSeekBarDelegate != null) {
            mRingSeekBarDelegate.setIndeterminate(this, indeterminate);
        }
    }

    public void setSignOfLife(boolean alive) {
        mRingSeekBarDelegate.setSignOfLife(this, alive, mDashPathEffect);
    }

    public boolean isSignOfLife() {
        return mRingSeekBarDelegate.isSignOfLife();
    }

    public void setBackgroundAlpha(int alpha) {
        int color = mRingSeekBarDelegate.getBackgroundRingController().getColor();
        // Keeps the RGB of the current background color and replaces only its alpha.
        mRingSeekBarDelegate.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void setRingInnerRadius(float radius) {
        // The delegate is always asked for a radius. Before layout the raw value is kept instead,
        // and onLayout later passes it to the delegate.
        float newRadius = mRingSeekBarDelegate.onDimensionsChanged(this, radius, mAutoscaleRadius);
        if (isLaidOut()) {
            mRadius = newRadius;
        } else {
            mRadius = radius;
        }
        // Logs the radius now stored, which is either the delegate's result or the raw argument.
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

    public void setOrientationAngleDeg(int orientationAngle) {
        // The same 90 degree offset used for the attribute value in init is applied here.
        mRingSeekBarDelegate.setOrientationAngle(orientationAngle - ANGLE_OFFSET_FROM_TWELVE);
        invalidate();
    }

    public int getOrientationAngleDeg() {
        return mRingSeekBarDelegate.getOrientationAngle() + ANGLE_OFFSET_FROM_TWELVE;
    }

    public void setRingThickness(float thickness) {
        // Primary and secondary rings get the same thickness. The radius is recomputed only after
        // layout; before that onLayout will do it.
        mThickness = thickness;
        mRingSeekBarDelegate.setPrimaryThickness(thickness);
        mRingSeekBarDelegate.setSecondaryThickness(thickness);
        if (isLaidOut()) {
            mRadius = mRingSeekBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        }
        invalidate();
    }

    public float getRingThickness() {
        return mRingSeekBarDelegate.getPrimaryThickness();
    }

    public void setBackgroundThickness(float backgroundThickness) {
        mRingSeekBarDelegate.setBackgroundThickness(backgroundThickness);
        // Geometry is recomputed, but the radius the delegate returns is not stored here, so
        // mRadius keeps its value.
        mRingSeekBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        invalidate();
    }

    public float getBackgroundThickness() {
        return mRingSeekBarDelegate.getBackgroundThickness();
    }

    public void setIndeterminateThickness(float indeterminateThickness) {
        mRingSeekBarDelegate.setIndeterminateThickness(indeterminateThickness);
        mRingSeekBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        invalidate();
    }

    public float getIndeterminateThickness() {
        return mRingSeekBarDelegate.getIndeterminateThickness();
    }

    public void setIndeterminateDuration(int ms) {
        mRingSeekBarDelegate.setDuration(ms);
    }

    public int getIndetermianteDuration() {
        return mRingSeekBarDelegate.getDuration();
    }

    public void setIndeterminateSignOfLife(boolean signOfLife) {
        setSignOfLife(signOfLife);
    }

    public void setAutoscaleRadius(boolean autoscaleRadius) {
        mAutoscaleRadius = autoscaleRadius;
        // Re-runs the geometry with the new flag; as with the thickness setters, the returned
        // radius is not stored.
        mRingSeekBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        invalidate();
    }

    public boolean getAutoscaleRadius() {
        return mAutoscaleRadius;
    }

    public void setProgressColor(int color) {
        mRingSeekBarDelegate.setPrimaryColor(color);
    }

    public int getProgressColor() {
        return mRingSeekBarDelegate.getPrimaryColor();
    }

    @Override
    public void setBackgroundColor(int color) {
        mRingSeekBarDelegate.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
        return mRingSeekBarDelegate.getBackgroundColor();
    }

    public void setSecondaryProgressColor(int color) {
        mRingSeekBarDelegate.setSecondaryColor(color);
    }

    public int getSecondaryProgressColor() {
        return mRingSeekBarDelegate.getSecondaryColor();
    }

    public float getRadialThumbOffset() {
        return mRingSeekBarDelegate.getRadialThumbOffset();
    }

    public void setRadialThumbOffset(float radialThumbOffsetDp) {
        mRingSeekBarDelegate.setRadialThumbOffset(radialThumbOffsetDp);
        invalidate();
    }

    @Deprecated
    public void setIndeterminateColor(int color) {
        // An empty state set matches every state, so the single color applies in all states.
        // Routing through setIndeterminateTintList also re-tints the drawable.
        ColorStateList tintList = new ColorStateList(new int[][]{new int[]{}}, new int[]{color});
        setIndeterminateTintList(tintList);
    }

    public int getTickmarkColor() {
        return mRingSeekBarDelegate.getTickmarkColor();
    }

    public void setTickmarkColor(int color) {
        mRingSeekBarDelegate.setTickmarkColor(color);
        invalidate();
    }

    public int[] getTickmarkPositions() {
        return mRingSeekBarDelegate.getTickmarkPositions();
    }

    public void setTickmarkPositions(int[] tickmarkPositions) {
        mRingSeekBarDelegate.setTickmarkPositions(tickmarkPositions);
        invalidate();
    }

    public float getTickmarkSweep() {
        return mRingSeekBarDelegate.getTickmarkSweep();
    }

    public void setTickmarkSweep(float tickmarkSweep) {
        mRingSeekBarDelegate.setTickmarkSweep(tickmarkSweep);
        invalidate();
    }

    public float getTickmarkThickness() {
        return mRingSeekBarDelegate.getTickmarkThickness();
    }

    public void setTickmarkThickness(float tickmarkThickness) {
        mRingSeekBarDelegate.setTickmarkThickness(tickmarkThickness);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is known only now, so the radius is recomputed. Re-setting the current progress
        // with fromUser false redraws at the new geometry and notifies the listener.
        mRadius = mRingSeekBarDelegate.onDimensionsChanged(this, mRadius, mAutoscaleRadius);
        setProgress(this.getProgress());
    }

    /**
     * Hit-tests a touch against a band 10 px wider on each side than the ring. With radius 100 and
     * thickness 6, distances strictly between 90 and 116 from the center count as on the bar.
     */
    private boolean isOnBar(MotionEvent event) {
        float centerX = mRingSeekBarDelegate.getCenterX();
        float centerY = mRingSeekBarDelegate.getCenterY();

        float x = event.getX() - centerX;
        // Screen y grows downward, so it is flipped to make up positive.
        float y = centerY - event.getY();

        float hypot = (float) Math.sqrt(x * x + y * y); //Pythagorean theorem
        float radiusHigh = mRadius + mThickness;
        float radiusLow = mRadius;

        return hypot > radiusLow - 10 && hypot < radiusHigh + 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean triggered = false;
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (isOnBar(event)) {
                        // Inside a container that delays child pressed state, no drag starts on
                        // DOWN. A later MOVE over the bar can start it, and returning true keeps
                        // those events coming.
                        if (!isInScrollingContainer()) {
                            setPressed(true);
                            Drawable thumb = getThumb();
                            if (thumb != null) {
                                invalidate(thumb.getBounds());
                            }
                            onStartTrackingTouch();
                            trackTouchEvent(event);
                            // Asks the parent not to intercept later events, so a scrolling parent
                            // does not take over the drag.
                            attemptClaimDrag();
                        }
                        triggered = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Once dragging, moves track even if the finger leaves the band, so the value
                    // follows the finger anywhere.
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    } else {
                        if (isOnBar(event)) {
                            setPressed(true);
                            Drawable thumb = getThumb();
                            if (thumb != null) {
                                invalidate(thumb.getBounds());
                            }
                            onStartTrackingTouch();
                            trackTouchEvent(event);
                            attemptClaimDrag();
                        }
                    }
                    triggered = true;
                    break;

                case MotionEvent.ACTION_UP:
                    if (mIsDragging) {
                        trackTouchEvent(event);
                        onStopTrackingTouch();
                        setPressed(false);
                    } else {
                        // Click on bar jumps to value
                        onStartTrackingTouch();
                        // Starting and stopping around a single track gives the listener a
                        // complete start, change, stop sequence for a tap.
                        trackTouchEvent(event);
                        onStopTrackingTouch();
                    }
                    triggered = true;
                    invalidate();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Cancel ends the drag without tracking the final position, so progress stays
                    // where the last move left it.
                    if (mIsDragging) {
                        onStopTrackingTouch();
                        setPressed(false);
                    }
                    triggered = true;
                    invalidate();
                    break;

            }
        }
        return triggered;
    }

    /**
     * Walks every ancestor ViewGroup; a single one that delays pressed state is enough. Public, as
     * the platform View method of this name that it overrides.
     */
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * Turns the finger angle into progress. With start 0, end 360 and max 100, a finger at three
     * o'clock gives offset 90, 90/360 = 0.25, progress 25. The cast truncates toward zero, and
     * setProgress reports the change with fromUser true.
     */
    private void trackTouchEvent(MotionEvent event) {
        float centerX = mRingSeekBarDelegate.getCenterX();
        float centerY = mRingSeekBarDelegate.getCenterY();
        float percentTravelledOnRing = getOffset(centerX, centerY, event) / (mEndAngle - mStartAngle);
        float newProgress = percentTravelledOnRing * getMax();
        float percentDelta = (getProgress() - newProgress) / getMax();
        // Example with max 100: at progress 97, a finger crossing past the end to reach 2 gives
        // delta 0.95, so progress becomes 100. From 5, crossing back to 98 gives delta -0.93, so
        // progress becomes 0.
        if (Math.abs(percentDelta) > BUMP_THRESHOLD) {
            newProgress = percentDelta < 0 ? 0 : getMax();
        }
        setProgress((int) newProgress, true);
    }

    private float getOffset(float centerX, float centerY, MotionEvent event) {
        float x = event.getX() - centerX;
        float y = centerY - event.getY();
        // atan2(x, y), with its arguments in that order, measures from twelve o'clock clockwise.
        // It returns -180 to 180, and negatives get 360 added: a finger at nine o'clock gives -90,
        // which becomes 270.
        double angle = Math.atan2(x, y);
        float fingerAngle = (float) Math.toDegrees(angle) + (angle < 0 ? 360 : 0);
        // The result can be negative when the finger is before mStartAngle, which gives negative
        // progress in trackTouchEvent.
        return fingerAngle - mStartAngle;
    }

    private void attemptClaimDrag() {
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        // Does not call super, so SeekBar's own listener stays unset and only this class's code
        // calls back.
        mOnSeekBarChangeListener = l;
    }

    void onStartTrackingTouch() {
        // The flag is set before the listener is told, so a listener can already see a drag in
        // progress.
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Empty hook, called after every key step that onKeyDown handles.
     */
    void onKeyChange() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            int progress = getProgress();
            // D-pad left and right step by one, and only while progress stays within 0 to max. At
            // either end the key falls through to super.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && progress > 0) {
                setProgress(progress - 1, true);
                onKeyChange();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && progress < getMax()) {
                setProgress(progress + 1, true);
                onKeyChange();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean performAccessibilityAction(int action, final Bundle args) {
        boolean retval = false;
        // Super performs the action. On success this class's listener is told with fromUser true;
        // a failed action returns false and notifies no one.
        if (super.performAccessibilityAction(action, args)) {
            onProgressRefresh(true);
            retval = true;
        }
        return retval;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Programmatic changes are reported with fromUser false.
        setProgress(progress, false);
    }

    /**
     * ProgressBar's own setProgress(int, boolean) takes "animate", not "fromUser": the value goes
     * there unanimated, and fromUser goes to this class's listener, which is told after every
     * call, even when the value did not change.
     */
    @Override
    public synchronized void setProgress(int progress, boolean fromUser) {
        super.setProgress(progress, false);
        onProgressRefresh(fromUser);
    }

    @Override
    public void setIndeterminateDrawable(Drawable indeterminateDrawable) {
        // Kept only in this field and never passed to super, so ProgressBar's own indeterminate
        // drawable stays as it was.
        mIndeterminateDrawable = indeterminateDrawable;
        applyIndeterminateTint();
    }

    @Override
    public void setIndeterminateDrawableTiled(Drawable indeterminateDrawable) {
        // Unlike the untiled setter, no tint is applied here.
        mIndeterminateDrawable = indeterminateDrawable;
    }

    @Override
    public Drawable getIndeterminateDrawable() {
        return mIndeterminateDrawable;
    }

    @Override
    public void setIndeterminateTintList(ColorStateList tint) {
        super.setIndeterminateTintList(tint);
        applyIndeterminateTint();
    }

    @Override
    public void setIndeterminateTintMode(PorterDuff.Mode tintMode) {
        super.setIndeterminateTintMode(tintMode);
        applyIndeterminateTint();
    }

    private void applyIndeterminateTint() {
        ColorStateList indeterminateTintList = getIndeterminateTintList();
        PorterDuff.Mode indeterminateTintMode = getIndeterminateTintMode();
        // Nothing happens without a drawable or with neither a tint list nor a tint mode set.
        if (mIndeterminateDrawable != null && (indeterminateTintList != null || indeterminateTintMode != null)) {
            // Mutating first keeps the tint from reaching other drawables that share the same
            // constant state.
            mIndeterminateDrawable = mIndeterminateDrawable.mutate();

            if (indeterminateTintList != null) {
                mIndeterminateDrawable.setTintList(indeterminateTintList);
            }
            if (indeterminateTintMode != null) {
                mIndeterminateDrawable.setTintMode(indeterminateTintMode);
            }

            // A stateful drawable is synced to the view's current drawable state, so state-based
            // tint colors resolve correctly.
            if (mIndeterminateDrawable.isStateful()) {
                int[] drawableState = getDrawableState();
                mIndeterminateDrawable.setState(drawableState);
            }
        }
    }

    @Override
    public Drawable getProgressDrawable() {
        Log.v(TAG, "Ring progress bar does not support drawables getProgressDrawable()");
        // Getters of unsupported progress properties log and return whatever ProgressBar holds;
        // the matching setters below only log and change nothing.
        return super.getProgressDrawable();
    }

    @Override
    public void setProgressDrawable(Drawable d) {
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
    public void setProgressDrawableTiled(Drawable d) {
        Log.wtf(TAG, "Ring progress bar does not support drawables (setProgressDrawableTiled)");
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who);
    }
}
