package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.List;

/**
 * This class handles all touch events originating from the initial view passed through to
 * the container.
 *
 * Dispatches to the passed in SwipeStrategy depending on the direction of the swipe.
 */
class SwipeListener {

  /**
   * Direction of the current swipe, or NONE when no swipe is in progress.
   */
  public enum SwipeState {LEFT, RIGHT, NONE}

  private static final String LOG_TAG = SwipeListener.class.getName();

  private static final boolean DEBUG = false;

  /**
   * Marks the swipe threshold as not yet computed.
   */
  protected static final int INVALID_SWIPE_THRESHOLD = -1;

  /**
   * The swipe threshold, in pixels. Defaults to {@code INVALID_SWIPE_THRESHOLD}, in which case it
   * is computed from the width of the swiped view.
   */
  int mSwipeThreshold = INVALID_SWIPE_THRESHOLD;

  /**
   * The current swipe direction state.
   */
  SwipeState mSwipeState;

  /**
   * View that is currently under the finger.
   */
  View mView;

  /**
   * The touched view as a horizontal swipe layout.
   */
  HorizontalSwipeLayout mSwipeLayoutView;

  /**
   * The view being swiped to the side to show actions.
   */
  View mContentView;

  View mStartView;

  View mEndView;

  /**
   * Touch slop for the platform, in pixels.
   */
  int mSwipeSlop;

  /**
   * Min fling velocity for the platform, in pixels per second.
   */
  int mMinFlingVelocity;

  /**
   * Tracks the velocity of the current gesture.
   */
  VelocityTracker mVelocity;

  /**
   * X of the latest DOWN event.
   */
  float mDownX;

  /**
   * Y of the latest DOWN event.
   */
  float mDownY;

  /**
   * Raw X of the latest DOWN event.
   */
  float mRawDownX;

  /**
   * Raw Y of the latest DOWN event.
   */
  float mRawDownY;

  /**
   * Whether the current gesture has been recognized as a vertical scroll. Cleared on reset.
   */
  boolean mScrolling;

  /**
   * The delegate handling swipes for the start strategy.
   */
  SwipeDelegate mStartSwipeDelegate;

  /**
   * The delegate handling swipes for the end strategy.
   */
  SwipeDelegate mEndSwipeDelegate;

  /**
   * The current swipe delegate.
   */
  SwipeDelegate mCurrentDelegate;

  SwipeLayoutDelegate mSwipeLayoutDelegate;

  SwipeVisualUpdater mCurrentAnimator;

  /**
   * Serves as the backing for the API methods {@link #setStartStrategy(SwipeStrategy)}
   * and {@link #getStartStrategy()}.
   */
  SwipeStrategy mStartStrategy;

  SwipeStrategy mEndStrategy;

  /**
   * Whether or not this instance is currently handling the first pass of a swipe.
   */
  boolean mFirstSwipe = true;

  private int mSwipeAnimationDuration;
  private static final int MAX_DEFAULT_ANIMATION_DURATION = 400;

  /**
   * The swipe threshold read from the style, or {@code INVALID_SWIPE_THRESHOLD} when not set.
   */
  private int mStyledSwipeThreshold = INVALID_SWIPE_THRESHOLD;

  /**
   * Constructs a new swipe listener, reading the swipe threshold and animation duration from
   * the swipe-for-action style.
   */
  public SwipeListener(Context context) {
    ViewConfiguration vc = ViewConfiguration.get(context);
    mSwipeSlop = vc.getScaledTouchSlop();
    mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();

    TypedArray attrs = context.obtainStyledAttributes(
        null,
        R.styleable.f_SwipeForAction,
        R.attr.f_swipeForActionStyle,
        0);
    // A value of -1 (the default) means the threshold is not fixed by style and
    // getSwipeThreshold() derives it lazily from the view width.
    mStyledSwipeThreshold = attrs.getInt(R.styleable.f_SwipeForAction_f_swipe_threshold, INVALID_SWIPE_THRESHOLD);
    mSwipeThreshold = mStyledSwipeThreshold;
    mSwipeAnimationDuration = attrs.getInt(R.styleable.f_SwipeForAction_f_swipe_animation_duration, MAX_DEFAULT_ANIMATION_DURATION);
    attrs.recycle();

    // Leaves every gesture field in its idle value, so the first DOWN starts from NONE with no
    // velocity tracker or views held.
    resetState();
  }

