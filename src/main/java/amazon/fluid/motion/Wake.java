package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds the motion {@link Animator} for the Wake event in Fluid.
 */
public class Wake {
    private final Context mContext;

    private View mBackgroundView;
    private final List<View> mTimeViews;
    private final List<View> mNotificationBugNumberBackgrounds;
    private final List<View> mNotificationBugNumberTexts;
    private final List<View> mNotificationBugIcons;
    private final List<View> mHintViews;
    private final List<View> mPaginationViews;
    private final List<List<View>> mLines;

    Wake(final Context context, final View backgroundView,
            final List<View> timeViews, final List<View> hintViews,
            final List<View> paginationViews,
            final List<View> notificationBugNumberBackgrounds,
            final List<View> notificationBugNumberTexts,
            final List<View> notificationBugIcons,
            final List<List<View>> lineViews) {
        // The lists are kept by reference, not copied. Builder.build passes its own lists, so
        // views added to that Builder afterwards also end up in this Wake.
        this.mContext = context;
        this.mBackgroundView = backgroundView;
        this.mTimeViews = timeViews;
        this.mHintViews = hintViews;
        this.mPaginationViews = paginationViews;
        this.mNotificationBugNumberBackgrounds = notificationBugNumberBackgrounds;
        this.mNotificationBugNumberTexts = notificationBugNumberTexts;
        this.mNotificationBugIcons = notificationBugIcons;
        this.mLines = lineViews;
    }

    /**
     * Returns one AnimatorSet whose children all start at once. The visible ordering comes only
     * from each child's start delay. Each call inflates fresh animators.
     */
    public Animator enter() {
        final List<Animator> animators = new LinkedList<>();

        if (mBackgroundView != null) {
            // The background view is optional
            final int backgroundViewDuration =
                        mContext.getResources().getInteger(R.integer.f_motion_wake_background_duration);
            final Animator backgroundAnim =
                    getAnimatorForTarget(mBackgroundView, R.animator.f_animator_wake_fade);
            // Only the duration is overridden here. The start delay stays whatever the inflated
            // animator resource sets.
            backgroundAnim.setDuration(backgroundViewDuration);
            animators.add(backgroundAnim);
        }

        addAnimatorsForViews(animators, mTimeViews,
                R.animator.f_animator_wake_scale_fade,
                R.integer.f_motion_wake_time_duration,
                R.integer.f_motion_wake_time_start_delay);

        addAnimatorsForViews(animators, mHintViews,
                R.animator.f_animator_wake_fade,
                R.integer.f_motion_wake_hint_duration,
                R.integer.f_motion_wake_hint_start_delay);

        addAnimatorsForViews(animators, mPaginationViews,
                R.animator.f_animator_wake_fade,
                R.integer.f_motion_wake_pagination_dots_duration,
                R.integer.f_motion_wake_pagination_dots_start_delay);

        addAnimationsForNotificationBug(animators);

        addAnimatorsForLines(animators, R.animator.f_animator_wake_scale_fade);

        final AnimatorSet set = new AnimatorSet();
        // Because everything plays together, the order animators were added to the list has no
        // effect on timing.
        set.playTogether(animators);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                // Hide all views until their own animators make them visible
                for (final View v : getAllViews()) {
                    // Done at set start rather than when building. Without it, a view with a start
                    // delay would keep its current alpha until its delay ran out.
                    v.setAlpha(0);
                }

                // Pivots are read from widths at start, when views are normally laid out. Before
                // layout getWidth() returns 0, so every pivot would be 0.
                setPivotX();
            }

