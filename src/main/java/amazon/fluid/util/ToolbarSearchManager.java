/*
 * Switches a Toolbar into and out of a search mode by hiding its child views and adding an
 * inflated container that holds a SearchView and a back button. startSearchMode and stopSearchMode
 * only flip a flag and post one shared runnable to the toolbar. That runnable later calls
 * onSearchOpen or onSearchClose, which do the view work, record and restore child visibilities in
 * a shared map, and notify an optional listener. The toolbar background is replaced by a
 * TransitionDrawable whose cross-fade is driven by a LayoutTransition listener as the search
 * container appears or disappears. The query is kept between a close and the next open, and can be
 * saved to and restored from a Bundle.
 */
package amazon.fluid.util;

import amazon.fluid.R;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Helps implement a partial-screen search experience within a screen.
 */
public class ToolbarSearchManager {
  /**
   * Bundle keys written by saveInstanceState and read back by restoreInstanceState.
   */
  private static final String INSTANCE_SEARCH_MODE_ACTIVATED = "f_isSearchModeActivated";
  private static final String INSTANCE_SEARCH_VIEW_QUERY = "f_searchViewQuery";
  private static final String INSTANCE_SEARCH_VIEW_SAVED_QUERY = "f_searchViewSavedQuery";
  private static final int KEYBOARD_DISMISS_POST_DELAY = 250;

  private final Toolbar mToolbar;
  /**
   * Visibility of each toolbar child that was not VISIBLE when search opened, so onSearchClose can
   * put it back; children missing from the map are made VISIBLE on close, and the map is cleared
   * after each close.
   */
  private final Map<View, Integer> mVisibilityMap = new HashMap<>();

  private LayoutTransition mLayoutTransition;

  private SearchView mSearchView;
  private View mSearchBackButton;
  private boolean mSearchModeActivated;
  /**
   * Query captured when search stops; it is put back into the SearchView on the next start only if
   * the view's query is empty then.
   */
  private CharSequence mPreviousQuery;

  /**
   * Background installed on the toolbar by updateToolbarBackground; it is compared by identity to
   * detect that the toolbar background was replaced since.
   */
  private TransitionDrawable mAnimatedToolbarBackground;
  private Drawable mSearchModeBackground;
  private ViewGroup mSearchContainer;
  private OnSearchStateChangedListener mOnSearchStateChangedListener;

  public ToolbarSearchManager(final Toolbar toolbar) {
    mToolbar = toolbar;
  }

  /**
   * Inflates the container at most once, without attaching it (attachToRoot is false), because
   * onSearchOpen and onSearchClose add and remove it; each public method that uses mSearchView
   * calls this first so these fields are non-null.
   */
  private void setupSearchContainer() {
    if (mSearchContainer == null) {
      Context context = mToolbar.getContext();
      mSearchContainer = (ViewGroup) LayoutInflater.from(context).inflate(
          R.layout.f_toolbar_search_container, mToolbar, false);
      mSearchView = (android.support.v7.widget.SearchView) mSearchContainer
          .findViewById(R.id.search_view);
      mSearchView.setIconifiedByDefault(false);

      mSearchBackButton = mSearchContainer.findViewById(R.id.search_back_button);
      mSearchBackButton.setOnClickListener(mSearchCloseClickListener);

      mSearchModeBackground = new ColorDrawable(getThemePrimaryColor(context));

      mLayoutTransition = new LayoutTransition();
      mLayoutTransition.addTransitionListener(mTransitionListener);
    }
  }

  public void startSearchMode() {
    setupSearchContainer();
    // Calling this while already active does nothing; the view changes happen later in
    // mFireOnModeChange.
    if (!mSearchModeActivated) {
      mSearchModeActivated = true;

      if (TextUtils.isEmpty(mSearchView.getQuery())) {
        mSearchView.setQuery(mPreviousQuery, false);
      }

      // Post so we can wait for previous layout pass
      mToolbar.removeCallbacks(mFireOnModeChange);
      // The runnable reads mSearchModeActivated when it runs, so after a quick start then stop
      // only the close path runs, and removing first keeps at most one pending.
      mToolbar.post(mFireOnModeChange);
    }
  }

  public void stopSearchMode() {
    setupSearchContainer();
    if (mSearchModeActivated) {
      mSearchModeActivated = false;
      // Captured here because onSearchClose later clears the SearchView query to null.
      mPreviousQuery = mSearchView.getQuery();

      // Replace any pending mode change with a fresh post
      mToolbar.removeCallbacks(mFireOnModeChange);
      mToolbar.post(mFireOnModeChange);
    }
  }

  public boolean isSearchModeActivated() {
    return mSearchModeActivated;
  }