  public void setStartStrategy(SwipeStrategy strategy) {
    mStartStrategy = strategy;
    mStartSwipeDelegate = getSwipeDelegateForStrategy(mStartStrategy);
  }

  public SwipeStrategy getStartStrategy() {
    return mStartStrategy;
  }

  public void setEndStrategy(SwipeStrategy strategy) {
    mEndStrategy = strategy;
    mEndSwipeDelegate = getSwipeDelegateForStrategy(mEndStrategy);
  }

  public SwipeStrategy getEndStrategy() {
    return mEndStrategy;
  }

  /**
   * One action selects a swipe-for-action delegate and two or more select leave-behinds; an empty
   * or null list logs a warning and returns null, leaving that side disabled. The strategy itself
   * must not be null.
   */
  protected SwipeDelegate getSwipeDelegateForStrategy(SwipeStrategy strategy) {
    SwipeDelegate delegate = null;
    List<SwipeAction> actions = strategy.getActions();
    if (isSwipeForAction(actions)) {
      delegate = new SwipeActionDelegate(this);
    } else if (isSwipeForLeaveBehinds(actions)) {
      delegate = new SwipeLeaveBehindDelegate(this);
    } else {
      Log.w(LOG_TAG, "This SwipeStrategy configuration is not supported.");
    }
    return delegate;
  }

  private static boolean isSwipeForAction(List<SwipeAction> actions) {
    return actions != null && actions.size() == 1;
  }

  private boolean isSwipeForLeaveBehinds(List<SwipeAction> actions) {
    return actions != null && actions.size() > 1;
  }

  /**
   * Just a thin wrapper for initialization calls.
   */
  void resetState() {
    resetState(true);
  }

  /**
   * Resets the swiping state.
   *
   * @param cancelAnimations whether or not to cancel any running animations.
   */
  void resetState(boolean cancelAnimations) {
    mDownX = -1;
    mDownY = -1;
    mRawDownX = -1;
    mRawDownY = -1;
    mScrolling = false;
    mSwipeState = SwipeState.NONE;
    mFirstSwipe = true;
    // Restores the styled threshold; when none is styled, it is derived again on the next swipe.
    mSwipeThreshold = mStyledSwipeThreshold;

    if (mVelocity != null) {
      // recycle() on a tracker already returned to the pool can throw IllegalStateException; the
      // field is nulled only when recycle succeeds.
      try {
        mVelocity.clear();
        mVelocity.recycle();
        mVelocity = null;
      } catch (IllegalStateException e) {
        Log.w(LOG_TAG, "Already tried to recycle the velocity.");
        if (DEBUG) {
          Log.d(LOG_TAG, "With exception", e);
        }
      }
    }

    if (cancelAnimations) {
      hideSwipingViews();
    }

    mView = null;
    mStartView = null;
    mEndView = null;
    if (mContentView != null) {
      // Clears the cached updater tag so a recycled row does not pick up this swipe's animator
      // after the reset.
      mContentView.setTag(R.id.f_animator_tag, null);
    }
    mContentView = null;
    mSwipeLayoutView = null;
    mSwipeLayoutDelegate = null;

    // Without cancelling, a running animation is left to finish on its own; the reference is
    // dropped either way.
    if (mCurrentAnimator != null && cancelAnimations) {
      mCurrentAnimator.reset();
    }
    mCurrentAnimator = null;

    // Both delegates are reset, not just the current one, because initializeDelegates() primes
    // both on DOWN.
    if (mStartSwipeDelegate != null) {
      mStartSwipeDelegate.resetDelegateState();
    }

    if (mEndSwipeDelegate != null) {
      mEndSwipeDelegate.resetDelegateState();
    }
    mCurrentDelegate = null;
  }