            /**
             * Sets each view's pivot X. The pivot X of a view determines from where the scaling of the view
             * originates.
             */
            private void setPivotX() {
                final TypedValue typedValue = new TypedValue();
                mContext.getResources().getValue(R.dimen.f_motion_wake_pivot_x_factor, typedValue,
                        true);

                // For example, a factor of 0.5 on a 300px-wide view puts the pivot at 150px, its
                // horizontal centre.
                float pivotXFactor = typedValue.getFloat();
                // Background and notification bug views get no pivot here and keep their existing
                // pivot.
                for(final View v : mTimeViews) {
                    v.setPivotX(v.getWidth() * pivotXFactor);
                }

                for(final List<View> line : mLines) {
                    // Null entries are line slots that were never filled.
                    if(line != null)
                        for(final View v : line) {
                            v.setPivotX(v.getWidth() * pivotXFactor);
                        }
                }

                for(final View v : mHintViews) {
                    v.setPivotX(v.getWidth() * pivotXFactor);
                }

                for(final View v : mPaginationViews) {
                    v.setPivotX(v.getWidth() * pivotXFactor);
                }

            }
        });

        return set;
    }

    /**
     * Gets all animator targets that will be exercised in this AnimatorSet.
     * @return A {@link List} of {@link View} objects that will be animated by the AnimatorSet.
     */
    protected List<View> getAllViews() {
        final List<View> allViews = new LinkedList<>();
        // The result follows ViewType declaration order. A null list, such as a missing
        // background, is skipped rather than failing.
        for(final ViewType viewType : ViewType.values()) {
            final List<View> views = getViews(viewType);
            if(views != null) {
                allViews.addAll(views);
            }
        }
        return allViews;
    }

    /**
     * Gets the list of views of a particular animation type (i.e., {@link ViewType}) bound to a
     * {@link Wake}.
     * @param viewType The {@link ViewType} of interest.
     * @return The {@link List} of {@link View}s of the passed {@link ViewType}.
     */
    private List<View> getViews(final ViewType viewType) {
        List<View> views;
        switch (viewType) {
            case BACKGROUND:
                // Null, not an empty list, when no background was set. getAllViews skips it.
                views = mBackgroundView != null ? Arrays.asList(mBackgroundView) : null;
                break;
            case TIME:
                views = mTimeViews;
                break;
            case HINT:
                views = mHintViews;
                break;
            case PAGINATION:
                views = mPaginationViews;
                break;
            case NOTIFICATION_BUG_NUMBER_BACKGROUND:
                views = mNotificationBugNumberBackgrounds;
                break;
            case NOTIFICATION_BUG_NUMBER:
                views = mNotificationBugNumberTexts;
                break;
            case NOTIFICATION_BUG_ICON:
                views = mNotificationBugIcons;
                break;
            case LINE:
                // Flattens all lines into one list, skipping unfilled slots.
                views = new LinkedList<>();
                for (final List<View> line : mLines) {
                    if (line != null) {
                        for (final View v : line) {
                            views.add(v);
                        }
                    }
                }
                break;
            default:
                // Unreachable while every ViewType has a case above.
                views = Collections.emptyList();
        }

        return views;
    }

    /**
     * Adds the animators for the notification bug to the given list.
     * @param unlockAnimator The {@link List} the animators are added to.
     */
    private void addAnimationsForNotificationBug(final List<Animator> unlockAnimator) {
        final Resources res = mContext.getResources();
        // One delay shared by number backgrounds and number texts, so both begin together.
        final int startDelay = res.getInteger(R.integer.f_motion_wake_notification_bug_start_delay);

        for (final View view : mNotificationBugNumberBackgrounds) {
            // No duration is set, so it comes from the animator resource itself.
            final Animator notificationBackgroundAnim =
                    getAnimatorForTarget(view, R.animator.f_animator_notification_bug_number_background);
            notificationBackgroundAnim.setStartDelay(startDelay);
            unlockAnimator.add(notificationBackgroundAnim);
        }

        for (final View view : mNotificationBugNumberTexts) {
            final Animator notificationTextAnim =
                    getAnimatorForTarget(view, R.animator.f_animator_notification_bug_number_text);
            notificationTextAnim.setStartDelay(startDelay);
            unlockAnimator.add(notificationTextAnim);
        }

        // Icons may not be present and it's ok.
        addAnimatorsForViews(unlockAnimator, mNotificationBugIcons, R.animator.f_animator_wake_fade,
                R.integer.f_motion_wake_notification_bug_icon_duration,
                R.integer.f_motion_wake_notification_bug_icon_start_delay);
    }

    /**
     * Adds a set of animators to an {@link Animator} {@link List} according to the parameters specified.
     * This method does not return anything the {@link Animator} list received is modified in-place.
     * @param animators The target {@link List} to which we want to add an {@link Animator} for each
     *                  {@link View} in the list.
     * @param views The {@link List} of {@link View} to create {@link Animator}s for.
     * @param animatorId the ID of the {@link android.animation.ValueAnimator} for this animation.
     * @param durationId the ID of the duration of the animation.
     * @param startDelayId the ID of when the animation is supposed to start executing.
     */
    private void addAnimatorsForViews(final List<Animator> animators, final List<View> views,
                                      final int animatorId, final int durationId, final int startDelayId) {
        final Resources res = mContext.getResources();
        // Both values are read once per call, even when the view list is empty.
        final int duration = res.getInteger(durationId);
        final int startDelay = res.getInteger(startDelayId);

        for (final View v : views) {
            final Animator animator = getAnimatorForTarget(v, animatorId);
            animator.setDuration(duration);
            animator.setStartDelay(startDelay);
            animators.add(animator);
        }
    }

    /**
     * Adds animators to an {@link Animator} list for animating the text lines on the screensaver.
     *
     * @param animators The target {@link List} to which we want to add lines to
     * @param animatorId the ID of the {@link android.animation.ValueAnimator} for this animation.
     */
    private void addAnimatorsForLines(final List<Animator> animators, final int animatorId) {
        final DurationGenerator durationGenerator = new WakeLineDurationGenerator(mContext);
        final DelayGenerator delayGenerator = new WakeLineDelayGenerator(mContext);

        final AnimatorSet linesSet = new AnimatorSet();
        // Stays null until the first line view. play() anchors the set and with() joins the others
        // to it. With no line views, linesSet stays empty but is still added.
        AnimatorSet.Builder builder = null;

        // Counts only non-null lines, so gaps don't use up a timing step. With slots 0 and 2
        // filled and slot 1 empty, those lines get positions 0 and 1.
        int linePosition = 0;
        for(final List<View> line : mLines) {
            if(line != null) {
                for (final View v : line) {
                    final Animator animator = getAnimatorForTarget(v, animatorId);
                    animator.setDuration(durationGenerator.getDuration(linePosition));
                    animator.setStartDelay(delayGenerator.getStartDelay(linePosition));

                    if (builder == null)
                        builder = linesSet.play(animator);
                    else
                        builder.with(animator);
                }
                // Incremented once per line, not per view, so every view on a line shares the same
                // duration and delay.
                linePosition++;
            }
        }

        animators.add(linesSet);
    }

    /**
     * Gets the {@link Animator} for a particular target.
     * @param target The target object to be animated.
     * @param animatorId The Id of the animator.
     * @return The {@link Animator}.
     */
    private Animator getAnimatorForTarget(final Object target, final int animatorId) {
        // loadAnimator returns a new instance on each call, so each view gets its own animator
        // rather than sharing one.
        final Animator animator = AnimatorInflater.loadAnimator(mContext, animatorId);
        animator.setTarget(target);
        return animator;
    }

    /**
     * The kinds of views animated by the Wake animation.
     */
    public enum ViewType {
        /**
         * Declaration order sets the order of getAllViews.
         */
        BACKGROUND,
        TIME,
        PAGINATION,
        HINT,
        LINE,
        NOTIFICATION_BUG_ICON,
        NOTIFICATION_BUG_NUMBER,
        NOTIFICATION_BUG_NUMBER_BACKGROUND
    }

    /**
     * A class to build a {@link Wake} object.
     */
    public static class Builder {
        private final Context mContext;
        private final List<View> mTimeViews = new LinkedList<>();
        private final List<View> mNotificationBugNumberBackgrounds = new LinkedList<>();
        private final List<View> mNotificationBugNumberTexts = new LinkedList<>();
        private final List<View> mNotificationBugIcons = new LinkedList<>();
        private final List<View> mHintViews = new LinkedList<>();
        private final List<View> mPaginationViews = new LinkedList<>();
        private View mBackgroundView;
        /**
         * Index is the line number. A null entry marks a line with no views yet.
         */
        private final List<List<View>> mLines;
        private final int mMaxLines;

        public Builder(final Context context) {
            this.mContext = context;

            final Resources res = context.getResources();
            // This resource sets how many line slots exist.
            mMaxLines = res.getInteger(R.integer.f_motion_ss_max_stagger_levels);

            mLines = new ArrayList<>(mMaxLines);

            // Pre-filled with null so get and set by index work for every slot up to mMaxLines -
            // 1.
            for(int i = 0;i < mMaxLines;i++) {
                mLines.add(null);
            }
        }

        /**
         * Construct the {@link Wake} object.
         *
         * @return the built {@link Wake} object.
         */
        public Wake build() {
            return new Wake(mContext, mBackgroundView, mTimeViews, mHintViews, mPaginationViews,
                    mNotificationBugNumberBackgrounds, mNotificationBugNumberTexts, mNotificationBugIcons,
                    mLines);
        }

        /**
         * Adds a {@link View} to the animator set.
         *
         * @param type the {@link ViewType} associated with the {@link View}.
         * @param view {@link View} to add.
         * @return The {@link Builder} object on which this method was invoked (to facilitate the Builder pattern).
         */
        public Builder addView(final ViewType type, final View view) {
            switch (type) {
                case BACKGROUND:
                    // Only one background is kept; a later call replaces it.
                    mBackgroundView = view;
                    break;
                case TIME:
                    mTimeViews.add(view);
                    break;
                case HINT:
                    mHintViews.add(view);
                    break;
                case PAGINATION:
                    mPaginationViews.add(view);
                    break;
                case NOTIFICATION_BUG_NUMBER_BACKGROUND:
                    mNotificationBugNumberBackgrounds.add(view);
                    break;
                case NOTIFICATION_BUG_NUMBER:
                    mNotificationBugNumberTexts.add(view);
                    break;
                case NOTIFICATION_BUG_ICON:
                    mNotificationBugIcons.add(view);
                    break;
                case LINE:
                    // LINE views go to the first empty slot, one view per slot until all are
                    // filled.
                    addToNextAvailablePosition(view);
                    break;
                default:
                    // Only reached by a ViewType with no case here.
                    throw new IllegalArgumentException(
                            String.format("ViewType '%s' not supported", type.toString()));
            }
            return this;
        }

        /**
         * Adds a {@link View} representing a line/item to the animator set at
         * specified line no.
         * Appends new item to end if existing items entered this line.
         *
         * @param item     {@link View} to add.
         * @param position Preferred line no to add the item.
         * @return The {@link Builder} object on which this method was invoked (to facilitate the Builder pattern).
         */
        public Builder addLineItem(final View item, int position) {
            // With 4 max lines, position 7 becomes 3.
            position = Math.min(position, mMaxLines - 1);    //Lines beyond last line are placed on the last line

            final List<View> line = mLines.get(position);
            // Items on an existing line keep the order they were added in.
            if (line != null)
                line.add(item);
            else {
                final List<View> l = new LinkedList<>();
                l.add(item);
                mLines.set(position, l);
            }

            return this;
        }

        /**
         * Adds line item not specifying line position. Items will be added to the next un-occupied spot.
         *
         * @param item {@link View} to add.
         */
        private void addToNextAvailablePosition(final View item) {
            // Tracks the index of the slot being examined.
            int position = 0;
            for (final List<View> line : mLines) {
                if (line == null) {
                    final List<View> l = new LinkedList<>();
                    l.add(item);
                    // set() replaces the null placeholder in place, so the list length stays
                    // mMaxLines.
                    mLines.set(position, l);
                    return;
                } else
                    position++;
            }

            // All lines are occupied: append to the last line
            mLines.get(mLines.size() - 1).add(item);
        }
    }
}
