package amazon.fluid.motion;

import amazon.fluid.alexa.R;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A class that manages all animations for enter and exit transitions from view to view. Codifies
 * the logic and configuration necessary to run a stagger incoming animation as well as the exit
 * animation.
 */
public class SoftStagger {
    /**
     * A multiplier of 1 leaves the durations and delays from the resources unchanged.
     */
    protected static final float DEFAULT_DURATION_MULTIPLIER = 1.0f;

    private final Context mContext;
    private final List<View> mTitles;
    private final List<View> mSeparatorsVertical;
    private final List<View> mSeparatorsHorizontal;
    private final List<View> mChromes;
    private final List<List<View>> mStaggerItems;
    private float mDurationMultipler = DEFAULT_DURATION_MULTIPLIER;

    protected SoftStagger(final Context context,
                          final List<View> titles,
                          final List<View> separatorsVertical,
                          final List<View> separatorsHorizontal,
                          final List<View>chromes,
                          final List<List<View>> staggerItems) {
        mContext = context;
        mTitles = titles;
        mSeparatorsVertical = separatorsVertical;
        mSeparatorsHorizontal = separatorsHorizontal;
        mChromes = chromes;
        mStaggerItems = staggerItems;
    }

    /**
     * The enter direction only chooses the stagger-item animator; titles, separators and chromes
     * use the same animators whatever the direction.
     */
    public Animator enter(EnterDirection direction) {
        return softStagger(direction.getStaggerAnimator());
    }

    public Animator exit(ExitDirection direction) {
        // Every view gets the same exit animator, with no stagger and no duration multiplier
        // applied.
        return animateViewsTogether(getAllViews(), direction.getExitAnimator());
    }

    /**
     * Creates a list populated by all views in this Soft Stagger.
     */
    protected List<View> getAllViews() {
        final List<View> allViews = new LinkedList<View>();
        // Views are gathered in enum order, so stagger items come after chromes; STAGGER_ROW has
        // no case in getViews and returns null, so it is skipped.
        for (ViewType viewType : ViewType.values()) {
            final List<View> viewList = getViews(viewType);
            if (viewList != null) {
                allViews.addAll(viewList);
            }
        }
        return allViews;
    }

    protected List<View> getViews(ViewType viewType) {
        switch (viewType) {
            case TITLE:
                return mTitles;
            case SEPARATOR_VERTICAL:
                return mSeparatorsVertical;
            case SEPARATOR_HORIZONTAL:
                return mSeparatorsHorizontal;
            case CHROME:
                return mChromes;
            case STAGGER_ITEM:
                // The result is a new flattened list built on every call, so changes to it do not
                // reach the stagger rows.
                List<View> staggerItems = new LinkedList<View>();
                for (List<View> staggerItemList: mStaggerItems) {
                    // Rows the Builder left as null are skipped.
                    if (staggerItemList != null) {
                        for (View staggerItem : staggerItemList) {
                            staggerItems.add(staggerItem);
                        }
                    }
                }
                return staggerItems;
            default:
                return null;
        }
    }

    /**
     * Creates an animator that will animate all of this model's views in a soft stagger pattern.
     * The enter animation animates from one-direction and needs to know about that direction before
     * being constructed.
     *
     * @param staggerAnimatorId Animator associated with it the transition of direction.
     * @return Top-level animator meant to be run with {@code start()} to run the animation.
     */
    private Animator softStagger(int staggerAnimatorId) {
        return softStagger(R.animator.f_animator_incoming_title,
                R.animator.f_animator_incoming_separator_vertical,
                R.animator.f_animator_incoming_separator_horizontal,
                staggerAnimatorId,
                R.animator.f_animator_incoming_chrome);
    }