  /**
   * Decides whether to take over the touch events of the container.
   *
   * @param child view the current container
   * @param e event being intercepted
   * @return true, if we should take over events from this container; false otherwise
   */
  public boolean shouldInterceptTouch(View child, MotionEvent e) {
    if (DEBUG) {
      Log.d(LOG_TAG, "shouldInterceptTouch - " + SwipeLogUtil.actionToString(e.getAction()));
    }
    boolean result;
    switch (e.getAction()) {
    case MotionEvent.ACTION_DOWN:
      result = doInterceptDown(child, e);
      break;
    case MotionEvent.ACTION_UP:
      result = doInterceptUp(child, e);
      break;
    case MotionEvent.ACTION_CANCEL:
      result = doCancel();
      break;
    case MotionEvent.ACTION_MOVE:
      result = doInterceptMove(e);
      break;
    default:
      // Unhandled for other touch events
      return false;
    }

    if (DEBUG) {
      Log.d(LOG_TAG, "shouldInterceptTouch: result=" + result);
    }
    return result;
  }

  public void onTouch(View child, MotionEvent e) {
    if (DEBUG) {
      SwipeLogUtil.dumpTouchInfo(LOG_TAG, "onTouch", e, mDownX, mDownY);
    }
    switch(e.getAction()) {
    case MotionEvent.ACTION_UP:
      doUp(child, e);
      break;
    case MotionEvent.ACTION_MOVE:
      doMove(e);
      break;
    case MotionEvent.ACTION_CANCEL:
      doCancel();
      break;
    }
  }


  boolean doCancel() {
    if (DEBUG) {
      Log.d(LOG_TAG, "doCancel: Resetting.");
    }
    resetState();
    return false;
  }

  /**
   * This is called for every incoming touch. However, the actual setting up of swiping is done
   * when the first move event is received.
   *
   * @param parent The container receiving the touch.
   */
  protected boolean doInterceptDown(View parent, MotionEvent e) {
    if (DEBUG) {
      Log.d(LOG_TAG, "doInterceptDown");
    }
    mDownX = e.getX();
    mDownY = e.getY();
    mRawDownX = e.getRawX();
    mRawDownY = e.getRawY();

    // Get the view being touched.
    View previousView = mView;
    // Container-relative down coordinates are used for hit-testing; the raw values are kept for
    // delegates that need screen coordinates.
    View touchedView = getViewForContainer(parent, mDownX, mDownY);

    // initialize swipe for the given view
    boolean result;

    // While a delegate already owns a swipe, only it is asked to start the new one, so an open row
    // can decide what a tap elsewhere does.
    if (mCurrentDelegate != null) {
      result = mCurrentDelegate.initializeNewSwipe(previousView, touchedView, e);
    } else {
      result = initializeDelegates(previousView, touchedView, e);
    }

    // pointer to the new view should always be assigned
    mView = touchedView;

    // A delegate callback may call resetState(), which sets the down coordinates to -1; they are
    // restored from this event so the move deltas stay correct.
    if (mDownX == -1) {
      mDownX = e.getX();
    }
    if (mDownY == -1) {
      mDownY = e.getY();
    }
    if (mRawDownX == -1) {
      mRawDownX = e.getRawX();
    }
    if (mRawDownY == -1) {
      mRawDownY = e.getRawY();
    }

    // start tracking velocity for this gesture
    if (mVelocity == null) {
      mVelocity = VelocityTracker.obtain();
      mVelocity.clear();
    }

    return result;
  }

