/*
 * Draws a ring-shaped progress indicator for a ProgressBar by handing each layer to its own paint
 * controller: primary, secondary, background, indeterminate and tickmark rings. The owning view
 * forwards layout, draw, visibility and attach events here. onDimensionsChanged must run before
 * onDraw, because it stores the padded bounds and centre that drawing relies on and fits every
 * controller's oval into them. In determinate mode the sweeps scale with progress. In
 * indeterminate mode the indeterminate drawable is spun by a repeating AlphaAnimation whose alpha,
 * from 0 to 1, is read as the fraction of a full turn. The remaining methods relay thickness,
 * colour, orientation and tickmark settings to the controllers.
 */
package amazon.fluid.widget;

import android.graphics.Canvas;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

class RingProgressBarDelegate
{
    /**
     * The logcat tag for this class.
     */
    private static final String TAG = RingProgressBarDelegate.class.getSimpleName();
    /**
     * Logger boolean for debugging.
     */
    private static final boolean DEBUG = false;

    /**
     * Turns the 0..1 animation fraction into rotation degrees in drawIndeterminate.
     */
    static final int DEGREES_IN_CIRCLE = 360;

    private static final float DEFAULT_MAX_ALPHA = 0.5f;

    /**
     * Drawing, layout and orientation skip any null controller, and so do the thickness accessors
     * and the secondary colour accessors. The other colour and tickmark accessors call their
     * controller directly, so those controllers must be present when those accessors are used.
     */
    protected final TickmarkPaintController mTickmarkRingController;
    protected final RingPaintController mPrimaryRingController;
    protected final RingPaintController mIndeterminateRingController;
    protected final RingPaintController mSecondaryRingController;
    protected final RingPaintController mBackgroundRingController;

    /**
     * Rotation pivot for the indeterminate drawable, set in onDimensionsChanged from the padded
     * bounds.
     */
    private int mCenterX;
    private int mCenterY;

    /**
     * Padded view bounds, null until onDimensionsChanged first runs; drawIndeterminate sizes the
     * drawable to it.
     */
    private Rect mVisibleRect;

    /**
     * Non-null only while indeterminate animation runs; onDraw keeps requesting frames while it
     * exists, and clearing it stops that loop.
     */
    private Animation mAnimation;
    private boolean mIndeterminate;
    private boolean mSignOfLife;

    /**
     * Length of one full turn in milliseconds; read only in startAnimation, so a new value applies
     * from the next start.
     */
    private int mDuration;
    private final Interpolator mInterpolator;

    RingProgressBarDelegate(RingPaintController primaryRingController,
                            RingPaintController indeterminateRingController,
                            RingPaintController secondaryRingController, RingPaintController backgroundRingController,
                            TickmarkPaintController tickmarkRingController, final int duration)
    {
        mPrimaryRingController = primaryRingController;
        mIndeterminateRingController = indeterminateRingController;
        mSecondaryRingController = secondaryRingController;
        mBackgroundRingController = backgroundRingController;
        mTickmarkRingController = tickmarkRingController;
        this.mDuration = duration;

        // Linear timing makes the alpha, and so the rotation angle, advance at a constant rate.
        mInterpolator = new LinearInterpolator();
    }