  public SearchView getSearchView() {
    setupSearchContainer();
    return mSearchView;
  }

  /**
   * Stores three entries: the active flag, the current query and the remembered previous query.
   */
  public void saveInstanceState(Bundle outState) {
    setupSearchContainer();
    outState.putBoolean(INSTANCE_SEARCH_MODE_ACTIVATED, isSearchModeActivated());
    outState.putCharSequence(INSTANCE_SEARCH_VIEW_QUERY, mSearchView.getQuery());
    outState.putCharSequence(INSTANCE_SEARCH_VIEW_SAVED_QUERY, mPreviousQuery);
  }

  /**
   * A null bundle does nothing. startSearchMode runs before the saved queries are applied, so its
   * empty-query fill uses the in-memory mPreviousQuery, and the saved query then overwrites the
   * SearchView text.
   */
  public void restoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      setupSearchContainer();

      if (savedInstanceState.getBoolean(INSTANCE_SEARCH_MODE_ACTIVATED, false)) {
        startSearchMode();
      }
      mPreviousQuery = savedInstanceState.getCharSequence(INSTANCE_SEARCH_VIEW_SAVED_QUERY);
      CharSequence query = savedInstanceState.getCharSequence(INSTANCE_SEARCH_VIEW_QUERY);
      mSearchView.setQuery(query, false);
    }
  }

  public void setOnSearchStateChangedListener(OnSearchStateChangedListener listener) {
    mOnSearchStateChangedListener = listener;
  }

  /**
   * Returns true after stopping an active search so the caller treats back as consumed; returns
   * false when search is inactive.
   */
  public boolean onBackPressed() {
    boolean handled = false;
    if (isSearchModeActivated()) {
      stopSearchMode();
      handled = true;
    }
    return handled;
  }

  /**
   * Installs the transition background, then sets the LayoutTransition before changing children so
   * hiding them and adding the container are animated, and the container's APPEARING starts the
   * background fade. The container is added after the loop so it is not itself hidden.
   */
  private void onSearchOpen() {
    updateToolbarBackground();
    mToolbar.setLayoutTransition(mLayoutTransition);
    int toolBarChildCount = mToolbar.getChildCount();
    for (int i = 0; i < toolBarChildCount; i++) {
      View child = mToolbar.getChildAt(i);
      int childVisibility = child.getVisibility();
      resetRipple(child);

      // A child that was INVISIBLE is stored and restored as INVISIBLE; a VISIBLE child is not
      // stored and comes back VISIBLE by default.
      if (childVisibility != View.VISIBLE) {
        mVisibilityMap.put(child, childVisibility);
      }
      child.setVisibility(View.GONE);
    }

    // Add our long-lived searchview
    mToolbar.addView(mSearchContainer);
    // Sets the start inset used next to a navigation button to zero, so the container is not
    // pushed inward by it.
    mToolbar.setContentInsetStartWithNavigation(0);

    mSearchView.setIconified(false);
    if (mOnSearchStateChangedListener != null) {
      mOnSearchStateChangedListener.onSearchStateChanged(SearchState.OPEN);
    }
  }

  /**
   * Removes ripple on our view tree. Ripple does not reset its ripple draw state
   * when GONE.
   */
  private void resetRipple(final View node) {
    // Depth-first walk that clears ripples on the node and every descendant.
    resetRippleOnView(node);
    if (node instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) node;
      int childCount = viewGroup.getChildCount();
      for (int i = 0; i < childCount; ++i) {
        resetRipple(viewGroup.getChildAt(i));
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void resetRippleOnView(final View view) {
    // RippleDrawable exists only from Lollipop, so earlier versions skip this; setVisible(false,
    // false) hides the ripple without restarting it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Drawable background = view.getBackground();
      if (background instanceof RippleDrawable) {
        RippleDrawable ripple = (RippleDrawable) background;
        ripple.setVisible(false, false);
      }
    }
  }

  /**
   * Removes the container first so the loop visits only the remaining children; the removal, with
   * the LayoutTransition still set, fires DISAPPEARING, which reverses the background fade.
   */
  private void onSearchClose() {
    mToolbar.removeView(mSearchContainer);
    int toolBarChildCount = mToolbar.getChildCount();
    for (int i = 0; i < toolBarChildCount; i++) {
      View child = mToolbar.getChildAt(i);

      Integer originalVisibility = mVisibilityMap.get(child);
      if (originalVisibility != null) {
        child.setVisibility(originalVisibility);
      } else {
        child.setVisibility(View.VISIBLE);
      }
    }
    mVisibilityMap.clear();

    mSearchView.setQuery(null, false);
    if (mOnSearchStateChangedListener != null) {
      mOnSearchStateChangedListener.onSearchStateChanged(SearchState.CLOSED);
    }
  }

  private void updateToolbarBackground() {
    Drawable toolbarBackground = mToolbar.getBackground();

    // Builds a new drawable when none exists or the toolbar now shows some other background;
    // reopening with ours still installed reuses it, so startTransition and reverseTransition
    // toggle the same two layers.
    if (mAnimatedToolbarBackground == null || mAnimatedToolbarBackground != toolbarBackground) {
      if (toolbarBackground == null) {
        // A missing background becomes a transparent first layer, so the fade still has a starting
        // layer.
        toolbarBackground = new ColorDrawable(Color.TRANSPARENT);
      }
      Drawable from = toolbarBackground;
      Drawable to = mSearchModeBackground;

      // Layer 0 is the old background and layer 1 the search color: startTransition fades toward
      // the search color, reverseTransition fades back.
      mAnimatedToolbarBackground = new TransitionDrawable(new Drawable[]{from, to});

      BackgroundUtil.setBackground(mToolbar, mAnimatedToolbarBackground);
    }
  }

  private int getThemePrimaryColor(final Context context) {
    final Resources resources = context.getResources();
    final TypedValue resolvedColorOut = new TypedValue();
    // Resolves references, then accepts only a plain color integer; any other result, such as an
    // unset attribute, falls back to the library color resource.
    context.getTheme().resolveAttribute(R.attr.colorPrimary, resolvedColorOut, true);
    final boolean resolved = resolvedColorOut.type >= TypedValue.TYPE_FIRST_COLOR_INT
        && resolvedColorOut.type <= TypedValue.TYPE_LAST_COLOR_INT;
    return resolved ? resolvedColorOut.data : resources.getColor(R.color.f_primary_light);
  }

  /**
   * Runs the background fade only for the search container's own add or remove, using the layout
   * transition's duration for that type so both animations finish together.
   */
  private final LayoutTransition.TransitionListener mTransitionListener = new
      LayoutTransition.TransitionListener() {
        @Override
        public void startTransition(LayoutTransition transition, ViewGroup container,
            View view, int transitionType) {
          switch (transitionType) {
            case LayoutTransition.APPEARING:
              if (view == mSearchContainer) {
                mAnimatedToolbarBackground
                    .startTransition((int) mLayoutTransition.getDuration(transitionType));
              }
              break;
            case LayoutTransition.DISAPPEARING:
              if (view == mSearchContainer) {
                mAnimatedToolbarBackground
                    .reverseTransition((int) mLayoutTransition.getDuration(transitionType));
              }
              break;
            default:
              break;
          }
        }

        @Override
        public void endTransition(LayoutTransition transition, ViewGroup container,
            View view, int transitionType) {
          // Only APPEARING is handled, and only once no transition is still running: when
          // inactive, the toolbar's LayoutTransition is removed so later toolbar changes are not
          // animated; when active, the back button is announced to accessibility and the search
          // text field gets focus. Both are posted so they run after this callback returns.
          switch (transitionType) {
            case LayoutTransition.APPEARING:
              if (!isSearchModeActivated() && !transition.isRunning()) {
                container.post(new Runnable() {
                  @Override
                  public void run() {
                    mToolbar.setLayoutTransition(null);
                  }
                });
              } else if (isSearchModeActivated() && !transition.isRunning()) {
                container.post(new Runnable() {
                  @Override
                  public void run() {
                    mSearchBackButton.sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
                    View searchText = mSearchView
                        .findViewById(R.id.search_src_text);
                    searchText.requestFocus();
                  }
                });
              }
              break;
            default:
              break;
          }
        }
      };

  private final View.OnClickListener mSearchCloseClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      stopSearchMode();
    }
  };

  private final Runnable mFireOnModeChange = new Runnable() {
    @Override
    public void run() {
      // Ensure that this is after the relayout from any preceding endTransition()
      if (mSearchModeActivated) {
        onSearchOpen();
      } else {
        // Hides the soft keyboard using the back button's window token while the container is
        // still attached, before onSearchClose removes it.
        InputMethodManager imm = (InputMethodManager) mSearchBackButton.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchBackButton.getWindowToken(), 0);
        onSearchClose();
      }
    }
  };

  /**
   * SearchState.
   */
  public enum SearchState {
    OPEN,
    CLOSED
  }

  /**
   * Interface to listen for open/close of search mode.
   */
  public interface OnSearchStateChangedListener {
    /**
     * Called from the posted runnable after the views change: OPEN once the container is added,
     * CLOSED once the query is cleared.
     */
    public void onSearchStateChanged(SearchState searchState);
  }

}