  boolean initializeDelegates(View previousView, View touchedView, MotionEvent down) {
    if (DEBUG) {
      Log.d(LOG_TAG, "initializeDelegates: previous=" + previousView + ", new=" + touchedView);
    }

    boolean result;
    boolean start = false;
    boolean end = false;

    if (mStartSwipeDelegate != null) {
      start = mStartSwipeDelegate.initializeNewSwipe(previousView, touchedView, down);
    }
    if (mEndSwipeDelegate != null) {
      end = mEndSwipeDelegate.initializeNewSwipe(previousView, touchedView, down);
    }

    result = start || end;

    return result;
  }

  /**
   * Called upon an up event. Resets when no swipe is in progress and asks the current
   * delegate whether the swipe should be finished.
   */
  boolean doInterceptUp(View parent, MotionEvent e) {
    if (mSwipeState == SwipeState.NONE) {
      if (DEBUG) {
        Log.d(LOG_TAG, "doInterceptUp: swipe state is NONE. Resetting.");
      }
      resetState();
    }

    boolean result = false;

    if (mCurrentDelegate != null) {
      result = mCurrentDelegate.shouldFinishSwipe(parent, e);
      if (DEBUG) {
        Log.d(LOG_TAG, "doInterceptUp: returning " + result + " from delegate");
      }
    }

    return result;
  }

  /**
   * Finishes the swipe on the current delegate.
   *
   * @param child view swiped
   */
  void doUp(View child, MotionEvent e) {
    if (DEBUG) {
      Log.d(LOG_TAG, "doUp: current delegate: " + mCurrentDelegate);
    }
    if (mCurrentDelegate != null) {
      mCurrentDelegate.finishSwipe(e);
    }
  }

  /**
   * Called upon a move event. Checks to see if we should intercept.
   */
  boolean doInterceptMove(MotionEvent e) {
    boolean shouldIntercept = false;
    if (mCurrentDelegate != null) {
      shouldIntercept = mCurrentDelegate.shouldSwipe(e);
    } else {
      // With both sides configured, intercepting needs both delegates to agree, since neither has
      // taken ownership before the direction is known.
      if (mStartSwipeDelegate != null && mEndSwipeDelegate != null) {
        shouldIntercept = mStartSwipeDelegate.shouldSwipe(e) && mEndSwipeDelegate.shouldSwipe(e);
      } else if (mStartSwipeDelegate != null) {
        shouldIntercept = mStartSwipeDelegate.shouldSwipe(e);
      } else if (mEndSwipeDelegate != null) {
        shouldIntercept = mEndSwipeDelegate.shouldSwipe(e);
      }
    }

    if (DEBUG) {
      Log.d(LOG_TAG, "doInterceptMove: shouldSwipe: " + shouldIntercept);
    }
    if (shouldIntercept) {
      doMove(e);
      if (DEBUG) {
        Log.d(LOG_TAG, "doInterceptMove: isSwiping: " + isSwiping() + " ... returning this value");
      }
      // A move that a delegate accepts is only intercepted once it has turned into a real LEFT or
      // RIGHT swipe.
      return isSwiping();
    } else {
      return false;
    }
  }

