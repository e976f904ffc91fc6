/*
 * Lays out a horizontal RecyclerView in one of two modes. In single-item mode one child fills the
 * whole RecyclerView, and page changes run as android.transition scene changes. In fast-scroll
 * mode the base LinearLayoutManager lays out a scrollable row. SwipeThresholdDetector watches
 * drags in single-item mode and either steps one page or, for a fast fling, starts the animated
 * switch to fast scroll; a tap or two chained timers switch back by centering an item and scaling
 * the RecyclerView up. mScrollMode, mIsChangingScrollModes and mOptions are the state the touch
 * listeners, timers and layout passes share; listeners are registered on attach and removed on
 * detach.
 */
package amazon.fluid.widget;

import amazon.fluid.alexa.R;
import amazon.fluid.util.SettingsUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A horizontal {@link LinearLayoutManager} with separate single item and fast scroll modes.
 * Uses Transitions and property animations to transition between single item and fast scroll
 * modes.
 */
public class SpeechHorizontalLayoutManager extends LinearLayoutManager {
    /**
     * The scroll mode for this layout manager, either SINGLE_ITEM or FAST
     */
    public enum ScrollMode {
        SINGLE_ITEM,
        FAST
    }

    /**
     * Interface that can be used by clients to set up a view right before it gets attached,
     * in either the Single Item or Fast Scroll mode given by {@code scrollMode}.
     * The recyclerView is passed in for clients to extract adapter position and number of
     * items in the adapter.
     */
    public interface ViewAttachmentListener {
        /**
         * Called from addView for each child this manager attaches, and from
         * setUpScalingFactorForTransitionToFastScroll for the hidden copy used to measure
         * fast-scroll size; for that copy scrollMode is always FAST.
         */
        void onAboutToAttachView(View view, ScrollMode scrollMode, RecyclerView recyclerView);
    }

    /**
     * Chosen in fillSingleItem: RIGHT when the incoming index is lower than the outgoing one, LEFT
     * otherwise, and mapped to a swipe transition by getPageChangeTransition.
     */
    private enum Direction {
        LEFT,
        RIGHT
    }

    private static final String TAG = SpeechHorizontalLayoutManager.class.getSimpleName();

    /**
     * One static Fade shared by every instance that has no custom swipe transition, which is why
     * the static block warns against changing it.
     */
    private static final Transition DEFAULT_PAGE_CHANGE_TRANSITION;
    /**
     * Wait in ms between starting the scale-and-alpha set and starting the translation scroll in
     * startTransitionToFastScroll.
     */
    private static final long SCROLL_DELAY = 67; // 4 frames
    private static final long SINGLE_SCROLL_SCALE_DURATION = 500;
    /**
     * Milliseconds of scale animation per unit of scale factor; getSingleScrollScaleDuration
     * multiplies it by mModeTransitionScaleFactor, so a factor of 2 gives 600 ms.
     */
    private static final float SCALE_FACTOR_VELOCITY = 300;

    private static final Interpolator INTERPOLATOR_DECELERATE;
    /**
     * Settings keys read through SettingsUtil.get, each paired with the default constant passed
     * alongside it and parsed as a long number of milliseconds.
     */
    private static final String SETTINGS_INITIAL_FAST_SCROLL_TIMEOUT =
          "kfluid.fastScrollInitialTimeout";
    private static final String SETTINGS_FAST_SCROLL_CENTER_SNAP_TIMER_MILLIS =
          "kfluid.fastScrollCenterSnap";
    private static final String SETTINGS_FAST_SCROLL_CENTER_AND_ZOOM_ON_TIMER_MILLIS =
          "kfluid.fastScrollCenterAndZoom";
    /**
     * Default wait after the RecyclerView goes idle in fast mode before the nearest item is
     * snapped to the center.
     */
    private static final long FAST_SCROLL_CENTER_SNAP_TIMER_MILLIS = 250;
    /**
     * Default wait after a center snap before the centered item is zoomed into single-item mode.
     */
    private static final long FAST_SCROLL_CENTER_AND_ZOOM_ON_TIMER_MILLIS = 666;
    /**
     * Target size in dp for the chosen side of the background image; calculateScaleFactor divides
     * its pixel value by that side's displayed size.
     */
    private static final float SCALE_FACTOR_NUMERATOR = 480f; //dp
    private static final float SCALE_FACTOR_FAST_SCROLL_DEFAULT_WIDTH = 288f; //dp
    private static final float DEFAULT_MODE_TRANSITION_SCALE_FACTOR = 2f;
    /**
     * Default delay before the runnable posted in onAttachedToWindow switches from the starting
     * fast mode to single-item mode; init may replace it from settings.
     */
    private static final long DEFAULT_INITIAL_FAST_SCROLL_TIMEOUT = 1000;
    /**
     * Length of the scroll that moves the fast-scroll row from the starting item toward the target
     * item after a fling.
     */
    private static final long FAST_SCROLL_TRANSLATION_DURATION = 1000;
    private final Context mContext;

    /**
     * True while the single-item scale animators play in reverse; the AnimatorSet's end listener
     * then clears it instead of switching modes, and isTransitioning reports false.
     */
    private boolean mIsReversingSingleItemModeAnimator;
    /**
     * Last set built by startTransitionToSingleScroll; while it runs a new start is ignored, and
     * FastScrollToSingleItemTouchListener ends it or reverses it.
     */
    private Animator mToSingleItemModeAnimator;
    /**
     * Scale-and-alpha set of the switch to fast mode; a running one is cancelled before the next
     * is built.
     */
    private AnimatorSet mScrollModeAnimator;
    /**
     * One instance serves every fast-mode smoothScrollToPosition call and brings the target to the
     * horizontal center.
     */
    private CenterSnappedLinearSmoothScroller mSmoothScroller;
    private Transition mTransitionSwipeLeft;
    private Transition mTransitionSwipeRight;
    /**
     * Null unless set by attribute or setter; when null the mode switch skips the transition and
     * waits 0 ms.
     */
    private Transition mTransitionSingleItemExit;
    private Transition mTransitionSingleItemEnter;
    private ViewAttachmentListener mViewAttachmentListener;
    /**
     * Decides whether SwipeThresholdDetector is registered on the RecyclerView.
     */
    private boolean mSwipeEnabled = true;
    /**
     * When false, a fast fling only steps one page instead of switching to fast mode.
     */
    private boolean mFastScrollEnabled = true;
    /**
     * Set in onAttachedToWindow; most methods dereference it, so they need an attached manager,
     * while goToScrollMode and setSwipeEnabled check it for null first.
     */
    private RecyclerView mRecyclerView;
    private SwipeThresholdDetector mSwipeThresholdDetector;
    /**
     * True from the start of startTransitionToFastScroll until the translation animator starts;
     * meanwhile canScrollHorizontally returns false, item taps are ignored and the zoom timer does
     * nothing.
     */
    private boolean mIsChangingScrollModes;
    /**
     * Two ValueAnimators used only as timers: the snap timer's end centers the nearest item and
     * starts the zoom timer, whose end switches that item into single-item mode.
     */
    private ValueAnimator mCenterAndZoomOnItemTimer;
    private ValueAnimator mCenterSnapTimer;
    /**
     * These three listeners are created anew on every attach.
     */
    private RecyclerView.OnItemTouchListener mFastScrollItemClickListener;
    private RecyclerView.ItemDecoration mFastScrollItemDecoration;
    private RecyclerView.OnItemTouchListener mFastScrollToSingleItemTouchListener;

    /**
     * The position that is currently considered to be centered at the screen.
     * Value is either -1 (indicating no current position set), or the index of the currently
     * centered item.
     */
    private int mCurrentPosition = -1;

