package amazon.fluid.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration class for individual swipe strategies, which associate lists of {@link
 * SwipeAction}s with functionality that occurs within a {@link SwipeListener} to
 * detect the direction of a swipe.
 */
public class SwipeStrategy {
  /**
   * Actions to be shown to the user, in the order they were added.
   */
  private final List<SwipeAction> mActions;

  /**
   * Hook methods to be called when various lifecycle events associated with completing
   * a swipe
   */
  private SwipeListener mSwipeListener;

  /**
   * Default constructor. The actions should be added in order.
   */
  public SwipeStrategy() {
    mActions = new ArrayList<SwipeAction>();
  }

  /**
   * Adds an action to be displayed to the user.
   */
  public SwipeStrategy addAction(SwipeAction action) {
    // The number of actions chooses the behavior: one gives swipe-for-action and more than one
    // gives leave-behinds. Add actions before passing the strategy to SwipeListener, which reads
    // them only when set.
    mActions.add(action);
    return this;
  }

  /**
   * Returns the currently configured actions for this strategy.
   */
  public List<SwipeAction> getActions() {
    // Returns the live list, so changes made through it affect which delegate SwipeListener picks
    // when the strategy is next set.
    return mActions;
  }

  /**
   * Sets a custom {@link SwipeListener} to receive events from.
   */
  public SwipeStrategy setSwipeListener(SwipeListener swipeListener) {
    this.mSwipeListener = swipeListener;
    return this;
  }

  /**
   * Returns the currently configured {@link SwipeListener}. May be null.
   */
  public SwipeListener getSwipeListener() {
    return mSwipeListener;
  }


  /**
   * Interface definition for a callback to be invoked upon events related to completing
   * swipes.
   */
  public interface SwipeListener {

    /**
     * Called when a swipe starts.
     */
    void onStart();

    /**
     * Called when the user reveals the action menu.
     */
    void onReveal();

    /**
     * Called if the user dismisses the swipe action bar.
     */
    void onDismiss();

    /**
     * Called when the swipe ends.
     */
    void onEnd();
  }
}