  /**
   * Handles dragging of the view.
   */
  void doMove(MotionEvent e) {
    float x = e.getX();
    float dx = x - mDownX;
    float absoluteDx = Math.abs(dx);
    float y = e.getY();
    float dy = y - mDownY;
    float absoluteDy = Math.abs(dy);

    // A move counts as intended only past touch slop on either axis; for example, with slop 8, dx
    // 5 and dy 12 is a vertical scroll.
    final boolean scrollIntended = absoluteDx > mSwipeSlop || absoluteDy > mSwipeSlop;
    final boolean isScrollingVertically = absoluteDy > absoluteDx && scrollIntended;
    if (DEBUG) {
      SwipeLogUtil.dumpTouchInfo(LOG_TAG, "doMove", e, mDownX, mDownY);
      Log.e(LOG_TAG, "doMove: isScrollingVertically: " + isScrollingVertically);
    }

    if (!mScrolling) {
      if (mVelocity != null) {
        mVelocity.addMovement(e);
      }
      if (DEBUG) {
        Log.d(LOG_TAG, "doMove: mSwipeSlop = " + mSwipeSlop + ", dx = " + dx + ", dy = " + dy +
          ", dx > dy: " + (absoluteDx > absoluteDy) + ". currentDelegate: " + mCurrentDelegate);
      }

      // Vertical scrolling is latched only before a swipe has started; after that the gesture
      // stays a swipe even if it drifts vertically.
      if (isScrollingVertically && mSwipeState == SwipeState.NONE) {
        mScrolling = true;
        if (DEBUG) {
          Log.d(LOG_TAG, "Scrolling");
        }
      } else {
        mSwipeState = getSwipeState(dx);

        if (isSwiping()) {
          if (mFirstSwipe) {
            onFirstSwipe();
          }

          if (mCurrentDelegate != null) {
            // Negative dx reveals the end side and positive dx the start side; if that side has no
            // strategy the view is held at 0 instead of following the finger.
            if ((dx < 0 && isStrategyValid(getStrategyForSwipe(SwipeState.RIGHT))) ||
                (dx > 0 && isStrategyValid(getStrategyForSwipe(SwipeState.LEFT)))) {
              mCurrentDelegate.swipe(dx);
            } else {
              mCurrentDelegate.swipe(0);
            }
          }
        }
      }
    }
  }

  /**
   * Specific logic that should be run when the first swipe occurs.
   */
  private void onFirstSwipe() {
      // Runs once per gesture, when the swipe state first leaves NONE; mFirstSwipe is cleared
      // first so a later move cannot repeat it.
      if (mView != null) {
      mFirstSwipe = false;
      callSwipeStart();
        // Must come before getContentView(), which stays null until initializeSwipingViews() looks
        // it up.
        initializeSwipingViews();
      View contentView = getContentView();
      // The updater is cached on the content view so a reused row keeps one animator; a cached one
      // is reset before reuse.
      Object animator = contentView.getTag(R.id.f_animator_tag);
      if (animator instanceof SwipeVisualUpdater) {
        mCurrentAnimator = (SwipeVisualUpdater) animator;
        mCurrentAnimator.reset();
      } else {
        mCurrentAnimator = instantiateVisualUpdater(mSwipeAnimationDuration, contentView);
        contentView.setTag(R.id.f_animator_tag, mCurrentAnimator);
      }
      View start = getStartView();
      if (start != null) {
        mCurrentAnimator.setStartView(start);
      }
      View end = getEndView();
      if (end != null) {
        mCurrentAnimator.setEndView(end);
      }
    }
  }

  /**
   * Instantiates and returns a new visual updater to be used for this swipe.
   */
  SwipeVisualUpdater instantiateVisualUpdater(int duration, View contentView) {
    return new SwipeVisualUpdater(duration, contentView);
  }

  /**
   * Calls the start callback of the strategy for the current swipe state.
   */
  void callSwipeStart() {
    // Trigger the start callback.
    SwipeStrategy strategy = getStrategyForSwipe(getSwipeState());
    if (strategy != null) {
      SwipeStrategy.SwipeListener sl = strategy.getSwipeListener();
      if (sl != null) {
        if (DEBUG) {
          Log.d(LOG_TAG, "Calling onStart()");
        }
        sl.onStart();
      }
    }
  }

  /**
   * Checks whether a left to right swipe is valid.
   */
  boolean isValidLeftToRight(float dx) {
    boolean compatibleDelegate = false;

    if (mCurrentDelegate != null) {
      compatibleDelegate = mCurrentDelegate.isSwipeValidLeftToRight();
    }

    // Left to right needs the touched view to be a HorizontalSwipeLayout, then either positive dx
    // with a start strategy or a current delegate that still accepts the direction.
    return isSwipingView() &&
        ((dx > 0 && mStartSwipeDelegate != null && isStrategyValid(getStrategyForSwipe(SwipeState.LEFT)))
            || compatibleDelegate);
  }