    // Whether single item or fast scroll mode is active.
    private ScrollMode mScrollMode = ScrollMode.FAST;
    /**
     * Kept apart from the set so reverseTransitionToSingleScroll can reverse each animator on its
     * own.
     */
    private ValueAnimator mToSingleItemModeScaleXAnimator;
    private ValueAnimator mToSingleItemModeScaleYAnimator;
    /**
     * Posted on attach with the initial timeout; removed on detach and by every event
     * FastScrollItemClickListener intercepts, so a touch keeps fast mode open.
     */
    private Runnable mSingleItemRunnable;
    private RecyclerView.OnScrollListener mFastScrollOnIdleCenterSnapListener;
    /**
     * Scrolls the row after a fling switch; any intercepted touch cancels it.
     */
    private ValueAnimator mFastScrollTranslationAnimator;
    private long mFastscrollInitialTimeout = DEFAULT_INITIAL_FAST_SCROLL_TIMEOUT;
    /**
     * Scale applied to the whole RecyclerView during mode switches; calculateScaleFactor
     * overwrites it whenever it can measure a background image.
     */
    private float mModeTransitionScaleFactor = DEFAULT_MODE_TRANSITION_SCALE_FACTOR;
    private int mBackgroundIdSingleItem;
    /**
     * View id of the background ImageView that calculateScaleFactor looks up inside an item to
     * derive the scale factor.
     */
    private int mBackgroundIdFastScroll;
    /**
     * Outgoing and incoming indices of the pending single-item page change, written by
     * scrollToPosition and read by onLayoutChildren.
     */
    protected final Options mOptions = new Options();
    /**
     * Only CENTER_CROP changes behavior: calculateScaleFactor then scales by the shorter displayed
     * side instead of the longer one.
     */
    private ImageView.ScaleType mBackgroundScaleTypeSingleItem = ImageView.ScaleType.CENTER_CROP;
    /**
     * Offset passed to scrollToPositionWithOffset when entering a mode for any item other than the
     * first and last; calculateScaleFactor recomputes it.
     */
    private int mFastScrollItemOffsetToCenter;
    private boolean mIsCenteringItem;

    static {
        // Don't directly mutate this.
        DEFAULT_PAGE_CHANGE_TRANSITION = new Fade();
        DEFAULT_PAGE_CHANGE_TRANSITION.setDuration(SINGLE_SCROLL_SCALE_DURATION);

        // A factor above 1 makes the ease-out stronger than the default deceleration curve.
        INTERPOLATOR_DECELERATE = new DecelerateInterpolator(1.72f);
    }

    /**
     * Without attributes both swipe directions use the shared Fade and the enter and exit
     * transitions stay null.
     */
    public SpeechHorizontalLayoutManager(Context context) {
        super(context);
        // Must be assigned before init, which builds the smooth scroller, the swipe detector and
        // the accessibility check from it.
        mContext = context;
        mTransitionSwipeLeft = DEFAULT_PAGE_CHANGE_TRANSITION;
        mTransitionSwipeRight = DEFAULT_PAGE_CHANGE_TRANSITION;
        init();
    }

