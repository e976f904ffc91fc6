package amazon.fluid.util;

import amazon.fluid.R;
import amazon.fluid.widget.FloatingActionButton;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Controller class for process logic on a Floating Action Button.
 */
public class FloatingActionButtonController implements View.OnLayoutChangeListener {

    /**
     * Optional view the FAB snaps to; while null, only the fixed offset is applied on each layout.
     */
    private View mAnchor;
    /**
     * Gravity bits choosing the anchor edge: TOP or BOTTOM is checked before LEFT or RIGHT, and no
     * edge bit places the FAB inside the anchor.
     */
    private int mEdge;
    private int mAlignment;
    /**
     * Reused screen-location buffers, written by getLocationOnScreen on every layout pass so no
     * arrays are allocated there.
     */
    private int[] mAnchorPos = new int[2];
    private int[] mButtonPos = new int[2];
    private FloatingActionButton mFab;

    /**
     * Added after any snapping on every layout change, so it is an offset from the snapped
     * position and not cumulative between calls.
     */
    private int mOffsetX;
    private int mOffsetY;

    /**
     * One-shot flags: onLayoutChange clears both at its end, so each animate() call covers at most
     * one layout pass.
     */
    private boolean mAnimateNext;
    private boolean mNextAnimationDurationSet;
    private int mNextAnimationDuration;
    private Interpolator mTranslationInterpolator;
    private Interpolator mScaleInterpolator;

    private int mDesiredHorizontalMargin;
    private int mDesiredVerticalMargin;

    private View.OnLayoutChangeListener mLayoutChangeListener;
    private AnimationListener mShowListener;
    private AnimationListener mHideListener;
    private AnimationListener mLayoutAnimationListener;
    private AnimationListener mUserLayoutAnimationListener;
    private AnimationListener mUserShowAnimationListener;
    private AnimationListener mUserHideAnimationListener;

    /**
     * Creates a new controller for the given {@link FloatingActionButton}.
     *
     * @param fab FAB that the controller should be created for
     * @return A controller used to show, hide, and move a FAB.
     */
    public static FloatingActionButtonController create(FloatingActionButton fab) {
        return new FloatingActionButtonController(fab);
    }

    public FloatingActionButtonController(FloatingActionButton fab) {
        mFab = fab;
        // Registers for the FAB's own layout changes; every repositioning and animation below is
        // driven from that callback.
        mFab.addOnLayoutChangeListener(this);

        Resources res = mFab.getContext().getResources();
        mDesiredHorizontalMargin = res.getDimensionPixelOffset(R.dimen.f_fab_margins_horizontal);
        mDesiredVerticalMargin = res.getDimensionPixelOffset(R.dimen.f_fab_margins_vertical);

        // Wrapper so the FAB becomes visible at the start of the fade-in and the user listener,
        // which may be replaced or null, is read on every callback.
        mShowListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mFab.setVisibility(View.VISIBLE);
                if (mUserShowAnimationListener != null) {
                    mUserShowAnimationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (mUserShowAnimationListener != null) {
                    mUserShowAnimationListener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mUserShowAnimationListener != null) {
                    mUserShowAnimationListener.onAnimationEnd(animation);
                }
            }
        };