    /**
     * Each view is inflated its own animator, so the resources in use are loaded once per view on
     * every call.
     */
    protected Animator softStagger(int titleAnimatorId,
                                   int verticalSeparatorAnimatorId,
                                   int horizontalSeparatorAnimatorId,
                                   int staggerAnimatorId,
                                   int progressBarAnimatorId) {
        // This will be what we hand back to the caller.
        AnimatorTrackingList outerMostAnimators = new AnimatorTrackingList();

        // Add the animators for each group of views.

        addAnimatorsForViews(outerMostAnimators, mTitles, titleAnimatorId);
        // The separators and chromes added here come after titles; order inside the set does not
        // change timing because everything is played together.
        addAnimatorsForViews(outerMostAnimators, mSeparatorsVertical, verticalSeparatorAnimatorId);
        addAnimatorsForViews(outerMostAnimators, mSeparatorsHorizontal,
                horizontalSeparatorAnimatorId);
        // The stagger items go into one nested AnimatorSet, so the tracking list sees a single
        // entry and reads their end time through its children.
        addAnimatorsForStaggerItems(outerMostAnimators, mStaggerItems, staggerAnimatorId);
        // Chromes must be added after the stagger rows are final, since their delay and duration
        // depend on the highest filled stagger row.
        addAnimatorsForChromes(outerMostAnimators, mChromes, progressBarAnimatorId);

        final AnimatorSet animatorSet = new AnimatorSet();
        // Each animator keeps its own start delay, so playing them together still gives the
        // stagger spacing.
        animatorSet.playTogether(outerMostAnimators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Make all views 'invisible' when the animation is actually starting to run.
                for (View view : getAllViews()) {
                    // Alpha is set to 0 only when the set actually starts, not when it is built,
                    // so views stay visible while a preceding animation is still running.
                    view.setAlpha(0f);
                }
            }
        });

        return animatorSet;
    }

    /**
     * Adds animators for views in {@param viewList}. Associates the animator with a target view and
     * sets the duration multipliers for the animators that are used on the views.
     * @param outerMostAnimators List to append the view/animator pairs to.
     * @param viewList List of {@link View}s to have animators built for them.
     * @param animatorId The ID of the animator used to animate the view.
     */
    private void addAnimatorsForViews(List<Animator> outerMostAnimators,
                                      List<View> viewList, int animatorId) {
        // A null list here throws, so every list handed to softStagger must be non-null; the
        // Builder always makes them non-null.
        for (View view : viewList) {
            final Animator animator = getAnimatorForTarget(view, animatorId);
            applyDurationMultiplierToAnimator(animator, getDurationMultiplier());
            outerMostAnimators.add(animator);
        }
    }

    /**
     * Resizes the duration of all animation in the {@param animator}. This is used in the case where
     * we have a single animator with multiple children, or a list of animators.
     * @param animator An animator, or an AnimatorSet with many child animators.
     * @param durationMultiplier Percent by which we wish to change the duration (including delays)
     *        of all animations.
     */
    private void applyDurationMultiplierToAnimator(Animator animator, float durationMultiplier) {
        // Animator may have a sub-set of animators that will need to be modified as well.
        if (animator instanceof AnimatorSet) {
            // Child animators are scaled before the set itself so nested sets are handled at every
            // depth.
            final AnimatorSet animatorSet = (AnimatorSet)animator;
            for (Animator childAnimator : animatorSet.getChildAnimations()) {
                applyDurationMultiplierToAnimator(childAnimator, durationMultiplier);
            }
        }
        // Only apply the scaled duration and start delay when they are not negative.
        long duration = Math.round(animator.getDuration() * durationMultiplier);
        // Scaling can only leave a negative value when getDuration is already negative, for
        // example the -1 an AnimatorSet reports when it has no duration of its own, so that value
        // is kept rather than passed to setDuration.
        if (duration > -1) {
            animator.setDuration(duration);
        }
        long startDelay = Math.round(animator.getStartDelay() * durationMultiplier);
        // Start delays are scaled by the same multiplier as durations so the spacing between views
        // grows or shrinks along with them; with a multiplier of 2, a 100 ms delay becomes 200 ms.
        if (startDelay > -1) {
                animator.setStartDelay(startDelay);
        }
    }

    private void addAnimatorsForChromes(List<Animator> outerMostAnimators,
                                        List<View> chromes, int animatorId) {
        // Use the highest number of stagger levels, aka rows that we have to get delay/duration
        // that ought to be used for the chromes.
        final ChromeDurationGenerator chromeDurationGenerator = new ChromeDurationGenerator(
                mContext);
        // The chrome duration already includes the multiplier, so it is set directly instead of
        // going through applyDurationMultiplierToAnimator.
        final int duration = Math.round(getDurationMultiplier()
                * chromeDurationGenerator.getDuration(getHighestStaggerLevel()));
        final ChromeStartDelayGenerator chromeStartDelayGenerator = new ChromeStartDelayGenerator(
                mContext);
        // We need to increment the highest stagger level to get the total start delay that is
        // is needed for all of the stagger items to finish rendering in.
        final int startDelay = Math.round(getDurationMultiplier() * chromeStartDelayGenerator
                .getStartDelay(getHighestStaggerLevel() + 1));

        for (View chrome : chromes) {
            // Add the Animator specified by the Animator ID as well as define the duration and
            // start delay of the new animation object.
            final Animator animator = getAnimatorForTarget(chrome, animatorId);
            // These values replace whatever duration and delay the inflated chrome animator
            // resource defines.
            animator.setStartDelay(startDelay);
            animator.setDuration(duration);
            outerMostAnimators.add(animator);
        }
    }

    private int getHighestStaggerLevel() {
        int highestStaggerLevel = 0;
        // The loop stops before index 0, so a stagger with only row 0 filled, or with no rows
        // filled, both give a level of 0.
        for (int i = mStaggerItems.size() - 1; i > 0; i--) {
            // Empty rows after the last filled one are null in the Builder's list, so the last
            // non-null index is the deepest row in use; with rows 0 and 2 filled the result is 2.
            if (mStaggerItems.get(i) != null) {
                highestStaggerLevel = i;
                break;
            }
        }
        return highestStaggerLevel;
    }

    private void addAnimatorsForStaggerItems(List<Animator> outerMostAnimators,
                                             List<List<View>> staggerItems,
                                             int animatorId) {
        final DurationGenerator staggerDurationGenerator = new SoftStaggerDurationGenerator(
                mContext);
        final DelayGenerator delayGenerator = new SoftStaggerDelayGenerator(mContext);

        AnimatorSet.Builder builder = null;

        // This holds the order in the list for items regardless of how many rows there are.
        int staggerPosition = 0;
        // All stagger items should run at the same time so it's important to combine all of their
        // animations into a single, internal list to be returned. The animatorSet will associate
        // all the animations together.
        final AnimatorSet animatorSet = new AnimatorSet();

        for (List<View> staggerItemList : staggerItems) {
            if (staggerItemList != null) {
                for (View view : staggerItemList) {
                    final Animator animator = getAnimatorForTarget(view, animatorId);
                    // Every view in one row shares the same staggerPosition, so a row animates
                    // together and each later row gets the next duration and delay.
                    final long duration =  Math.round(getDurationMultiplier()
                            * staggerDurationGenerator.getDuration(staggerPosition));
                    animator.setDuration(duration);
                    final long delay =  Math.round(getDurationMultiplier()
                            * delayGenerator.getStartDelay(staggerPosition));
                    animator.setStartDelay(delay);
                    if (builder == null) {
                        // Builder has to be created from play() method. Re-use it thereafter.
                        builder = animatorSet.play(animator);
                    } else {
                        builder.with(animator);
                    }
                }
                // Each row of the stagger list increments the stagger position by one.
                staggerPosition++;
            }
        }
        // Without a single stagger item the empty set is left out, so it adds nothing to the
        // tracked end time.
        if (builder != null) {
            outerMostAnimators.add(animatorSet);
        }
    }

    /**
     * Starts the animation as all targets at the same time so they begin the animation at the same
     * time. By default the animations will play simultaneously (that is, without delays between
     * their starts).
     */
    private AnimatorSet animateViewsTogether(List<View> viewList, int animatorId) {
        final AnimatorSet animatorSet = new AnimatorSet();

        // A null or empty list gives back an empty set that can still be started.
        if (viewList == null || viewList.size() == 0) {
            return animatorSet;
        }

        final AnimatorSet.Builder builder = animatorSet.play(
                getAnimatorForTarget(viewList.get(0), animatorId));
        for (int i = 1; i < viewList.size(); i++) {
            builder.with(getAnimatorForTarget(viewList.get(i), animatorId));
        }

        return animatorSet;
    }

    /**
     * Handy function to create animators given an animator layout ID and a target to animate.
     * @param target Any View that is ready to be animated.
     * @param animatorId Resource ID of the animator we wish to create.
     * @return Animator object used to animate {@param target}
     */
    private Animator getAnimatorForTarget(Object target, int animatorId) {
        // Each call inflates a new animator, so no two views ever share one animator instance.
        final Animator animator = AnimatorInflater.loadAnimator(mContext, animatorId);
        animator.setTarget(target);
        return animator;
    }

    protected float getDurationMultiplier() {
        return mDurationMultipler;
    }

    public void setDurationMultiplier(float durationMultiplier) {
        mDurationMultipler = durationMultiplier;
    }

    /** Supported view groupings that can be associated within a SoftStagger. */

    public enum ViewType {
        TITLE,
        SEPARATOR_VERTICAL,
        SEPARATOR_HORIZONTAL,
        CHROME,
        STAGGER_ITEM,
        /**
         * STAGGER_ROW has no case in getViews or in Builder.addView, so adding a view with it
         * throws.
         */
        STAGGER_ROW
    }

    /** All possible directions a model can be exited on. */
    public enum ExitDirection {
        FADE(R.animator.f_animator_exit_fade),
        TO_LEFT(R.animator.f_animator_outgoing_item_to_left),
        TO_RIGHT(R.animator.f_animator_outgoing_item_to_right);

        private final int mExitAnimatorId;

        private ExitDirection(int exitAnimatorId) {
            mExitAnimatorId = exitAnimatorId;
        }

        private int getExitAnimator() {
            return mExitAnimatorId;
        }
    }

    /** All possible directions a model can enter from. */
    public enum EnterDirection {
        FROM_LEFT(R.animator.f_animator_incoming_item_from_left),
        FROM_RIGHT(R.animator.f_animator_incoming_item_from_right),
        FROM_BOTTOM(R.animator.f_animator_incoming_item_from_bottom);

        private final int mStaggerAnimatorId;

        /** Regardless of edge, the stagger, offset animation is different. */
        private EnterDirection(int staggerAnimatorId) {
            mStaggerAnimatorId = staggerAnimatorId;
        }

        private int getStaggerAnimator() {
            return mStaggerAnimatorId;
        }
    }

    /**
     * A specialized list that is used to track total animation lengths given all of the contained
     * animators and their properties like duration, and start delay.
     */
    private class AnimatorTrackingList extends LinkedList<Animator> {
        private long mMaxAnimationEndTime;

        /**
         * Adds an animator object to the internal list. Keeps track of the maximum animation end
         * time, where each end time is the sum of the start delay and duration of the animation.
         *
         * @param animator the animator object to be added to the list.
         * @return True if the list is changed upon adding the animator.
         */
        @Override
        public boolean add(Animator animator) {
            // The end time is read when the animator is added, so a duration or delay changed
            // afterwards is not reflected in the maximum.
            mMaxAnimationEndTime = Math.max(mMaxAnimationEndTime, getAnimationEndTime(animator));
            return super.add(animator);
        }

        /**
         * Returns the maximum end time of all animations added. Holds a running total as animations
         * are added to the list.
         *
         * @return The amount of time in milliseconds that these animations will run.
         */
        private long getMaxAnimationEndTime() {
            return mMaxAnimationEndTime;
        }

        private long getAnimationEndTime(Animator animator) {
            long maxAnimationEndTime = animator.getDuration() + animator.getStartDelay();

            // Why handle specifically AnimatorSets? They are loose containers for several
            // animations that can be associated together. If that AnimatorSet were created to
            // happen simultaneously they'd still yield a longer overall duration than the
            // duration/startDelay sum of a single running animator.
            if (animator instanceof AnimatorSet) {
                final List<Animator> animators = ((AnimatorSet)animator).getChildAnimations();
                for (Animator childAnimator : animators) {
                    maxAnimationEndTime = Math.max(maxAnimationEndTime,
                            getAnimationEndTime(childAnimator));

                }
            }

            // A set with no duration of its own and no children can report a negative sum, which
            // is clamped to 0 here.
            return Math.max(0, maxAnimationEndTime);
        }
    }

    /**
     * Builder pattern helps us cleanly construct an instance of this class that will have all
     * animations setup and ready to go. This builder collects the {@link View}s so that the
     * animation objects can be built after all of them have been set up.
     */
    public static class Builder {
        protected final List<View> mTitles;
        protected final List<View> mSeparatorsVertical;
        protected final List<View> mSeparatorsHorizontal;
        protected final List<View> mChromes;
        protected final int mMaxStaggerLevel;
        protected final List<List<View>> mStaggerItems;
        protected final Context mContext;

        public Builder(Context context) {
            mTitles = new LinkedList<View>();
            mSeparatorsVertical = new LinkedList<View>();
            mSeparatorsHorizontal = new LinkedList<View>();
            mChromes = new LinkedList<View>();
            mContext = context;
            // This count fixes how many stagger rows exist; every row index is kept below it.
            mMaxStaggerLevel = context.getResources().getInteger(
                    R.integer.f_motion_ss_max_stagger_levels);
            mStaggerItems = new ArrayList<List<View>>(mMaxStaggerLevel);

            // Must zero fill the list for this implementation to work when attempting to add views
            // to position indices within the bounds of mMaxStaggerLevels. Since we don't know yet
            // how many rows we need just fill in the max number of rows.
            for (int i = 0; i < mMaxStaggerLevel; i++) {
                // The null entries mark free rows; addToNextAvailablePosition looks for them and
                // getHighestStaggerLevel treats them as unused. If the count is 0, adding a
                // stagger item throws.
                mStaggerItems.add(null);
            }
        }

        /**
         * Constructs a new {@link SoftStagger} using the {@link
         * SoftStagger.Builder} provide.
         *
         * @return The newly created {@link SoftStagger}
         */
        public SoftStagger build(){
            return new SoftStagger(
                    mContext,
                    mTitles,
                    mSeparatorsVertical,
                    mSeparatorsHorizontal,
                    mChromes,
                    mStaggerItems);
        }

        /**
         * Adds a new {@link View} to one of the recognized {@link ViewType}s.
         *
         * @param viewType {@link ViewType} group to add the {@link View} into.
         * @param view The {@link View} that we want added to an animation grouping.
         * @return A pointer to this builder so that we can chain calls.
         */
        public Builder addView(ViewType viewType, final View view) {
            switch (viewType) {
                case TITLE:
                    mTitles.add(view);
                    break;
                case SEPARATOR_VERTICAL:
                    mSeparatorsVertical.add(view);
                    break;
                case SEPARATOR_HORIZONTAL:
                    mSeparatorsHorizontal.add(view);
                    break;
                case CHROME:
                    mChromes.add(view);
                    break;
                case STAGGER_ITEM:
                    addToNextAvailablePosition(view);
                    break;
                default:
                    // STAGGER_ROW is the only ViewType that reaches this case.
                    throw new IllegalArgumentException(String.format(
                            "ViewType '%s' not supported", viewType.toString()));
            }

            return this;
        }

        /**
         * Specifically add {@link View}s to {@link ViewType#STAGGER_ITEM} objects in this
         * Builder.
         * @param view The {@link View} being added to the Stagger
         * @param row The desired level/row to add the View to.
         * @return A pointer to this builder so that we can chain calls.
         */
        public Builder addStaggerItem(final View view, int row) {
            // Rows past the maximum clamp into the last row; a negative row is not clamped and
            // throws on the get.
            final int rowIndex = Math.min(row, mMaxStaggerLevel - 1);
            List<View> existingRowStaggerItems = mStaggerItems.get(rowIndex);

            // Creates a new row if the index was not found. Otherwise add the item to that row.
            if (existingRowStaggerItems != null) {
                existingRowStaggerItems.add(view);
            } else {
                final List<View> newStaggerItemRow = new LinkedList<View>();
                newStaggerItemRow.add(view);
                mStaggerItems.set(rowIndex, newStaggerItemRow);
            }
            return this;
        }

        /**
         * Locates the first available, null-filled index in the {@code mStaggerItems} list and
         * assigns the {@param view} to that position.
         *
         * @param view The view to be added to a new stagger item row.
         */
        private void addToNextAvailablePosition(final View view) {
            int index = 0;
            // Each call fills the first free row with one view, so successive STAGGER_ITEM views
            // each take their own row until every row is used.
            for (List<View> viewList : mStaggerItems) {
                // Add a new list, and add the item to the list at the current index allowing for
                // gaps to be in the 'rows' of the stagger.
                if (viewList == null) {
                    final List<View> newStaggerItems = new LinkedList<View>();
                    newStaggerItems.add(view);
                    mStaggerItems.set(index, newStaggerItems);
                    return;
                }
                index++;
            }
            // Stagger items could fill up, in this scenario we just append the new items to the
            // bottom of the stagger.
            mStaggerItems.get(mStaggerItems.size() - 1).add(view);
        }
    }
}
