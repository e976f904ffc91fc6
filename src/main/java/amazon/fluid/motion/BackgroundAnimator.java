package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold methods related to animating the background image in transitions.
 */
public abstract class BackgroundAnimator {

    /**
     * Creates an animator/s to animate the background {@param drawable} to the parent {@link View}.
     * Meant to be used as a start animation for each transition.
     *
     * @param view The view to apply the background to and animate.
     * @param drawable The background to be applied to {@param view}
     * @param next The animator to run after this one completes. Ensures each transition loads
     *        before performing its animation. Can be null when there is no animation after.
     * @return An animator object to be started. Started via the outer-most animator mechanism.
     */
    public static Animator build(Context context, final View view, final Drawable drawable,
            final Animator next) {
        // Animate the view's alpha property to give a fade-in effect of the background.
        final Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, view.getAlpha());
        // The fade runs from 0 up to the alpha the view had when this animator was built, so a
        // view that was half transparent ends half transparent rather than fully opaque.
        animator.setDuration(context.getResources()
                .getInteger(R.integer.f_motion_incoming_background_duration));
        // The background is set in the start callback rather than here, so it only appears once
        // the alpha has been driven to 0 and never flashes at full opacity before the fade.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator tickAnimator) {
                // Add the background to the view, initially invisible due to zero alpha.
                view.setBackground(drawable);
            }
            // Chaining through the end callback means the next animator never starts before this
            // fade has finished; onAnimationEnd also fires after a cancel, so a cancelled fade
            // still starts the next one.
            @Override
            public void onAnimationEnd(Animator animation) {
                // Start the next animation (if exists) once the background is drawn.
                if (next != null) {
                    // Starting here makes next run on its own, outside any set that started this
                    // animator, so that set cannot pause or cancel it.
                    next.start();
                }
            }
        });
        return animator;
    }

    /**
     * Creates a listener for an animation, meant to be added to an animation that will perform the
     * 'removal' and 'addition' of a view's child views. Helps animate view transitions between
     * same-type views. This listener is self-contained and will add child views back in at the end
     * of the animation it's attached to.
     *
     * @param view ViewGroup that holds child views.
     * @return An animator listener meant to be added to a restore-state animator.
     */
    public static Animator.AnimatorListener createViewChildListener(final View view) {
        // The list lives inside this anonymous listener, so each call to this method gets its own
        // saved children; the list is emptied at the end of each run, so a listener reused across
        // runs only re-adds the children saved in the current run.
        return new AnimatorListenerAdapter() {
            final List<View> mChildViews = new ArrayList<View>();
            @Override
            public void onAnimationStart(Animator animation) {
                // For a view that is not a ViewGroup the listener does nothing at start or at end.
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = ((ViewGroup) view);
                    // Temporarily move the children into a member list and remove them from the
                    // view group.
                    while (viewGroup.getChildCount() > 0) {
                        // Always the first child: removing it shifts the others down one index.
                        final View childView = viewGroup.getChildAt(0);
                        viewGroup.removeView(childView);
                        mChildViews.add(childView);
                    }
                }
            }

            // The children stored at start are re-added in the order they were removed.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view instanceof ViewGroup) {
                    // Restore the children to the view group at the end of the animation.
                    final ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < mChildViews.size(); i++) {
                        viewGroup.addView(mChildViews.get(i));
                    }
                    mChildViews.clear();
                }
            }
        };
    }

    /**
     * Applies vignette to the {@param background} drawable. Vignettes will be VERY specific to each
     * background rendered, so we won't attempt to super-generalize how we create/apply the effect.
     * We simply take a drawable and apply the color, with each app's XML color configuration's
     * likely.
     *
     * @param background Drawable that should get a vignette applied.
     * @return Vignette applied {@param background}
     */
    public static Drawable applyVignette(Context context, Drawable background) {
        // The color is read each time this is called, so a change to the color resource is picked
        // up without rebuilding anything.
        final int vignetteColor =
                context.getResources().getColor(R.color.f_motion_background_vignette);

        // SRC_ATOP tints only the pixels the drawable already paints, so transparent areas stay
        // transparent; the filter is applied to the drawable passed in, which is also what is
        // returned.
        background.setColorFilter(vignetteColor, PorterDuff.Mode.SRC_ATOP);
        return background;
    }
}