  /**
   * Checks whether a right to left swipe is valid.
   */
  boolean isValidRightToLeft(float dx) {
    boolean compatibleDelegate = false;

    if (mCurrentDelegate != null) {
      compatibleDelegate = mCurrentDelegate.isSwipeValidRightToLeft();
    }
    return isSwipingView() &&
        ((dx < 0 && mEndSwipeDelegate != null && isStrategyValid(getStrategyForSwipe(SwipeState.RIGHT)))
            || compatibleDelegate);
  }

  /**
   * Verifies that the swiping view is a horizontal swipe layout.
   */
  private boolean isSwipingView() {
    boolean isSwipingView = mView instanceof HorizontalSwipeLayout;
    if (!isSwipingView) {
      Log.d(LOG_TAG, "The swipe view in the container is not an instance of HorizontalSwipeLayout " +
          "- no swipe will be visible");
    }
    return isSwipingView;
  }

  /**
   * Retrieve the swipe state. If the current delegate has already been set, then query it to see
   * if it should be reassessed.  Otherwise, we always reassess.
   */
  SwipeState getSwipeState(float dx) {
    SwipeState state;
    if (mCurrentDelegate != null) {
      if (mCurrentDelegate.shouldReassessSwipeState()) {
        state = updateSwipeState(dx);
      } else {
        state = mSwipeState;
      }
    } else {
      state = updateSwipeState(dx);
    }
    return state;
  }

  /**
   * Calculates the new swipe state.
   */
  private SwipeState updateSwipeState(float dx) {
    SwipeState state;
    // Once swiping, the direction is reassessed on every move even inside the slop, so dragging
    // back past the origin can switch sides.
    if (Math.abs(dx) > mSwipeSlop || isSwiping()) {
      // we need to account for previous swipe state
      if (isValidLeftToRight(dx)) {
        mCurrentDelegate = mStartSwipeDelegate;
        state = SwipeState.LEFT;
      } else if (isValidRightToLeft(dx)) {
        mCurrentDelegate = mEndSwipeDelegate;
        state = SwipeState.RIGHT;
      } else {
        // When neither direction is valid the previous state is kept, which is NONE if no swipe
        // had begun.
        state = mSwipeState;
      }

    } else {
      state = SwipeState.NONE;
    }
    return state;
  }

  protected View getViewForContainer(View container, float x, float y) {
    View view = null;
    if (container instanceof RecyclerView) {
      view = ((RecyclerView) container).findChildViewUnder(x, y);
    } else if (container instanceof ListView) {
      ListView list = (ListView) container;
      int positionInAdapter = list.pointToPosition((int) x, (int) y);
      int firstVisiblePosition = list.getFirstVisiblePosition();
      // pointToPosition() gives an adapter position while getChildAt() takes a visible-child
      // index, so the first visible position is subtracted; INVALID_POSITION yields a negative
      // index and getChildAt() returns null.
      int viewPosition = positionInAdapter - firstVisiblePosition;
      view = list.getChildAt(viewPosition);
    }
    if (view == null) {
      Log.e(LOG_TAG, "Unable to find the view to swipe. Please make sure the scrolling container " +
          "is supported.");
    }
    return view;
  }

  boolean isStrategyValid(SwipeStrategy strategy) {
    return strategy != null;
  }

  /**
   * Checks if this animator is actively manipulating a view.
   *
   * @return whether or not a view being tracked is actively being swiped
   */
  protected boolean isSwiping() {
    return mSwipeState != SwipeState.NONE;
  }

  /**
   * Retrieves the swipe strategy to perform for the given swipe state.
   */
  SwipeStrategy getStrategyForSwipe(SwipeState swipe) {
    SwipeStrategy result;
    switch (swipe) {
      case LEFT:
        result = mStartStrategy;
        break;
      case RIGHT:
        result = mEndStrategy;
        break;
      default:
        result = null;
    }
    return result;
  }