        // Marks the FAB INVISIBLE when the fade-out starts, so hide(true) called again during the
        // fade does nothing and show(true) can restart.
        mHideListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mFab.setVisibility(View.INVISIBLE);
                if (mUserHideAnimationListener != null) {
                    mUserHideAnimationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (mUserHideAnimationListener != null) {
                    mUserHideAnimationListener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mUserHideAnimationListener != null) {
                    mUserHideAnimationListener.onAnimationEnd(animation);
                }
            }
        };

        mLayoutAnimationListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mUserLayoutAnimationListener != null) {
                    mUserLayoutAnimationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (mUserLayoutAnimationListener != null) {
                    mUserLayoutAnimationListener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mUserLayoutAnimationListener != null) {
                    mUserLayoutAnimationListener.onAnimationEnd(animation);
                }
            }
        };
    }

    // The FAB layout has been changed - Recalculate the FAB position
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        // Captured before offsetting, because the offset calls move the FAB and change its bounds
        // from here on.
        int oldWidth = oldRight - oldLeft;

        // Calculate position based on a view (snap to)
        if (mAnchor != null) {
            mAnchor.getLocationOnScreen(mAnchorPos);
            mFab.getLocationOnScreen(mButtonPos);
            int topEdge = mAnchorPos[1];
            int bottomEdge = mAnchorPos[1] + mAnchor.getHeight();
            int centerY = mAnchorPos[1] + mAnchor.getHeight() / 2;
            int rightEdge = mAnchorPos[0] + mAnchor.getWidth();
            int leftEdge = mAnchorPos[0];
            int centerX = mAnchorPos[0] + mAnchor.getWidth() / 2;
            // The FAB's screen location, so the offsets below are the difference between where it
            // is on screen and the target.
            int fabTop = mButtonPos[1];
            int fabLeft = mButtonPos[0];
            // Default target centers the FAB on the anchor; the branches below overwrite X, Y or
            // both.
            int fabX = leftEdge + mAnchor.getWidth() / 2 - mFab.getWidth() / 2;
            int fabY = topEdge + mAnchor.getHeight() / 2 - mFab.getHeight() / 2;

            // Perpendicular to the top or bottom edge
            if (((mEdge & Gravity.TOP) == Gravity.TOP) || ((mEdge & Gravity.BOTTOM) == Gravity.BOTTOM)) {
                // Base position
                fabY = topEdge - mFab.getHeight() / 2;
                // BOTTOM takes precedence when both TOP and BOTTOM are set, so the FAB straddles
                // the bottom edge.
                if ((mEdge & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    fabY = bottomEdge - mFab.getHeight() / 2;
                }

                // Main Axis alignment
                if ((mAlignment & Gravity.LEFT) == Gravity.LEFT) {
                    // Shadow padding is subtracted so the visible circle, not the padded bounds,
                    // sits at the margin.
                    fabX = leftEdge + mDesiredHorizontalMargin - (int) mFab.getShadowPadding();
                }
                // Checked after LEFT, so RIGHT wins when both alignment bits are present.
                if ((mAlignment & Gravity.RIGHT) == Gravity.RIGHT) {
                    fabX = rightEdge - mDesiredHorizontalMargin - mFab.getWidth() + (int) mFab.getShadowPadding();
                }

            }
            // Perpendicular to the left or right edge
            else if (((mEdge & Gravity.LEFT) == Gravity.LEFT) || ((mEdge & Gravity.RIGHT) == Gravity.RIGHT)) {
                // Base position
                fabX = leftEdge - mFab.getWidth() / 2;
                // RIGHT takes precedence over LEFT here, as BOTTOM does over TOP above.
                if ((mEdge & Gravity.RIGHT) == Gravity.RIGHT) {
                    fabX = rightEdge - mFab.getWidth() / 2;
                }

                // Main Axis alignment
                if ((mAlignment & Gravity.TOP) == Gravity.TOP) {
                    // As in the inside-view TOP case, shadow padding is subtracted here.
                    fabY = topEdge + mDesiredVerticalMargin - (int) mFab.getShadowPadding();
                }
                if ((mAlignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    fabY = topEdge + mAnchor.getHeight() - mDesiredVerticalMargin - mFab.getHeight() + (int) mFab.getShadowPadding();
                }
            }
            // Inside the view
            else {
                // Left
                if ((mAlignment & Gravity.LEFT) == Gravity.LEFT) {
                    fabX = leftEdge + mDesiredHorizontalMargin - (int) mFab.getShadowPadding();
                }

                // Top
                if ((mAlignment & Gravity.TOP) == Gravity.TOP) {
                    fabY = topEdge + mDesiredVerticalMargin - (int) mFab.getShadowPadding();
                }

                // Right
                if ((mAlignment & Gravity.RIGHT) == Gravity.RIGHT) {
                    fabX = leftEdge + mAnchor.getWidth() - mDesiredHorizontalMargin - mFab.getWidth() + (int) mFab.getShadowPadding();
                }

                // Bottom
                if ((mAlignment & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    fabY = topEdge + mAnchor.getHeight() - mDesiredVerticalMargin - mFab.getHeight() + (int) mFab.getShadowPadding();
                }
            }

            // The offset is the difference between the target and the current position. For
            // example, a target of 300 with a current value of 280 moves the FAB by 20.
            mFab.offsetLeftAndRight(fabX - fabLeft);
            mFab.offsetTopAndBottom(fabY - fabTop);
        }

        // The user offset is applied even without an anchor and adds to any snapping done above.
        mFab.offsetLeftAndRight(mOffsetX);
        mFab.offsetTopAndBottom(mOffsetY);

        int newWidth = mFab.getRight() - mFab.getLeft();
        // Only the width is compared; the FAB is treated as round, so its height is assumed to
        // change with it.
        boolean sizeChanged = oldWidth != newWidth;
        boolean transChanged;
        transChanged = !(mFab.getTop() == oldTop
            && mFab.getBottom() == oldBottom
            && mFab.getLeft() == oldLeft
            && mFab.getRight() == oldRight);

        // Animates only when animate() was requested and the bounds actually moved or resized;
        // otherwise the request is simply dropped.
        if (mAnimateNext && (sizeChanged || transChanged)) {
            AnimationSet set = new AnimationSet(false);
            int translationInMs = 1000;
            int sizeChangantMoveTimeMs = 500;
            int maxDist = 1000;

            int widthRadius1 = (oldLeft + oldRight) / 2;
            int widthRadius2 = (mFab.getLeft() + mFab.getRight()) / 2;
            int widthDiff = widthRadius1 - widthRadius2;
            int heightRadius1 = (oldTop + oldBottom) / 2;
            int heightRadius2 = (mFab.getTop() + mFab.getBottom()) / 2;
            int heightDiff = heightRadius1 - heightRadius2;

            // Distance is measured between centers and capped at 1000 px. For example, a 300 by
            // 400 shift gives 500 px and therefore a 500 ms translate duration.
            int translatePixels = Math.min(maxDist, (int) Math.sqrt(widthDiff * widthDiff + heightDiff * heightDiff));
            final int translateDuration = translatePixels * translationInMs / maxDist;
            int scaleDuration = translateDuration;
            if (sizeChanged) {
                // A resize lasts at least 500 ms even when the center barely moves.
                scaleDuration = Math.max(translateDuration, sizeChangantMoveTimeMs);
            }

            if (sizeChanged) {
                // Scales from the old size up to the new one. For example, a change from 56 to 40
                // px starts the scale at 1.4 and ends it at 1.0.
                float ratio = oldWidth * 1.0f / (newWidth * 1.0f);
                ScaleAnimation sa = new ScaleAnimation(ratio, 1.0f, ratio, 1.0f);
                sa.setDuration(mNextAnimationDurationSet ? mNextAnimationDuration : scaleDuration);
                if (mScaleInterpolator != null) {
                    sa.setInterpolator(mScaleInterpolator);
                }
                set.addAnimation(sa);

                // Before API 21 the shadow padding is animated along with the scale
                if (android.os.Build.VERSION.SDK_INT < 21 && oldWidth > 0) {
                    float pressedElevation = mFab.getShadowPadding();
                    // Starts the elevation scaled by newWidth / oldWidth and animates it back to
                    // the real value alongside the scale; skipped when oldWidth is zero.
                    float pressedShadowElevation = 1.0f * pressedElevation * newWidth / oldWidth;

                    ObjectAnimator elevationAnimator = ObjectAnimator.ofFloat(mFab, "floatingActionButtonElevation", pressedShadowElevation, pressedElevation);
                    // Uses scaleDuration even when an explicit duration was set, unlike the scale
                    // and translate animations.
                    elevationAnimator.setDuration(scaleDuration);
                    elevationAnimator.start();
                }
            }
            if (transChanged) {
                TranslateAnimation ta = new TranslateAnimation(
                    oldLeft - mFab.getLeft(), 0, oldTop - mFab.getTop(), 0);
                // The translation also uses scaleDuration, so with a size change it lasts at least
                // 500 ms as well.
                ta.setDuration(mNextAnimationDurationSet ? mNextAnimationDuration : scaleDuration);
                if (mTranslationInterpolator != null) {
                    ta.setInterpolator(mTranslationInterpolator);
                }
                set.addAnimation(ta);
            }
            set.setAnimationListener(mLayoutAnimationListener);
            mFab.startAnimation(set);
        }
        // Cleared on every layout, whether or not anything animated.
        mAnimateNext = false;
        mNextAnimationDurationSet = false;
    }

    /**
     * Sets a listener to listen for the animation between one layout change and another.
     *
     * @param listener listener to set
     * @return this controller
     */
    public FloatingActionButtonController setLayoutAnimationListener(AnimationListener listener) {
        mUserLayoutAnimationListener = listener;
        return this;
    }

    /**
     * Sets a listener to listen for the show animation.
     *
     * @param listener listener to add to the show animation when FAB.show() is called
     * @return this controller
     */
    public FloatingActionButtonController setShowAnimationListener(AnimationListener listener) {
        mUserShowAnimationListener = listener;
        return this;
    }

    /**
     * Sets a listener to listen for the hide animation.
     *
     * @param listener listener to add to the hide animation when FAB.hide() is called
     * @return this controller
     */
    public FloatingActionButtonController setHideAnimationListener(AnimationListener listener) {
        mUserHideAnimationListener = listener;
        return this;
    }

    /**
     * Get the associated FAB with this controller.
     *
     * @return associated FAB
     */
    public FloatingActionButton getFloatingActionButton() {
        return mFab;
    }

    /**
     * Shows this FAB with an animation.  If the FAB is not visible this method will start a
     * fade in animation on the FAB.  If the FAB is visible, this method will do nothing.
     *
     * @return This Controller.
     */
    public FloatingActionButtonController show() {
        return show(true);
    }

    /**
     * Shows this FAB with an optional animation.  If the FAB is not visible and animate is true,
     * this method will start a fade in animation on the FAB.  If the FAB is visible, this method
     * will do nothing.
     *
     * @param animate whether to animate showing the FAB
     * @return This Controller.
     */
    public FloatingActionButtonController show(boolean animate) {
        // Without animation, visibility is set immediately and any running fade is left as it is.
        if (!animate) {
            mFab.setVisibility(View.VISIBLE);
        } else if (mFab.getVisibility() != View.VISIBLE) {
            // The listener sets VISIBLE at the start of the fade, so repeated calls during the
            // fade do nothing.
            Animation a = AnimationUtils.loadAnimation(mFab.getContext(), R.anim.f_fab_fade_in);
            a.setAnimationListener(mShowListener);
            mFab.startAnimation(a);
        }

        return this;
    }

    /**
     * Hides this FAB with an animation.  If the FAB is visible this method will start a
     * fade out animation on the FAB.  If the FAB is not visible, this method will do nothing.
     *
     * @return This Controller.
     */
    public FloatingActionButtonController hide() {
        return hide(true);
    }

    /**
     * Hides this FAB with an optional animation.  If the FAB is visible and animate is true,
     * this method will start a fade out animation on the FAB.  If the FAB is not visible, this
     * method will do nothing.
     *
     * @param animate whether to animate hiding the FAB
     * @return This Controller.
     */
    public FloatingActionButtonController hide(boolean animate) {
        // Mirror of show(boolean), using INVISIBLE rather than GONE so the FAB still takes part in
        // layout.
        if (!animate) {
            mFab.setVisibility(View.INVISIBLE);
        } else if (mFab.getVisibility() != View.INVISIBLE) {
            Animation a = AnimationUtils.loadAnimation(mFab.getContext(), R.anim.f_fab_fade_out);
            a.setAnimationListener(mHideListener);
            mFab.startAnimation(a);
        }

        return this;
    }

    /**
     * Sets the Diameter of the FAB.
     *
     * @param diameter Desired Diameter
     * @return This Controller.
     */
    public FloatingActionButtonController setSize(int diameter) {
        mFab.setDiameter(diameter);
        // Every setter requests a layout, because positioning only happens in onLayoutChange.
        mFab.requestLayout();
        return this;
    }

    /**
     * Sets the desired Margins when the FAB is positioned.
     *
     * @param horizontal horizontal margins
     * @param vertical vertical margins
     * @return This Controller.
     */
    public FloatingActionButtonController setMargins(int horizontal, int vertical) {
        mDesiredHorizontalMargin = horizontal;
        mDesiredVerticalMargin = vertical;
        mFab.requestLayout();
        return this;
    }

    /**
     * Sets the desired Margins when the FAB is positioned.
     *
     * @param margins Desired Margins
     * @return This Controller.
     */
    public FloatingActionButtonController setMargins(int margins) {
        mDesiredHorizontalMargin = margins;
        mDesiredVerticalMargin = margins;
        mFab.requestLayout();
        return this;
    }

    /**
     * Snaps the FAB to a View.  If the edge Gravity contains Top or Bottom, the FAB is centered
     * on that edge of the anchor; otherwise, if it contains Left or Right, the FAB is centered
     * on that edge.  If the edge Gravity contains none of these, the FAB is placed inside the
     * anchor.  The alignment Gravity then aligns the FAB along the edge, or inside the anchor,
     * using the desired margins; without an alignment the FAB stays centered.
     *
     * @param anchor View to snap to
     * @param edgeGravity Gravity to determine the edge to snap to
     * @param alignmentGravity Gravity to align FAB
     * @return This Controller.
     */
    public FloatingActionButtonController snapToView(View anchor, int edgeGravity, int alignmentGravity) {
        // Passing null stops snapping on the next layout; the FAB then only gets the plain offset.
        mAnchor = anchor;
        mEdge = edgeGravity;
        mAlignment = alignmentGravity;
        mFab.requestLayout();
        return this;
    }

    /**
     * Moves the FAB an offset in pixels.
     *
     * @param offsetX number of pixels to move in the x direction
     * @param offsetY number of pixels to move in the y direction
     * @return This Controller.
     */
    public FloatingActionButtonController offset(int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mFab.requestLayout();
        return this;
    }

    /**
     * The next time the FAB is relayed out, it will animate it's transition to the new location
     * and size over the provided duration.  This method can be used to chain with other methods sizing
     * and resizing the FAB - the FAB will only animate the last layout requested, unless this method
     * is called again.
     *
     * @param duration time in ms that the animation will last
     * @return This Controller.
     */
    public FloatingActionButtonController animate(int duration) {
        // The explicit duration covers both scale and translate, but not the pre-21 elevation
        // animator.
        mNextAnimationDuration = duration;
        mNextAnimationDurationSet = true;
        return animate();
    }

    /**
     * The next time the FAB is relayed out, it will animate it's transition to the new location
     * and size over the default duration.  The default duration is one millisecond per pixel
     * moved, at most one second, and at least half a second if the size changes.
     *
     * @return This Controller.
     */
    public FloatingActionButtonController animate() {
        mAnimateNext = true;
        return this;
    }

    /**
     * Sets the interpolator to use for translations.  Calling this method with null resets the
     * interpolator to the default of the animation.
     *
     * @param interpolator interpolator to use for translations
     */
    public void setTranslationInterpolator(Interpolator interpolator) {
        mTranslationInterpolator = interpolator;
    }

    /**
     * Gets the interpolator used for translations that was set.
     *
     * @return interpolator used for translations that was set, could be null
     */
    public Interpolator getTranslationInterpolator() {
        return mTranslationInterpolator;
    }

    /**
     * Sets the interpolator to use for scaling.  Calling this method with null resets the
     * interpolator to the default of the animation.
     *
     * @param interpolator interpolator to use for scaling animations
     */
    public void setScaleInterpolator(Interpolator interpolator) {
        mScaleInterpolator = interpolator;
    }

    /**
     * Gets the interpolator used for scaling that was set.
     *
     * @return interpolator used for scaling that was set, could be null
     */
    public Interpolator getScaleInterpolator() {
        return mScaleInterpolator;
    }
}