    /**
     * Runs init first, so attribute values read afterwards override what init set.
     */
    public SpeechHorizontalLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
          int defStyleRes) {
        super (context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // init may already disable fast scroll; since mRecyclerView is still null, goToScrollMode
        // then only records SINGLE_ITEM without animating.
        init();

        TypedArray a = context.getTheme().obtainStyledAttributes(
              attrs, R.styleable.SpeechHorizontalLayoutManager, defStyleAttr, defStyleRes);

        try {
            TransitionInflater inflater = TransitionInflater.from(mContext);

            // A resource id of 0 means the attribute is absent, so the shared Fade is used.
            int transitionRes = a.getResourceId(
                  R.styleable.SpeechHorizontalLayoutManager_swipeRightTransition, 0);
            mTransitionSwipeRight = transitionRes > 0
                  ? inflater.inflateTransition(transitionRes)
                  : DEFAULT_PAGE_CHANGE_TRANSITION;

            transitionRes = a.getResourceId(
                  R.styleable.SpeechHorizontalLayoutManager_swipeLeftTransition, 0);
            mTransitionSwipeLeft = transitionRes > 0
                  ? inflater.inflateTransition(transitionRes)
                  : DEFAULT_PAGE_CHANGE_TRANSITION;

            transitionRes = a.getResourceId(
                  R.styleable.SpeechHorizontalLayoutManager_singleItemScrollExitTransition, 0);
            if (transitionRes > 0) {
                mTransitionSingleItemExit = inflater.inflateTransition(transitionRes);
            }

            transitionRes = a.getResourceId(
                  R.styleable.SpeechHorizontalLayoutManager_singleItemScrollEnterTransition, 0);
            if (transitionRes > 0) {
                mTransitionSingleItemEnter = inflater.inflateTransition(transitionRes);
            }

            mSwipeEnabled = a.getBoolean(R.styleable.SpeechHorizontalLayoutManager_swipeEnabled,
                  true);

            // Fast scroll stays off whenever the accessibility check reports enabled, whatever the
            // attribute says.
            setFastScrollEnabled(a.getBoolean(
                  R.styleable.SpeechHorizontalLayoutManager_fastScrollModeEnabled, true)
                  && !isVoiceViewEnabled());

            mModeTransitionScaleFactor = a.getFloat(
                  R.styleable.SpeechHorizontalLayoutManager_modeTransitionScaleFactor,
                  DEFAULT_MODE_TRANSITION_SCALE_FACTOR);

        } finally {
            // In finally, so the TypedArray is recycled even when inflating a transition throws.
            a.recycle();
        }
    }

    /**
     * Shared setup for both constructors; the timers must exist before any scroll listener or
     * touch listener can start or cancel them.
     */
    private void init() {
        mSwipeThresholdDetector = new SwipeThresholdDetector();
        mSmoothScroller = new CenterSnappedLinearSmoothScroller(mContext);
        // The override below forces HORIZONTAL anyway and logs a warning on each call, this one
        // included.
        setOrientation(HORIZONTAL);
        setupFastScrollTimerAnimators();

        // Replaces the default initial timeout with a settings value in milliseconds, parsed as a
        // long.
        mFastscrollInitialTimeout = SettingsUtil.get(
              SETTINGS_INITIAL_FAST_SCROLL_TIMEOUT,
              DEFAULT_INITIAL_FAST_SCROLL_TIMEOUT,
              new SettingsUtil.IParser<Long>() {
                  @Override
                  public Long parse(final String text) {
                      return Long.parseLong(text);
                  }
              }).longValue();

        if (isVoiceViewEnabled()) {
            Log.d(TAG, "VoiceView enabled, disabling fastscroll");
            setFastScrollEnabled(false);
        }

        // Posted by onAttachedToWindow to leave the starting fast mode after the initial timeout.
        mSingleItemRunnable = new Runnable() {
            @Override
            public void run() {
                goToScrollMode(ScrollMode.SINGLE_ITEM);
            }
        };

        // In fast mode a drag cancels both timers and arms a flag; the next idle state starts the
        // snap timer. An idle state reached without a drag, such as after the snap's own smooth
        // scroll, leaves the flag false, so the snap does not start itself again.
        mFastScrollOnIdleCenterSnapListener = new RecyclerView.OnScrollListener() {
            boolean mShouldCenterOnIdle;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isFastScroll()) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            mShouldCenterOnIdle = true;
                            mCenterSnapTimer.cancel();
                            mCenterAndZoomOnItemTimer.cancel();
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if (mShouldCenterOnIdle) {
                                mShouldCenterOnIdle = false;
                                mCenterSnapTimer.start();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Sets what transition should be used when scrolling from left to right.
     */
    public void setTransitionSwipeRight(Transition transition) {
        mTransitionSwipeRight = transition;
    }

    /**
     * Sets what transition should be used when scrolling from right to left.
     */
    public void setTransitionSwipeLeft(Transition transition) {
        mTransitionSwipeLeft = transition;
    }

    /**
     * Sets what transition should be used when going from Single Item to Fast Scroll mode.
     */
    public void setTransitionSingleItemExit(Transition transition) {
        mTransitionSingleItemExit = transition;
    }

    /**
     * Sets what transition should be used when going from Fast Scroll to Single Item mode.
     */
    public void setTransitionSingleItemEnter(Transition transition) {
        mTransitionSingleItemEnter = transition;
    }

    /**
     * Does nothing when the value is unchanged, so the detector is never added twice; before
     * attach it only stores the flag and onAttachedToWindow registers the detector.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        if (mSwipeEnabled != swipeEnabled) {
            mSwipeEnabled = swipeEnabled;
            if (mRecyclerView == null) {
                return;
            }
            if (swipeEnabled) {
                mRecyclerView.addOnItemTouchListener(mSwipeThresholdDetector);
            } else {
                mRecyclerView.removeOnItemTouchListener(mSwipeThresholdDetector);
            }
        }
    }

    /**
     * Turning fast scroll off forces single-item mode through goToScrollMode; turning it on leaves
     * the current mode as it is.
     */
    public void setFastScrollEnabled(boolean fastScrollEnabled) {
        if (mFastScrollEnabled != fastScrollEnabled) {
            mFastScrollEnabled = fastScrollEnabled;
            Log.d(TAG, "fastScrollEnabled: " + mFastScrollEnabled);
            if (!mFastScrollEnabled) {
                goToScrollMode(ScrollMode.SINGLE_ITEM);
            }
        }
    }

    public void setOffsetToCenter(int offset) {
        mFastScrollItemOffsetToCenter = offset;
    }

    /**
     * 2.0 default
     */
    @Deprecated
    public void setModeTransitionScaleFactor(float scaleFactor) {
        // Has effect only until calculateScaleFactor next measures a background image, which
        // overwrites it.
        mModeTransitionScaleFactor = scaleFactor;
    }

    /**
     * Used for scaling the fast scroll background image for single item mode background image.
     */
    public void setBackgroundImageViewId(int id, ScrollMode scrollMode) {
        // Checked before the switch because switching on a null enum throws a
        // NullPointerException.
        if (scrollMode == null) {
            Log.wtf(TAG, "setBackgroundImageViewId: Unknown scrollMode " + scrollMode);
            return;
        }
        switch (scrollMode) {
            case SINGLE_ITEM:
                mBackgroundIdSingleItem = id;
                break;
            case FAST:
                mBackgroundIdFastScroll = id;
                break;
            default:
                Log.wtf(TAG, "setBackgroundImageViewId: Unknown scrollMode " + scrollMode);
        }
    }

    /**
     * Used to save the original scale type for the background.
     * Used for scaling the fast scroll background image for single item mode background image.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mBackgroundScaleTypeSingleItem = scaleType;
    }

    /**
     * Used to retrieve the original scale type for the background.
     */
    public ImageView.ScaleType getScaleType() {
        return mBackgroundScaleTypeSingleItem;
    }

    /**
     * In single layout mode we do a page change transition and avoid laying out
     * all items.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // In single-item mode a layout pass only fills when a new page is requested. It returns
        // early when children exist and incoming equals outgoing, or whenever incoming already
        // equals the current position. Example: current 3, scrollToPosition(4) sets outgoing 3 and
        // incoming 4, so this fills; a later pass sees incoming 4 equal to current 4 and returns.
        switch (getScrollMode()) {
            case SINGLE_ITEM:
                if (getChildCount() != 0 && mOptions.mOutgoingIndex == mOptions.mIncomingIndex
                      || mOptions.mIncomingIndex == getCurrentPosition()) {
                    return;
                }

                // Recorded before filling so repeated layout passes with the same Options take the
                // early return above.
                setCurrentPosition(mOptions.mIncomingIndex);
                fillSingleItem(recycler, mOptions);
                break;
            default:
                super.onLayoutChildren(recycler, state);
        }
    }

    /**
     * Both views come back measured and laid out to the full RecyclerView size, or null when their
     * index is out of range, including -1.
     */
    protected void fillSingleItem(RecyclerView.Recycler recycler, Options options) {
        View incomingView = getViewForPosition(recycler, options.mIncomingIndex);
        View outgoingView = getViewForPosition(recycler, options.mOutgoingIndex);

        if (incomingView == null) {
            // Can't do anything w/o incomingView
            return;
        }

        // NO_POSITION is -1, the outgoing index after setScrollMode resets the current position,
        // so a mode switch into single-item mode adds its page here without a transition.
        if (options.mOutgoingIndex == RecyclerView.NO_POSITION) {
            // start up case. Just add view or else we will never start anything
            removeAllViews();
            addView(incomingView);
            return;
        }

        // Direction example: going from page 5 to page 4 picks the right-swipe transition; from 4
        // to 5 picks the left-swipe transition.
        Log.d(TAG, "running page change transition");
        // run page change transition, this will detach the outgoing view
        Transition transition = getPageChangeTransition(outgoingView, incomingView, recycler,
              options.mIncomingIndex < options.mOutgoingIndex ? Direction.RIGHT : Direction.LEFT);
        runTransition(transition, incomingView, outgoingView, recycler);
    }

    /**
     * Returns the configured transition for the direction; the default branch falls back to the
     * right-swipe transition.
     */
    private Transition getPageChangeTransition(
          View fromView, View toView, RecyclerView.Recycler recycler, Direction direction) {
        Transition retVal;
        switch(direction) {
            case LEFT:
                retVal = mTransitionSwipeLeft;
                break;
            case RIGHT:
                retVal = mTransitionSwipeRight;
                break;
            default:
                Log.d(TAG, "getPageChangeTransition, expected LEFT or RIGHT transition direction, defaulting to RIGHT");
                retVal = mTransitionSwipeRight;
        }
        return retVal;
    }

    /**
     * Scene entry removes all children of the RecyclerView and adds targetView, and
     * TransitionManager.go animates that change with the given transition.
     */
    private void runTransition(Transition transition, View targetView, View outgoingView, RecyclerView.Recycler recycler) {
        Scene inScene = new Scene(mRecyclerView, targetView);

        TransitionManager.go(inScene, transition);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        Log.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow(recyclerView);
        mRecyclerView = recyclerView;
        if (mSwipeEnabled) {
            mRecyclerView.addOnItemTouchListener(mSwipeThresholdDetector);
        }
        mFastScrollItemClickListener = new FastScrollItemClickListener();
        mFastScrollItemDecoration = new FastScrollItemDecoration();
        mFastScrollToSingleItemTouchListener = new FastScrollToSingleItemTouchListener();
        mRecyclerView.addOnItemTouchListener(mFastScrollItemClickListener);
        mRecyclerView.addItemDecoration(mFastScrollItemDecoration);
        mRecyclerView.addOnScrollListener(mFastScrollOnIdleCenterSnapListener);
        mRecyclerView.addOnItemTouchListener(mFastScrollToSingleItemTouchListener);
        mRecyclerView.setItemAnimator(null);

        // When starting in fast scroll mode, switch to single item mode after a timeout.
        if (mScrollMode == ScrollMode.FAST && getItemCount() > 0) {
            // Only when starting in fast mode with items; a touch or detach removes this runnable
            // before it runs.
            recyclerView.postDelayed(mSingleItemRunnable, mFastscrollInitialTimeout);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView.removeOnScrollListener(mFastScrollOnIdleCenterSnapListener);
        mRecyclerView.removeOnItemTouchListener(mSwipeThresholdDetector);
        mRecyclerView.removeOnItemTouchListener(mFastScrollItemClickListener);
        mRecyclerView.removeItemDecoration(mFastScrollItemDecoration);
        mRecyclerView.removeOnItemTouchListener(mFastScrollToSingleItemTouchListener);
        mRecyclerView.removeCallbacks(mSingleItemRunnable);
    }

    /**
     * Returns null for an index outside 0 to itemCount - 1; otherwise the view is sized exactly to
     * the RecyclerView and placed at its origin, so a single-item page fills it.
     */
    private View getViewForPosition(RecyclerView.Recycler recycler, int index) {
        View view = null;
        if (index >= 0 && index < getItemCount()) {
            view = recycler.getViewForPosition(index);
            // Measure and layout the view to fill the RecyclerView.
            view.measure(
                  View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                  View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
            layoutDecorated(view, 0, 0, getWidth(), getHeight());
        } else {
            Log.d(TAG, String.format(
              "getViewForPosition: ignoring request due to index out of bounds: index=%s", index));
        }
        return view;
    }

    public void setViewAttachmentListener(ViewAttachmentListener viewAttachmentListener) {
        mViewAttachmentListener = viewAttachmentListener;
    }

    /**
     * Client's opportunity to do last minute view binding before the view gets attached
     * to the scene.
     *
     * @param child view about to be attached
     * @param index child index in the RecyclerView
     */
    @Override
    public void addView(View child, int index) {
        // Both LinearLayoutManager's fill in fast mode and fillSingleItem's start-up path reach
        // this overload, so the listener sees each child with the mode in force.
        if (mViewAttachmentListener != null) {
            mViewAttachmentListener.onAboutToAttachView(child, mScrollMode, mRecyclerView);
        }

        super.addView(child, index);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(HORIZONTAL);
        Log.w(TAG, "Unsupported Operation: setOrientation, only HORIZONTAL orientation is supported");
    }

    /**
     * Depending on the scroll mode, this could happen while doing a page change
     * transition.
     * @param position - index
     */
    @Override
    public void scrollToPosition(int position) {
        // In single-item mode the target is clamped and stored as incoming, with the current page
        // as outgoing; a layout is requested only if they differ. Example: 10 items, position 12
        // becomes 9; with an empty adapter clamp(pos, 0, -1) yields 0, and fillSingleItem then
        // finds no view.
        switch (mScrollMode) {
            case SINGLE_ITEM:
                mOptions.mOutgoingIndex = getCurrentPosition();
                mOptions.mIncomingIndex = (int)clamp(position, 0, getItemCount() - 1);

                if (mOptions.mOutgoingIndex != mOptions.mIncomingIndex) {
                    requestLayout();
                }
                break;

            default:
                super.scrollToPosition(position);
                break;
        }
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        switch (mScrollMode) {
            case SINGLE_ITEM:
                // The offset is ignored in single-item mode.
                scrollToPosition(position);
                break;
            default:
                super.scrollToPositionWithOffset(position, offset);
                break;
        }
    }

    /**
     * The state argument is never read here, which lets the snap timer pass null.
     */
    @Override
    public void smoothScrollToPosition(
          RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position == RecyclerView.NO_POSITION) {
            Log.d(TAG, "smoothScrollToPosition: NO_POSITION, doing nothing");
            return;
        }

        switch (mScrollMode) {
            case SINGLE_ITEM:
                // No smooth scrolling in single item mode, change the page directly.
                scrollToPosition(position);
                break;
            default:
                mSmoothScroller.setTargetPosition(position);
                startSmoothScroll(mSmoothScroller);
        }
    }

    /**
     * This manager never scrolls vertically.
     */
    @Override
    public int scrollVerticallyBy(
          int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return 0;
    }

    /**
     * In single-item mode drags move nothing; pages change only through scrollToPosition, driven
     * by SwipeThresholdDetector.
     */
    @Override
    public int scrollHorizontallyBy(
          int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        switch (mScrollMode) {
            case SINGLE_ITEM:
                return 0;
            default:
                return super.scrollHorizontallyBy(dx, recycler, state);
        }
    }

    /**
     * Blocks drag scrolling while a switch to fast mode is in progress.
     */
    @Override
    public boolean canScrollHorizontally() {
        return super.canScrollHorizontally() && !mIsChangingScrollModes;
    }

    public boolean isFastScroll() {
        return mScrollMode == ScrollMode.FAST;
    }

    /**
     * In single-item mode returns the stored page, which is -1 right after setScrollMode; in fast
     * mode returns the visible item nearest the center.
     */
    public int getCurrentPosition() {
        switch (mScrollMode) {
            case SINGLE_ITEM:
                return mCurrentPosition;
            default:
                return findCenterPosition();
        }
    }

    /**
     * Odd visible count picks the middle, e.g. 3..7 gives 5. Even count compares the two middle
     * items by distance to center, e.g. 4..7 compares 5 and 6, and a tie picks 6. With nothing
     * visible both ends are NO_POSITION and that is returned.
     */
    private int findCenterPosition() {
        int firstChildPos = super.findFirstVisibleItemPosition();
        int lastChildPos = super.findLastVisibleItemPosition();
        int position = firstChildPos;

        if (firstChildPos == lastChildPos) {
            return firstChildPos;
        }

        int numChildren = lastChildPos - firstChildPos + 1;
        if (numChildren % 2 == 1) {
            // simply return center of odd # of children
            position = (firstChildPos + lastChildPos) / 2;
        } else {
            // If there's an even number of children, we need to compare which one is closer to
            // the center
            int middlePos1 = (firstChildPos + lastChildPos) / 2;
            int middlePos2 = middlePos1 + 1;

            int dx1 = calculateDxToCenter(findViewByPosition(middlePos1));
            int dx2 = calculateDxToCenter(findViewByPosition(middlePos2));

            position = Math.abs(dx1) < Math.abs(dx2) ? middlePos1 : middlePos2;
        }

        return position;
    }

    /**
     * Before attach only the field changes and nothing animates. The current position is read
     * before the animation starts because the switch changes how it is computed; going to FAST
     * passes the same start and end position, so the translation distance is 0.
     */
    public void goToScrollMode(ScrollMode scrollMode) {
        if (mScrollMode == scrollMode) {
            return;
        }

        if (mRecyclerView == null) {
            mScrollMode = scrollMode;
            return;
        }

        int curPos = getCurrentPosition();

        switch(scrollMode) {
            case SINGLE_ITEM:
                startTransitionToSingleScroll(curPos);
                break;
            case FAST:
                startTransitionToFastScroll(curPos, curPos);
                break;
            default:
                Log.e(TAG, String.format("goToScrollMode: unknown ScrollMode '%s'", scrollMode));
        }
    }

    /**
     * If max is below min the result is min, e.g. clamp(5, 0, -1) is 0.
     */
    private float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(max, val));
    }

    private ViewGroup getRecyclerViewParent() {
        return (ViewGroup) mRecyclerView.getParent();
    }

    /**
     * Sequence: measure a hidden fast-mode copy to set the scale, then on the next message switch
     * to fast mode and pre-scale the RecyclerView; optionally fade out the single page; after the
     * exit duration shrink the scale to 1 and raise alpha to 1; after SCROLL_DELAY scroll from
     * startPosition toward finalPosition; when that ends, start the snap timer.
     */
    private void startTransitionToFastScroll(
          final int startPosition, final int finalPosition) {
        if (mIsChangingScrollModes || mScrollMode == ScrollMode.FAST) {
            return;
        }
        mIsChangingScrollModes = true;
        Log.d(TAG, "startFastScroll");
        // In single-item mode the only child is the current page.
        final View child = getChildAt(0);

        setUpScalingFactorForTransitionToFastScroll(child, startPosition);

        if (mTransitionSingleItemExit != null) {
            Log.d(TAG, "Starting singleItemExit transition");
            // Move the original view into an overlay frame inside the parent and run the
            // exit transition on the parent while the overlay is removed.
            mRecyclerView.removeView(child);
            ViewGroup overlay = getOverlayFrame();
            overlay.addView(child);
            ViewGroup parent = getRecyclerViewParent();
            parent.addView(overlay);
            // The overlay is removed right after the delayed transition captures its start state,
            // so the transition animates the old page disappearing.
            TransitionManager.beginDelayedTransition(parent, mTransitionSingleItemExit);
            parent.removeView(overlay);
        }

        // With no exit transition the next step waits 0 ms and runs on a later message, after the
        // runnable posted by setUpScalingFactorForTransitionToFastScroll.
        long transitionDuration = mTransitionSingleItemExit == null
              ? 0 : mTransitionSingleItemExit.getDuration();

        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The RecyclerView was pre-scaled to the factor by the posted runnable, so the
                // fast-scroll row starts at single-item size and shrinks to normal.
                ValueAnimator scaleXAnimator = ValueAnimator.ofFloat(
                      mModeTransitionScaleFactor, 1.0f);
                scaleXAnimator.setInterpolator(INTERPOLATOR_DECELERATE);
                scaleXAnimator.addUpdateListener(
                      new ValueAnimator.AnimatorUpdateListener() {
                          @Override
                          public void onAnimationUpdate(ValueAnimator animation) {
                              float scaleX = (Float) animation.getAnimatedValue();
                              mRecyclerView.setScaleX(scaleX);
                              mRecyclerView.setScaleY(scaleX);
                          }
                      });

                ObjectAnimator propertyValuesHolder = ObjectAnimator.ofFloat(
                      mRecyclerView, View.ALPHA, mRecyclerView.getAlpha(), 1.0f);

                if (mScrollModeAnimator != null && mScrollModeAnimator.isRunning()) {
                    mScrollModeAnimator.cancel();
                }

                mScrollModeAnimator = new AnimatorSet();
                mScrollModeAnimator.playTogether(scaleXAnimator, propertyValuesHolder);
                mScrollModeAnimator.setDuration(1000);
                mScrollModeAnimator.start();

                mRecyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The row has been laid out in fast mode by now, so child 0 is a
                        // fast-scroll item whose width sets the step size.
                        int viewWidth = getChildAt(0).getWidth();
                        int dPos = Math.abs(finalPosition - startPosition);
                        // Each step is one item width plus the decoration margins on both sides.
                        // Example: width 600 gives 612 per item; start 3 and final 5 gives 1224
                        // px, negated when the final position is lower.
                        int distance = dPos * (viewWidth + (2 * FastScrollItemDecoration.LEFT_RIGHT_MARGIN));
                        if (finalPosition < startPosition) {
                            distance *= -1;
                        }
                        Log.d(TAG, "fastScrollTranslation: " + distance);
                        mFastScrollTranslationAnimator =
                              ValueAnimator.ofFloat(0f, distance);
                        mFastScrollTranslationAnimator.setInterpolator(INTERPOLATOR_DECELERATE);
                        mFastScrollTranslationAnimator.setDuration(FAST_SCROLL_TRANSLATION_DURATION);
                        mFastScrollTranslationAnimator.addUpdateListener(
                              new ValueAnimator.AnimatorUpdateListener() {
                                  // mDx holds the last rounded value, so each update scrolls only
                                  // the difference, e.g. values 0, 10, 25 scroll by 10 and then
                                  // 15.
                                  int mDx;
                                  @Override
                                  public void onAnimationUpdate(ValueAnimator animation) {
                                      int progress = Math.round((Float) animation.getAnimatedValue());
                                      mRecyclerView.scrollBy(progress - mDx, 0);
                                      mDx = progress;
                                  }
                              });
                        mFastScrollTranslationAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Cancelling an animator also calls onAnimationEnd, so a touch
                                // that cancels this scroll still starts the snap timer.
                                mCenterSnapTimer.start();
                            }
                        });
                        mFastScrollTranslationAnimator.start();

                        // Cleared once the translation has started, which re-enables drag
                        // scrolling and item taps during it.
                        mIsChangingScrollModes = false;
                    }
                }, SCROLL_DELAY);
            }

        }, transitionDuration);
    }

    /**
     * Builds a new FrameLayout on each call, measured to the RecyclerView's size and placed at its
     * bounds within the parent.
     */
    private ViewGroup getOverlayFrame() {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.measure(
              View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
        frameLayout.layout(mRecyclerView.getLeft(), mRecyclerView.getTop(),
              mRecyclerView.getLeft() + getWidth(), mRecyclerView.getTop() + getHeight());
        return frameLayout;
    }

    private void setUpScalingFactorForTransitionToFastScroll(
          final View child, final int position) {
        // Create a copy of the child through the adapter, bind it and add it in an invisible
        // frame to the parent, so it gets measured in fast scroll mode and the scaling factor
        // can be calculated from it.
        final ViewGroup parent = getRecyclerViewParent();
        final ViewGroup frame = getOverlayFrame();

        // A view holder of the same view type as the current page, created and bound through the
        // adapter so its size matches a fast-scroll item.
        RecyclerView.ViewHolder vh = mRecyclerView.getAdapter().
              createViewHolder(frame, mRecyclerView.getChildViewHolder(child).getItemViewType());
        if (mViewAttachmentListener != null) {
            mViewAttachmentListener.
                  onAboutToAttachView(vh.itemView, ScrollMode.FAST, mRecyclerView);
        }
        mRecyclerView.getAdapter().bindViewHolder(vh, position);

        frame.addView(vh.itemView);
        // Index 0 puts the frame behind the parent's other children, and the RecyclerView's layout
        // params give it the same size rules.
        parent.addView(frame, 0, mRecyclerView.getLayoutParams());
        // INVISIBLE still takes part in layout, so the copy is measured though never seen.
        frame.setVisibility(View.INVISIBLE);
        // Posted so the parent has measured and laid out the frame before calculateScaleFactor
        // reads it.
        mRecyclerView.post(new Runnable() {

            @Override
            public void run() {
                calculateScaleFactor(frame);
                parent.removeView(frame);
                // Switches to fast mode before applying the scale, so the new row appears already
                // enlarged to single-item size.
                setScrollMode(ScrollMode.FAST, position);
                Log.d(TAG, "mModeTransitionScaleFactor: " + mModeTransitionScaleFactor);
                mRecyclerView.setScaleX(mModeTransitionScaleFactor);
                mRecyclerView.setScaleY(mModeTransitionScaleFactor);
            }
        });
    }

    /**
     * Each timer animates 0 to 1 with no update listener; only its callbacks matter. A private
     * flag tells a cancel apart from a normal end, because cancel also calls onAnimationEnd.
     */
    private void setupFastScrollTimerAnimators() {
        long duration = SettingsUtil.get(SETTINGS_FAST_SCROLL_CENTER_SNAP_TIMER_MILLIS,
          FAST_SCROLL_CENTER_SNAP_TIMER_MILLIS,
          new SettingsUtil.IParser<Long>() {
              @Override
              public Long parse(final String text) {
                  return Long.parseLong(text);
              }
          }).longValue();
        mCenterSnapTimer = ValueAnimator.ofFloat(0f, 1f);
        mCenterSnapTimer.setDuration(duration);
        mCenterSnapTimer.addListener(new AnimatorListenerAdapter() {
            private boolean mIsCancelled;
            @Override
            public void onAnimationStart(Animator animation) {
                mIsCancelled = false;
                // Starting a new snap abandons any pending zoom from an earlier snap.
                mCenterAndZoomOnItemTimer.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skipped when cancelled or no longer in fast mode; otherwise centers the nearest
                // item with the smooth scroller and chains the zoom timer.
                if (!mIsCancelled && isFastScroll()) {
                    int pos = getCurrentPosition();
                    smoothScrollToPosition(mRecyclerView, null, pos);
                    mCenterAndZoomOnItemTimer.start();
                }
            }
        });

        duration = SettingsUtil.get(SETTINGS_FAST_SCROLL_CENTER_AND_ZOOM_ON_TIMER_MILLIS,
          FAST_SCROLL_CENTER_AND_ZOOM_ON_TIMER_MILLIS,
          new SettingsUtil.IParser<Long>() {
            @Override
            public Long parse (final String text) {
                return Long.parseLong(text);
            }
        }).longValue();
        mCenterAndZoomOnItemTimer = ValueAnimator.ofFloat(0f, 1f);
        mCenterAndZoomOnItemTimer.setDuration(duration);
        mCenterAndZoomOnItemTimer.addListener(new AnimatorListenerAdapter() {
            private boolean mIsCancelled;
            @Override
            public void onAnimationStart(Animator animation) {
                mIsCancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also skipped while a switch to fast mode is in progress.
                if (!mIsCancelled && isFastScroll() && !mIsChangingScrollModes) {
                    int pos = getCurrentPosition();
                    centerAndZoomOnItem(pos);
                }
            }
        });
    }

    /**
     * Scales the RecyclerView from its current scale up to the factor so the centered item grows
     * to page size; at the end, unless reversed, it switches to single-item mode and resets the
     * scale to 1. Duration example: factor 3 gives 900 ms.
     */
    private void startTransitionToSingleScroll(final int position) {
        if (mToSingleItemModeAnimator != null && mToSingleItemModeAnimator.isRunning()) {
            return;
        }
        // findViewByPosition returns null when that item is not laid out; calculateScaleFactor
        // then logs and keeps the previous factor.
        final View child = findViewByPosition(position);
        calculateScaleFactor(child);
        Log.d(TAG, "startTransitionToSingleScroll mModeTransitionScaleFactor: " + mModeTransitionScaleFactor);
        // A single target value makes the animator start from the RecyclerView's current scale.
        final ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(
              mRecyclerView, "scaleX", mModeTransitionScaleFactor);
        final ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(
              mRecyclerView, "scaleY", mModeTransitionScaleFactor);

        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(scaleXAnimator, scaleYAnimator);
        animator.setInterpolator(INTERPOLATOR_DECELERATE);
        animator.setDuration(getSingleScrollScaleDuration());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Stops the timers so they cannot start another snap or zoom during the scale.
                mCenterSnapTimer.cancel();
                mCenterAndZoomOnItemTimer.cancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A reversed run ends back in fast mode, so no mode switch happens; the flag is
                // cleared for the next run.
                if (mIsReversingSingleItemModeAnimator) {
                    Log.d(TAG, "reversing onAnimationEnd");
                    mIsReversingSingleItemModeAnimator = false;
                } else {
                    if (mTransitionSingleItemEnter != null) {
                        Log.d(TAG, "Starting singleItemEnter transition");
                        // Begun before setScrollMode so the transition captures the scaled
                        // fast-mode row as its start state.
                        TransitionManager.beginDelayedTransition(mRecyclerView, mTransitionSingleItemEnter);
                    }
                    setScrollMode(ScrollMode.SINGLE_ITEM, position);
                    // The single page already fills the RecyclerView, so the enlarging scale is
                    // dropped.
                    mRecyclerView.setScaleX(1f);
                    mRecyclerView.setScaleY(1f);
                }
            }
        });

        mToSingleItemModeScaleXAnimator = scaleXAnimator;
        mToSingleItemModeScaleYAnimator = scaleYAnimator;
        mToSingleItemModeAnimator = animator;
        animator.start();
    }

    /**
     * Reverses the scale animators back toward the fast-mode size. The flag set at the end makes
     * the set's end listener skip the mode switch and makes isTransitioning false, so further
     * gestures neither end nor reverse it again.
     */
    private void reverseTransitionToSingleScroll() {
        if (mIsReversingSingleItemModeAnimator) {
            return;
        }
        if (mToSingleItemModeScaleXAnimator != null) {
            Log.d(TAG, "reversing scaleX animator");
            mToSingleItemModeScaleXAnimator.setInterpolator(INTERPOLATOR_DECELERATE);
            mToSingleItemModeScaleXAnimator.reverse();
        }

        if (mToSingleItemModeScaleYAnimator != null) {
            Log.d(TAG, "reversing scaleY animator");
            mToSingleItemModeScaleYAnimator.setInterpolator(INTERPOLATOR_DECELERATE);
            mToSingleItemModeScaleYAnimator.reverse();
        }

        mIsReversingSingleItemModeAnimator = true;
    }

    /**
     * Clearing the current position makes scrollToPosition record -1 as outgoing in single-item
     * mode, so onLayoutChildren takes the start-up path. Setting the same adapter again makes the
     * RecyclerView drop its views and lay out anew for the new mode.
     */
    private void setScrollMode(ScrollMode scrollMode, int position) {
        if (mScrollMode != scrollMode) {
            mScrollMode = scrollMode;
            setCurrentPosition(-1);
            mRecyclerView.setAdapter(mRecyclerView.getAdapter());
            // The first and last items are centered by the item decoration, so no offset.
            if (position  == 0) {
                scrollToPositionWithOffset(position, 0);
            } else if (position == mRecyclerView.getAdapter().getItemCount() - 1) {
                scrollToPositionWithOffset(position, 0);
            } else {
                Log.d(TAG, "offset to center: " + mFastScrollItemOffsetToCenter);
                scrollToPositionWithOffset(position, mFastScrollItemOffsetToCenter);
            }
        }
    }

    protected ScrollMode getScrollMode() {
        return mScrollMode;
    }

    protected void setCurrentPosition(int pos) {
        mCurrentPosition = pos;
    }

    /**
     * Ignores NO_POSITION and positions past the end; otherwise centers the item and scales into
     * single-item mode, with both animations running together.
     */
    private void centerAndZoomOnItem(int adapterPosition) {
        if (adapterPosition == RecyclerView.NO_POSITION ||
              adapterPosition >= getItemCount()) {
            Log.d(TAG, String.format("centerAndZoomOnItem: invalid position %d, doing nothing",
                  adapterPosition));
            return;
        }

        // Goes through this manager's smoothScrollToPosition, which in fast mode uses the
        // centering scroller.
        mRecyclerView.smoothScrollToPosition(adapterPosition);
        startTransitionToSingleScroll(adapterPosition);
    }

    /**
     * Returns how far the view, margins included, must move right for its center to meet the
     * RecyclerView's center. Example: width 1000, view 300..500 with 6 px margins gives 294..506,
     * center 400, dx 100.
     */
    private int calculateDxToCenter(View targetView) {
        int rvWidth = getWidth();
        int targetX = rvWidth / 2;

        RecyclerView.LayoutParams targetParams = (RecyclerView.LayoutParams) targetView.getLayoutParams();

        int viewLeft = targetView.getLeft() - targetParams.leftMargin;
        int viewRight = targetView.getRight() + targetParams.rightMargin;

        int dx = targetX - (((viewRight - viewLeft) / 2) + viewLeft);
        Log.d(TAG, "calculateDxToCenter: " + dx);
        return dx;
    }

    /**
     * True when the accessibility manager is enabled at all or touch exploration is on.
     */
    private boolean isVoiceViewEnabled() {
        AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(
              Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

        return isExploreByTouchEnabled || isAccessibilityEnabled;
    }

    /**
     * Derives the mode-switch scale from the displayed size of the background ImageView inside
     * child, and the fast-scroll offset that centers an item of that width.
     */
    private void calculateScaleFactor(View child) {
        if (child == null) {
            Log.i(TAG, String.format("No view is set. Required to find id %d for fast scroll mode", mBackgroundIdFastScroll));
            return;
        }

        View singleItemSelector = child.findViewById(mBackgroundIdFastScroll);

        if (!(singleItemSelector instanceof ImageView)) {
            Log.e(TAG, String.format("No background ImageView with id %d found for fast scroll mode", mBackgroundIdFastScroll));
            return;
        }

        float[] dims = getDisplayedDimensions((ImageView) singleItemSelector);
        if (null != dims) {
            float largerSide = Math.max(dims[0], dims[1]);
            float shorterSide = Math.min(dims[0], dims[1]);
            float xyFactor = largerSide;

            if (mBackgroundScaleTypeSingleItem == ImageView.ScaleType.CENTER_CROP) {
                xyFactor = shorterSide;
            }

            // Example at density 2: 480 dp is 960 px; a displayed 320 x 240 image gives 960 / 240
            // = 4 with CENTER_CROP, or 960 / 320 = 3 otherwise.
            mModeTransitionScaleFactor = dpToPx(mContext.getResources(), SCALE_FACTOR_NUMERATOR)
                  / xyFactor;
            // Example: RecyclerView width 1000, image width 400, margin 6 gives 500 - 200 - 6 =
            // 294.
            mFastScrollItemOffsetToCenter = Math.round(((getWidth() / 2) - (singleItemSelector.getMeasuredWidth() / 2) - FastScrollItemDecoration.LEFT_RIGHT_MARGIN));
        }
    }

    /**
     * Example: factor 2.5 gives 750 ms; the same value sets the centering scroller's duration.
     */
    private long getSingleScrollScaleDuration() {
        return Math.round(SCALE_FACTOR_VELOCITY * mModeTransitionScaleFactor);
    }

    /**
     * Multiplies the drawable's intrinsic size by the image matrix's scale entries, ignoring its
     * translation, to get the on-screen size in pixels.
     */
    float[] getDisplayedDimensions(ImageView imageView) {
        float[] matrixValues = new float[9];
        imageView.getImageMatrix().getValues(matrixValues);
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            Log.e(TAG, "Drawable on ImageView with tag f_fast_scroll_item_background is null");
            return null;
        }

        float width = drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
        float height = drawable.getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y];
        Log.d(TAG, "getDisplayedDimensions, width: " + width + ", height: " + height);
        return new float[] {width, height};
    }

    /**
     * Converts dp to pixels with the display density, e.g. 480 dp at density 2 is 960 px.
     */
    float dpToPx(Resources res, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Smooth scroller that ends with the target centered rather than at an edge, with its final
     * approach timed by the mode-switch scale.
     */
    private final class CenterSnappedLinearSmoothScroller extends LinearSmoothScroller {

        private static final float SPEED_FACTOR_NUMERATOR = 7;
        private static final float SPEED_FACTOR_DENOMINATOR = 9;
        /**
         * 7 / 9 is about 0.78; it scales the per-pixel time and divides the scrolling time.
         */
        private static final float SPEED_FACTOR = SPEED_FACTOR_NUMERATOR / SPEED_FACTOR_DENOMINATOR;

        private final Interpolator mInterpolator = INTERPOLATOR_DECELERATE;

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Gives the direction to scroll while the target is not yet laid out.
            return ((LinearLayoutManager) getLayoutManager())
                  .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            float speed = Math.abs(super.calculateSpeedPerPixel(displayMetrics) * SPEED_FACTOR);
            Log.d(TAG, "calculateSpeedPerPixel: " + speed);
            return speed;
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            onTargetFound(targetView, action);
        }

        /**
         * @param targetView new item to center.
         * @param action contains information about the scroll and animation to the target.
         */
        void onTargetFound(View targetView, Action action) {
            Log.d(TAG, "onTargetFound");
            // dx is negated because the action takes a scroll amount: dx 100 scrolls by -100,
            // moving the view 100 px right onto the center.
            int dx = calculateDxToCenter(targetView);
            action.update(-dx, 0 , getDuration(), mInterpolator);
        }

        /**
         * A positive distance gets the fixed duration of getDuration; zero or negative gets 0 ms.
         */
        @Override
        protected int calculateTimeForDeceleration(int dx) {
            // fixed duration for positive distances, none otherwise
            return dx > 0 ? getDuration() : 0;
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // slow down scrolling by the speed factor
            return Math.round(super.calculateTimeForScrolling(dx) / SPEED_FACTOR);
        }

        private int getDuration() {
            return Math.round(getSingleScrollScaleDuration());
        }

        public CenterSnappedLinearSmoothScroller(Context context) {
            super(context);
        }
    }

    /**
     * In single-item mode, intercepts a horizontal drag once it passes the touch slop and decides
     * once per gesture, after enough move events or on lift: if enough samples were fast and fast
     * scroll is enabled it starts the fast-scroll switch, otherwise it steps one page.
     */
    private final class SwipeThresholdDetector implements RecyclerView.OnItemTouchListener {
        /**
         * Velocity threshold in pixels per second, since velocity is computed per 1000 ms.
         */
        private static final float FAST_SCROLL_MIN_VELOCITY = 2500;
        /**
         * A float so it compares directly with the move count and with values read from settings.
         */
        private static final float NUM_MIN_DETECTIONS = 12;
        private static final float REQUIRED_PERCENTAGE = 0.6f;

        private final int mTouchSlop;
        private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();

        private float mInitialX;
        private int mNumMoves;
        private int mNumTimesFastScrollThresholdMet;
        private boolean mThresholdMet;

        private boolean mIsScrolling;

        public SwipeThresholdDetector() {
            int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            // The slop is at least 60 px even when the system value is smaller.
            mTouchSlop = Math.max(DEFAULT_TOUCH_SLOP, touchSlop);
        }

        private static final int VELOCITY_RESOLUTION = 1000; /* ms */
        private static final int DEFAULT_TOUCH_SLOP = 60;

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // Only single-item mode is handled here; in fast mode drags reach the RecyclerView's
            // own scrolling.
            if (mScrollMode == ScrollMode.SINGLE_ITEM) {
                int action = e.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Clears samples from the previous gesture before recording the new one.
                        mVelocityTracker.clear();
                        mVelocityTracker.addMovement(e);
                        mInitialX = e.getX();

                        mNumMoves = 0;
                        mNumTimesFastScrollThresholdMet = 0;
                        mThresholdMet = false;
                        mIsScrolling = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!mIsScrolling) {
                            float deltaX = e.getX() - mInitialX;
                            if (Math.abs(deltaX) > mTouchSlop) {
                                mIsScrolling = true;
                            }
                        }
                        // Moves seen before interception count too, and the fall-through into
                        // default does nothing more.
                        mNumMoves++;
                    default:
                        break;
                }
                // The gesture is intercepted only after the horizontal drag passes the touch slop;
                // mIsScrolling is cleared on ACTION_DOWN here and on ACTION_UP in onTouchEvent.
                return mIsScrolling;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {
            final int action = e.getActionMasked();
            // Every event is recorded, so the velocity at lift includes the lift itself.
            mVelocityTracker.addMovement(e);
            if (action == MotionEvent.ACTION_MOVE) {
                mNumMoves++;
                checkLayoutChangeThresholdMet(false /* forceNavigation */, getDeltaX(e), getDeltaV(e));
            }

            if (action == MotionEvent.ACTION_UP) {
                mIsScrolling = false;
                // A check already made during the drag is not repeated at lift.
                if (!mThresholdMet) {
                    // If we have lifted without satisfying any movement requirements, we will force
                    // a check which may trigger navigation of a single position.
                    checkLayoutChangeThresholdMet(true /* forceNavigation */, getDeltaX(e), getDeltaV(e));
                }
            }
        }

        private float getDeltaX(MotionEvent e) {
            return e.getX() - mInitialX;
        }

        /**
         * Velocity of the pointer that caused the event, read after computing it in pixels per
         * second.
         */
        private float getDeltaV(MotionEvent e) {
            final int index = e.getActionIndex();
            final int pointerId = e.getPointerId(index);
            mVelocityTracker.computeCurrentVelocity(VELOCITY_RESOLUTION);
            return VelocityTrackerCompat.getXVelocity(mVelocityTracker, pointerId);
        }

        private void checkLayoutChangeThresholdMet(final boolean forceNavigate,
                                                   final float dx, final float vx) {
            // Once a decision is made the rest of the gesture is ignored until the next
            // ACTION_DOWN resets the flag.
            if (mThresholdMet) {
                return;
            }

            if (Math.abs(vx) > getFastScrollMinVelocity()) {
                mNumTimesFastScrollThresholdMet++;
            }

            if (forceNavigate || mNumMoves >= getNumMinDetections()) {
                Log.d(TAG, String.format("check: %s fast of %s, vx = %s",
                        mNumTimesFastScrollThresholdMet, mNumMoves, vx));
                // Example with defaults: after 12 moves with 8 above 2500 px/s, 8 is at least 12 x
                // 0.6 = 7.2, so this starts fast scroll.
                if (mFastScrollEnabled && (mNumTimesFastScrollThresholdMet >=
                        (mNumMoves * getFastScrollRequiredPercentage()))) {
                    int pos = getCurrentPosition();

                    // Determine direction by comparing the final finger position
                    // to the initial finger position.
                    int direction = Math.round(dx / Math.abs(dx));

                    // If we've reached the end of the list in the direction we are navigating,
                    // ignore the input.
                    if ((pos == 0 && direction > 0)
                            || (pos == mRecyclerView.getAdapter().getItemCount() - 1
                            && direction < 0)) {
                        return;
                    }

                    // Number of children to scroll: floor(ln(1 + |vx| / 1000)) + 1
                    int numChildToScroll = Double.valueOf(Math.log1p(
                            Math.abs(vx / VELOCITY_RESOLUTION))).intValue() + 1;

                    // Example: vx -3000 gives ln(1 + 3), about 1.39, so 2 items; a leftward drag
                    // has direction -1, so nextPos is pos + 2 before clamping.
                    int nextPos = pos - (numChildToScroll * direction);

                    nextPos = Math.min(Math.max(0, nextPos), mRecyclerView.getAdapter().getItemCount() - 1);
                    startTransitionToFastScroll(pos, nextPos);
                } else {
                    Log.d(TAG, "NAVIGATE:");
                    navigate(Math.round(dx));
                }
                // Set after either branch, including after a page step.
                mThresholdMet = true;
            }

        }

        /**
         * A negative value (finger moved left) goes to the next page and a positive one to the
         * previous; scrollToPosition clamps at both ends.
         */
        private void navigate(float direction) {
            int pos = getCurrentPosition();
            scrollToPosition(direction < 0 ? ++pos : --pos);
        }

        /**
         * Settings are read on each call, so every check sees the current value.
         */
        private float getFastScrollMinVelocity() {
            return SettingsUtil.get(
                    "kfluid.fastScrollMinVelocity",
                    FAST_SCROLL_MIN_VELOCITY,
                    new SettingsUtil.IParser<Float>() {
                        @Override
                        public Float parse(final String text) {
                            return Float.parseFloat(text);
                        }
                    }
            ).floatValue();
        }

        private float getNumMinDetections() {
            return SettingsUtil.get(
                    "kfluid.fastScrollMinDetections",
                    NUM_MIN_DETECTIONS,
                    new SettingsUtil.IParser<Float>() {
                        @Override
                        public Float parse(String text) {
                            return Float.parseFloat(text);
                        }
                    }
            ).floatValue();
        }

        public float getFastScrollRequiredPercentage() {
            return SettingsUtil.get(
                    "kfluid.fastScrollReqPercentage",
                    REQUIRED_PERCENTAGE,
                    new SettingsUtil.IParser<Float>() {
                        @Override
                        public Float parse(String text) {
                            return Float.parseFloat(text);
                        }
                    }
            ).floatValue();
        }
    }

    /**
     * Every event it sees removes the pending initial mode switch and cancels a running
     * translation, in any mode. In fast mode, outside a mode switch, a tap on a child centers and
     * zooms on it, and returning true claims the gesture.
     */
    private final class FastScrollItemClickListener implements RecyclerView.OnItemTouchListener {

        /**
         * onSingleTapUp returning true makes the detector report true for the lift that ends a
         * tap.
         */
        private GestureDetector mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            boolean handled = false;
            mRecyclerView.removeCallbacks(mSingleItemRunnable);
            if (mFastScrollTranslationAnimator != null && mFastScrollTranslationAnimator.isRunning()) {
                mFastScrollTranslationAnimator.cancel();
            }
            // Taps are ignored during a switch to fast mode and in single-item mode.
            if (!mIsChangingScrollModes && mScrollMode == ScrollMode.FAST) {
                View childView = view.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mGestureDetector.onTouchEvent(e)) {
                    // do the click operation
                    itemClicked(view.getChildAdapterPosition(childView));
                    handled = true;
                }
            }
            return handled;
        }

        /**
         * Cancels both timers first so a pending snap cannot move to another item.
         */
        private void itemClicked(int adapterPosition) {
            Log.d(TAG, "FastScrollItemClickListener: itemClicked");
            mCenterSnapTimer.cancel();
            mCenterAndZoomOnItemTimer.cancel();
            centerAndZoomOnItem(adapterPosition);
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }
    }

    /**
     * While the scale into single-item mode runs, a horizontal scroll step over SCROLL_SLOP
     * reverses it back to fast mode, while a tap, double tap or smaller scroll step ends it at
     * once.
     */
    private final class FastScrollToSingleItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * Pixels of horizontal movement between two scroll callbacks.
         */
        private static final float SCROLL_SLOP = 10;

        private GestureDetector mGestureDetector = new GestureDetector(
          mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(
                    MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean eventConsumed = false;
                if (isTransitioning()) {
                    if (Math.abs(distanceX) > SCROLL_SLOP) {
                        reverseTransitionToSingleScroll();
                    } else {
                        eventConsumed = onClick();
                    }
                }

                return eventConsumed;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onClick();
            }

            private boolean onClick() {
                if (isTransitioning()) {
                    // end() jumps the set to its final values and runs its end listener, so the
                    // mode switch happens immediately.
                    mToSingleItemModeAnimator.end();
                    return true;
                }

                return false;
            }

            // A reversing set counts as not transitioning, so gestures cannot end it or reverse it
            // twice.
            private boolean isTransitioning() {
                return mToSingleItemModeAnimator != null &&
                        mToSingleItemModeAnimator.isRunning() &&
                        !mIsReversingSingleItemModeAnimator;
            }
        });

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Returns true only when onClick ends the animation, which claims the gesture.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            return mGestureDetector.onTouchEvent(motionEvent);
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }
    }

    /**
     * In fast mode only, adds margins on both sides of each item and pads the first and last item
     * so they can sit at the center; in single-item mode items get no offsets.
     */
    private final class FastScrollItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * The step between fast-scroll items is width plus twice this, as
         * startTransitionToFastScroll assumes.
         */
        static final int LEFT_RIGHT_MARGIN = 6;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (mScrollMode == ScrollMode.FAST) {
                int itemPosition = parent.getChildAdapterPosition(view);

                outRect.left = LEFT_RIGHT_MARGIN;
                outRect.right = LEFT_RIGHT_MARGIN;

                if (itemPosition == 0) {
                    // measure(0, 0) uses unspecified specs, giving the item its natural width.
                    // Example: parent 1000, item 400 gives a left offset of 300, which centers it.
                    view.measure(0, 0);
                    outRect.left = (parent.getWidth() - view.getMeasuredWidth()) / 2;
                }

                if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                    view.measure(0, 0);
                    outRect.right = (parent.getWidth() - view.getMeasuredWidth()) / 2;
                }
            }
        }
    }

    /**
     * Indices of the pending single-item page change; both start at 0, and an outgoing index of -1
     * means there is no previous page to transition from.
     */
    protected static final class Options {
        int mIncomingIndex;
        int mOutgoingIndex;

        @Override
        public String toString() {
            return String.format("mIncomingIndex=%s, mOutgoingIndex=%s", mIncomingIndex, mOutgoingIndex);
        }
    }
}