  int getSwipeThreshold(View view) {
    if (mSwipeThreshold == INVALID_SWIPE_THRESHOLD) {
      if (view != null) {
        // Half the width: a 1080 px row gives a 540 px threshold. A null view caches 0 until the
        // next reset.
        mSwipeThreshold = view.getWidth() / 2;
      } else {
        mSwipeThreshold = 0;
      }
    }
    return mSwipeThreshold;
  }

  /**
   * Displays and initializes view elements required by the current swipe strategy being worked
   * with.
   */
  void initializeSwipingViews() {
    View container = mView;

    if (mSwipeLayoutView == null) {
      // Assumes the touched row is a HorizontalSwipeLayout; isSwipingView() guarded this before a
      // swipe state could be set.
      mSwipeLayoutView = (HorizontalSwipeLayout) container;
    }

    if (mSwipeLayoutDelegate == null) {
      if (mCurrentDelegate != null) {
        mSwipeLayoutDelegate = mCurrentDelegate.createLayoutDelegate();
      }
      if (mStartStrategy != null && mStartSwipeDelegate != null) {
        mSwipeLayoutView.setStartLayoutDelegate(
            mStartSwipeDelegate.createLayoutDelegate());
      }
      if (mEndStrategy != null && mEndSwipeDelegate != null) {
        mSwipeLayoutView.setEndLayoutDelegate(
            mEndSwipeDelegate.createLayoutDelegate());
      }
    }

    if (mContentView == null) {
      mContentView = container.findViewById(R.id.f_list_content);
      // Brought to the front so the content slides over the action views behind it.
      mContentView.bringToFront();
    }

    if (mStartView == null && mStartStrategy != null) {
      // The layout delegate comes from the current delegate; the side's view is reused from the
      // row if present, otherwise built from the strategy's actions.
      int startActionsId = mSwipeLayoutDelegate.getStartViewId();
      mStartView = container.findViewById(startActionsId);
      if (mStartView == null) {
          mStartView = mSwipeLayoutView.createStartActionsView(mStartStrategy.getActions());
      }
    }

    if (mEndView == null && mEndStrategy != null) {
      int endActionsId = mSwipeLayoutDelegate.getEndViewId();
      mEndView = container.findViewById(endActionsId);
      if (mEndView == null) {
          mEndView = mSwipeLayoutView.createEndActionsView(mEndStrategy.getActions());
      }
    }
  }

  /**
   * Hides any views related to swiping.  Should be paired with {@link #resetState()}.
   */
  protected void hideSwipingViews() {
    // If our left/right strategies are null, these will never be set in
    // #initializeSwipingViews, thus they will be null here.
    if (mStartView != null) {
      mStartView.setVisibility(View.GONE);
    }
    if (mEndView != null) {
      mEndView.setVisibility(View.GONE);
    }
    if (mContentView != null) {
      // Returns the content to its resting position as well as hiding both action views.
      mContentView.setTranslationX(0);
    }
  }

  SwipeState getSwipeState() {
    return mSwipeState;
  }

  VelocityTracker getVelocity() {
    return mVelocity;
  }

  float getDownX() {
    return mDownX;
  }

  float getDownY() {
    return mDownY;
  }

  int getMinFlingVelocity() {
    return mMinFlingVelocity;
  }

  float getRawDownX() {
    return mRawDownX;
  }

  float getRawDownY() {
    return mRawDownY;
  }

  View getView() {
    return mView;
  }

  void setView(View view) {
    this.mView = view;
  }

  View getContentView() {
    return mContentView;
  }

  View getStartView() {
    return mStartView;
  }

  View getEndView() {
    return mEndView;
  }

  SwipeVisualUpdater getCurrentAnimator() {
    return mCurrentAnimator;
  }

  int getSwipeSlop() {
    return mSwipeSlop;
  }

  void setSwipeState(SwipeState state) {
    mSwipeState = state;
  }
}