    /**
     * The view's own area inside its padding, in its own (drawing) coordinates. Example: width
     * 100, paddings 4 each gives left 4, right 96.
     */
    static Rect getVisibleRect(View view)
    {
        final int left = view.getPaddingLeft();
        final int right = view.getWidth() - view.getPaddingRight();
        final int top = view.getPaddingTop();
        final int bottom = view.getHeight() - view.getPaddingBottom();

        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns the primary controller's scaled radius when auto radius is on and that value is
     * non-zero; otherwise it returns the radius passed in.
     */
    float onDimensionsChanged(View view, float radius, boolean enableAutoRadius)
    {
        mVisibleRect = getVisibleRect(view);

        mCenterX = mVisibleRect.centerX();
        mCenterY = mVisibleRect.centerY();


        buildUsableOval(mVisibleRect, radius, mPrimaryRingController, enableAutoRadius);

        buildUsableOval(mVisibleRect, radius, mIndeterminateRingController, enableAutoRadius);

        buildUsableOval(mVisibleRect, radius, mSecondaryRingController, enableAutoRadius);

        buildUsableOval(mVisibleRect, radius, mBackgroundRingController, enableAutoRadius);

        buildUsableOval(mVisibleRect, radius, mTickmarkRingController, enableAutoRadius);


        float newRadius = radius;
        if (enableAutoRadius && mPrimaryRingController.getScaledRadius() != 0)
        {
            newRadius = mPrimaryRingController.getScaledRadius();
        }

        return newRadius;
    }

    /**
     * Sweeps are proportional to progress over max. Example: offset 0, end 360, progress 25, max
     * 100 gives a primary sweep of 90 degrees.
     */
    void onDraw(ProgressBar progressBar, Canvas canvas, int degreeOffset, int degreeEnd)
    {
        int degreesSweep = degreeEnd - degreeOffset;
        float primarySweep = (float) degreesSweep * progressBar.getProgress() / progressBar.getMax();
        float secondarySweep = (float) degreesSweep * progressBar.getSecondaryProgress() / progressBar.getMax();
        float backgroundSweep = degreesSweep;

        if (mIndeterminate)
        {
            // The indeterminate path draws only the rotating drawable; the determinate rings and
            // tickmarks are not drawn.
            drawIndeterminate(progressBar, canvas, degreeOffset, DEGREES_IN_CIRCLE);
            if (mAnimation != null)
            {
                // Posting the next frame on every draw keeps the rotation moving for as long as
                // the animation exists.
                progressBar.postInvalidateOnAnimation();
            }
        } else
        {
            // Order matters: background first, then secondary, then primary, so that primary
            // progress paints over the other two.
            drawRing(canvas, mBackgroundRingController, degreeOffset, backgroundSweep);
            drawRing(canvas, mSecondaryRingController, degreeOffset, secondarySweep);
            drawRing(canvas, mPrimaryRingController, degreeOffset, primarySweep);

            if (mTickmarkRingController != null)
            {
                mTickmarkRingController.drawTickmarks(canvas, degreeOffset);
            }
        }
    }

    /**
     * save and restore keep the rotation from affecting anything drawn later on the canvas.
     * Example: an alpha of 0.25 rotates the drawable 90 degrees about the stored centre. A null
     * indeterminate drawable draws nothing.
     */
    void drawIndeterminate(ProgressBar progressBar, Canvas canvas, int degreeOffset, float degreesSweep)
    {
        Drawable background = progressBar.getIndeterminateDrawable();
        if (background != null)
        {
            background.setBounds(mVisibleRect);

            float angle = getAnimationProgress(progressBar);

            canvas.save();
            canvas.rotate(angle * DEGREES_IN_CIRCLE, mCenterX, mCenterY);
            background.draw(canvas);
            canvas.restore();
        }
    }

    synchronized boolean isIndeterminate()
    {
        return mIndeterminate;
    }

    /**
     * Starts or stops the animation only when the mode actually changes, so repeated calls with
     * the same value have no effect.
     */
    synchronized void setIndeterminate(View view, boolean indeterminate)
    {
        if (mIndeterminate != indeterminate)
        {
            mIndeterminate = indeterminate;

            if (mIndeterminate)
            {
                startAnimation(view);
            } else
            {
                stopAnimation();
            }
        }
    }

    /**
     * true clears the path effect on the indeterminate ring; false applies the given effect. A
     * call with the current value leaves the path effect untouched.
     */
    void setSignOfLife(View view, boolean signOfLife, PathEffect pathEffect)
    {
        if (signOfLife != mSignOfLife)
        {

            if (signOfLife)
            {
                mIndeterminateRingController.setPathEffect(null);
            } else
            {
                mIndeterminateRingController.setPathEffect(pathEffect);
            }

            // redraw with the new path effect
            if (isIndeterminate())
            {
                view.postInvalidate();
            }

            mSignOfLife = signOfLife;
        }
    }

    boolean isSignOfLife()
    {
        return mSignOfLife;
    }

    /**
     * The animation is never attached to the view; drawIndeterminate drives it by hand through
     * getTransformation. An existing instance is reset and reused.
     */
    private void startAnimation(View view)
    {
        if (mAnimation == null)
        {
            mAnimation = new AlphaAnimation(0, 1);
            mAnimation.setInterpolator(mInterpolator);
        } else
        {
            mAnimation.reset();
        }
        // Start over from the beginning on each cycle
        mAnimation.setRepeatMode(Animation.RESTART);
        // Repeat forever
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setDuration(mDuration);
        // A start time of -1 makes the clock start at the first getTransformation call, which the
        // postInvalidate below brings about.
        mAnimation.setStartTime(-1);

        view.postInvalidate();
    }

    /**
     * After this, getAnimationProgress returns 1, a full turn, which looks the same as no
     * rotation.
     */
    private void stopAnimation()
    {
        if (mAnimation != null)
        {
            mAnimation.cancel();
            mAnimation = null;
        }
    }

    /**
     * Hidden views stop spinning, and any other visibility restarts the animation from the
     * beginning. Nothing happens when the view is in determinate mode.
     */
    void onVisibilityChanged(View changedView, int visibility)
    {
        if (isIndeterminate())
        {
            if (visibility == View.GONE || visibility == View.INVISIBLE)
            {
                stopAnimation();
            } else
            {
                startAnimation(changedView);
            }
        }
    }

    void onAttachedToWindow(View view)
    {
        if (isIndeterminate())
        {
            startAnimation(view);
        }
    }

    void onDetachedFromWindow()
    {
        if (isIndeterminate())
        {
            stopAnimation();
        }
    }

    /**
     * Reads the current alpha as the turn fraction. Example: with a duration of 1000 ms, 250 ms
     * after the first frame gives 0.25. A new Transformation is allocated on every call.
     */
    private float getAnimationProgress(View view)
    {
        float alpha = 1.0f;
        if (mAnimation != null)
        {
            Transformation transformation = new Transformation();
            mAnimation.getTransformation(view.getDrawingTime(), transformation);
            alpha = transformation.getAlpha();
        }
        return alpha;
    }

    private void drawRing(Canvas canvas, RingPaintController paintController, int degreeOffset,
                          float degreesSweep)
    {
        if (null != paintController)
        {
            paintController.drawSegment(canvas, degreeOffset, degreesSweep);
        }
    }

    /**
     * The oval starts as the full rect and is then inset so that it is centred. With auto radius,
     * the radius is capped so that the ring's thickness fits across the short side. Example: width
     * 200, height 100, thickness 10, radius 60 gives min(60, (100 - 10) / 2) = 45, then dx = 55
     * and dy = 5, an oval 90 across.
     */
    private void buildUsableOval(Rect rect, float radius, RingPaintController paintController, boolean enableAutoRadius)
    {
        if (null != paintController)
        {
            final int rectWidth = rect.width();
            final int rectHeight = rect.height();
            final float thickness = paintController.getThickness();
            final RectF oval = paintController.getOval();
            oval.set(rect);
            // Integer division and the int casts truncate: thickness 11 on a short side of 100
            // gives 44, not 44.5.
            final int computeMinRadius = Math.min((int) radius, (Math.min(rectWidth, rectHeight) - (int) thickness) / 2);

            if (computeMinRadius < radius && enableAutoRadius)
            {
                Log.i(TAG, String.format("Radius of ring is reduced from %d to %d to avoid clipping",
                        (int) radius, computeMinRadius));
            }

            if (enableAutoRadius)
            {
                float dy = 0;
                float dx = 0;

                // No inset is applied on an axis whose half-length is already no bigger than the
                // radius.
                if (computeMinRadius < rectHeight * 0.5f)
                {
                    dy = (rectHeight * 0.5f) - computeMinRadius;
                }
                if (computeMinRadius < rectWidth * 0.5f)
                {
                    dx = (rectWidth * 0.5f) - computeMinRadius;
                }

                oval.inset(dx, dy);
            } else
            {
                // Without auto radius, a radius larger than half a side gives a negative inset.
                // Example: height 100 and radius 60 grow the oval to 120, past the bounds.
                oval.inset((rectWidth * 0.5f) - radius, (rectHeight * 0.5f) - radius);
            }
        }
    }

    int getCenterX()
    {
        return mCenterX;
    }

    int getCenterY()
    {
        return mCenterY;
    }

    /**
     * The tickmark controller is passed as a RingPaintController here, so every layer shares one
     * orientation.
     */
    void setOrientationAngle(int angle)
    {
        setOrientationAngle(angle, mPrimaryRingController);
        setOrientationAngle(angle, mSecondaryRingController);
        setOrientationAngle(angle, mBackgroundRingController);
        setOrientationAngle(angle, mIndeterminateRingController);
        setOrientationAngle(angle, mTickmarkRingController);
    }

    private void setOrientationAngle(int angle, RingPaintController paintController)
    {
        if (paintController != null)
        {
            paintController.setOrientationAngle(angle);
        }
    }

    /**
     * Reads only the primary controller, relying on setOrientationAngle having given every
     * controller the same value.
     */
    int getOrientationAngle()
    {
        return mPrimaryRingController.getOrientationAngle();
    }

    /**
     * The oval is not rebuilt here; a new thickness reaches the oval fit only at the next
     * onDimensionsChanged.
     */
    void setPrimaryThickness(float thickness)
    {
        if (mPrimaryRingController != null)
        {
            mPrimaryRingController.setThickness(thickness);
        }
    }

    /**
     * A missing controller reports a thickness of 0.
     */
    float getPrimaryThickness()
    {
        return (mPrimaryRingController == null) ? 0.0f : mPrimaryRingController.getThickness();
    }

    void setSecondaryThickness(float thickness)
    {
        if (mSecondaryRingController != null)
        {
            mSecondaryRingController.setThickness(thickness);
        }
    }

    float getSecondaryThickness()
    {
        return (mSecondaryRingController == null) ? 0.0f : mSecondaryRingController.getThickness();
    }

    void setBackgroundThickness(float thickness)
    {
        if (mBackgroundRingController != null)
        {
            mBackgroundRingController.setThickness(thickness);
        }
    }

    float getBackgroundThickness()
    {
        return (mBackgroundRingController == null) ? 0.0f : mBackgroundRingController.getThickness();
    }

    void setIndeterminateThickness(float thickness)
    {
        if (mIndeterminateRingController != null)
        {
            mIndeterminateRingController.setThickness(thickness);
        }
    }

    float getIndeterminateThickness()
    {
        return (mIndeterminateRingController == null) ? 0.0f : mIndeterminateRingController.getThickness();
    }

    /**
     * Does not affect a running animation; it applies from the next startAnimation.
     */
    void setDuration(int duration)
    {
        mDuration = duration;
    }

    int getDuration()
    {
        return mDuration;
    }

    /**
     * Colour changes are stored in the controller and show on the next draw, since nothing here
     * invalidates the view.
     */
    void setPrimaryColor(int color)
    {
        mPrimaryRingController.setColor(color);
    }

    int getPrimaryColor()
    {
        return mPrimaryRingController.getColor();
    }

    void setSecondaryColor(int color)
    {
        if (mSecondaryRingController != null)
        {
            mSecondaryRingController.setColor(color);
        }
    }

    int getSecondaryColor()
    {
        return (mSecondaryRingController == null) ? 0 : mSecondaryRingController.getColor();
    }

    void setBackgroundColor(int color)
    {
        mBackgroundRingController.setColor(color);
    }

    int getBackgroundColor()
    {
        return mBackgroundRingController.getColor();
    }

    void setIndeterminateColor(int color)
    {
        mIndeterminateRingController.setColor(color);
    }

    int getIndeterminateColor()
    {
        return mIndeterminateRingController.getColor();
    }

    int getTickmarkColor()
    {
        return mTickmarkRingController.getColor();
    }

    void setTickmarkColor(int color)
    {
        mTickmarkRingController.setColor(color);
    }

    /**
     * Positions go straight to the controller, which draws them in onDraw at the current degree
     * offset.
     */
    int[] getTickmarkPositions()
    {
        return mTickmarkRingController.getTickmarkLocations();
    }

    void setTickmarkPositions(int[] positions)
    {
        mTickmarkRingController.setTickmarkLocations(positions);
    }

    float getTickmarkSweep()
    {
        return mTickmarkRingController.getSweep();
    }

    void setTickmarkSweep(float sweep)
    {
        mTickmarkRingController.setSweep(sweep);
    }

    float getTickmarkThickness()
    {
        return mTickmarkRingController.getThickness();
    }

    void setTickmarkThickness(float thickness)
    {
        mTickmarkRingController.setThickness(thickness);
    }

    /**
     * These return the live controllers, so any change made through them affects the next draw.
     */
    RingPaintController getPrimaryRingController()
    {
        return mPrimaryRingController;
    }

    RingPaintController getIndeterminateRingController()
    {
        return mIndeterminateRingController;
    }

    RingPaintController getSecondaryRingController()
    {
        return mSecondaryRingController;
    }

    RingPaintController getBackgroundRingController()
    {
        return mBackgroundRingController;
    }

    TickmarkPaintController getTickmarkRingController()
    {
        return mTickmarkRingController;
    }
}
