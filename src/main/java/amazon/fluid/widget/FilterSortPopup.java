/*
 * Shows a popup with a sort list, a drill-down filter menu and a horizontally scrolling row of
 * selected tags, and shows or hides each section depending on where the user is in the hierarchy.
 * Two FilterNavigationManager instances drive the menu and sort RecyclerViews. Each manager is
 * given a selection list owned here: mTagCloudItems for the menu and mSortByFilterItems for the
 * sort. Each reports changes through mUpdateUiCallback. Every change goes to postUpdateUi, which
 * merges repeated requests on the main looper and, only while the popup is showing, runs updateUi;
 * that either applies the new state at once or plays hide animators, applies the changes, waits
 * for the next global layout and then plays show animators. The back button and a tracked back key
 * pop the menu stack first, then the sort stack, and close the popup only when both stacks are
 * empty.
 */
package amazon.fluid.widget;

import amazon.fluid.R;
import amazon.fluid.util.AccessibilityHelper;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

@SuppressWarnings({
    "PMD.GodClass",
    "PMD.TooManyMethods"
})
/**
 * Popup Window to perform filtering and sorting.
 */
public class FilterSortPopup extends ResizingPopupWindow {
    // Pixel height used when the style leaves android:maxHeight unset; getDimensionPixelSize
    // returns this default unchanged.
    private static final int DEFAULT_POPUP_MAX_HEIGHT = 1100;
    // Pixel width used when the style leaves android:width unset.
    private static final int DEFAULT_POPUP_WIDTH = 400;
    // Template back-key-down event; dismiss asks the root's key dispatcher state whether a back
    // press like this is being tracked, to tell a back key from any other dismissal.
    private static final KeyEvent BACK_KEY_EVENT = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private static final float EPSILON = 0.001f;
    // Alpha tolerance: setupShowAnimators treats a visible view whose alpha is below 0.999 as
    // faded out and gives it a show animation.
    private static final float ONE_MINUS_EPSILON = 1 - EPSILON;
    // Selected menu items shown as tags. The same list is the menu manager's selected-items
    // collection, so selections made in the menu and tag deletions work on one shared list.
    private final ArrayList<FilterItem> mTagCloudItems = new ArrayList<>();
    private final String mRefineText;
    private final String mSortByText;
    // Parent of the sort items. setSortItems replaces its children, and updateSelectedSortUI
    // rewrites its title to describe the current sort, which getNextTitle uses as the header while
    // sorting.
    private final FilterItemPreloaded mRootSortItem;
    // Delete-icon handler for every tag view: it reads back the FilterItem that addTagCloudItem
    // stored under the f_tagclouditem key and removes that item.
    private final View.OnClickListener mTagCloudClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TagItem) {
                Object tag = ((TagItem)view).getTag(R.id.f_tagclouditem);
                if (tag instanceof FilterItem) {
                    removeTagCloudItem((FilterItem)tag);
                    postUpdateUi();
                }
            }
        }
    };
    // Inflated animator prototypes keyed by animator resource id; after the first inflation
    // loadAnimatorForTarget hands out clones.
    private final SparseArray<Animator> mAnimatorCache = new SparseArray<>();
    // Given to both navigation managers so that their navigation changes reach postUpdateUi.
    private final UpdateUiCallback mUpdateUiCallback = new UpdateUiCallback() {
        @Override
        public void postUpdateUi() {
            FilterSortPopup.this.postUpdateUi();
        }
    };
    private LinearLayout mRoot;
    private Space mTitleSpacing;
    private int mHeaderTextAppearance;
    private int mPopupMaxHeight;
    private int mPopupWidth;
    private TextView mTitle;
    private View mLoadingIcon;
    // Main-looper handler, so UI refreshes and post-animation work run on the UI thread whatever
    // thread asks for them.
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    // Kept as one instance so postUpdateUi can remove a pending refresh before posting again.
    private Runnable mUpdateUiRunnable = new Runnable() {
        @Override
        public void run() {
            updateUi();
        }
    };
    private Drawable mBackIconDrawable;
    private Drawable mDividerDrawable;
    private Drawable mBackgroundDrawable;
    // APPEARING duration the tag layout transition had at construction; it is restored when
    // animations are turned back on after being set to 0.
    private long mDefaultTagAnimationDuration;
    private ImageButton mBackButton;
    private ViewGroup mHeaderContainer;
    private RecyclerView mMenuLayout;
    private RecyclerView mSortLayout;
    HorizontalScrollView mTagCloudContainer;
    // After any relayout of the root, pulls focus back into the root if no direct child holds
    // focus, so hiding or swapping the focused section does not leave the popup without focus.
    private final View.OnLayoutChangeListener mRefocusLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(final View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mRoot.getFocusedChild() == null) {
                mRoot.requestFocus();
            }
        }
    };
    private TagLayout mTagCloudLayout;
    private boolean mTagCloudEnabled;
    private boolean mAnimationsEnabled;
    // Package-visible managers: the menu one drives the filter hierarchy and tag selection, the
    // sort one the single-choice sort list.
    FilterNavigationManager mMenuFilterNavigationManager;
    FilterNavigationManager mSortFilterNavigationManager;
    private SortItemChangedListener mSortChangedListener;
    // Holds zero or one entry, the current sort choice; setSortByFilterItem clears the list before
    // adding.
    private ArrayList<FilterItem> mSortByFilterItems = new ArrayList<>(1);
    // Used only to create and bind the inner view of each tag by hand in addTagCloudItem; it is
    // never set on a RecyclerView here.
    private FilterItemAdapter mTagCloudAdapter = new FilterItemAdapter<>(R.layout.f_filtersort_tag_item);
    private TagCloudChangedListener mTagCloudChangedListener;
    private TagAddedListener mTagAddedListener;
    private TagRemovedListener mTagRemovedListener;
    // The order matters. Attributes are parsed before width, height and background are applied.
    // setupTagCloud must create the tag layout before its transition duration is read and before
    // setAnimationsEnabled. setupSort runs before setupMenu, which is why containsFilterContent
    // null-checks the menu manager. Both managers must exist before setUiUpdateCallbacks.
    public FilterSortPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttributes(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundDrawable(mBackgroundDrawable);
        mRefineText = context.getString(R.string.f_refine);
        mSortByText = context.getString(R.string.f_sortby);
        mRootSortItem = new FilterItemPreloaded(mSortByText);
        mRoot = (LinearLayout)View.inflate(context, R.layout.f_filtersort_layout, null);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mRoot.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        setWidth(mPopupWidth);
        // The width stays at the styled value; only the height adapts, capped at the styled
        // maximum.
        setAutoResizeWidthEnabled(false);
        setMaximumHeight(mPopupMaxHeight);
        mRoot.setDividerDrawable(mDividerDrawable);
        mRoot.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        setupHeader(context, mRoot);
        setupTagCloud(context, mRoot);
        setupSort(context, mRoot);
        setupMenu(context, mRoot);
        setUiUpdateCallbacks();
        // Captured before setAnimationsEnabled can zero it, so the original duration can be
        // restored later.
        mDefaultTagAnimationDuration = mTagCloudLayout.getLayoutTransition().getDuration(LayoutTransition.APPEARING);
        setAnimationsEnabled(mAnimationsEnabled);
        // Inflates all animators off the UI thread so the first navigation only has to clone them.
        preloadCache(mRoot);
        setContentView(mRoot);
        mRoot.addOnLayoutChangeListener(mRefocusLayoutChangeListener);
    }

    // Uses the f_filterSortPopupStyle theme attribute and the dark FilterSort style as defaults.
    public FilterSortPopup(Context context) {
        this(context, null);
    }

    public FilterSortPopup(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.f_filterSortPopupStyle);
    }

    public FilterSortPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Widget_Fluid_Dark_FilterSort);
    }

    // Reads the styled values, with pixel defaults for width and max height, the Fluid header text
    // appearance, and the tag cloud and animations turned on. Must run before any of these fields
    // are used; the TypedArray is recycled at the end.
    private void parseAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.f_FilterSortPopup, defStyleAttr, defStyleRes);
        mBackIconDrawable = ta.getDrawable(R.styleable.f_FilterSortPopup_f_backIcon);
        mBackgroundDrawable = ta.getDrawable(R.styleable.f_FilterSortPopup_android_background);
        mDividerDrawable = ta.getDrawable(R.styleable.f_FilterSortPopup_android_divider);
        mPopupWidth = ta.getDimensionPixelSize(R.styleable.f_FilterSortPopup_android_width, DEFAULT_POPUP_WIDTH);
        mPopupMaxHeight = ta.getDimensionPixelSize(R.styleable.f_FilterSortPopup_android_maxHeight, DEFAULT_POPUP_MAX_HEIGHT);
        mHeaderTextAppearance = ta.getResourceId(R.styleable.f_FilterSortPopup_f_headerTextAppearance, R.style.TextAppearance_Fluid_Header);
        mTagCloudEnabled = ta.getBoolean(R.styleable.f_FilterSortPopup_f_tagCloudEnabled, true);
        mAnimationsEnabled = ta.getBoolean(R.styleable.f_FilterSortPopup_f_animationsEnabled, true);
        ta.recycle();
    }

    public boolean isTagCloudEnabled() {
        return mTagCloudEnabled;
    }

    /**
     * Set whether or not the tag cloud should be enabled.
     * @param tagCloudEnabled {@code true} enables the tag cloud, {@code false} disables it.
     */
    public void setTagCloudEnabled(boolean tagCloudEnabled) {
        // Takes effect at the next updateVisibility; no refresh is posted here.
        mTagCloudEnabled = tagCloudEnabled;
    }

    public boolean isAnimationsEnabled() {
        return mAnimationsEnabled;
    }

    /**
     * Set whether or not animations are enabled
     * @param animationsEnabled {@code true} if enabled
     */
    public void setAnimationsEnabled(boolean animationsEnabled) {
        // Besides setting the flag read by updateUi, zeroes or restores the tag layout's
        // transition duration so that tag add and remove animations follow the same switch.
        mAnimationsEnabled = animationsEnabled;
        if (mAnimationsEnabled) {
            mTagCloudLayout.getLayoutTransition().setDuration(mDefaultTagAnimationDuration);
        } else {
            mTagCloudLayout.getLayoutTransition().setDuration(0);
        }
    }

    // Looks up the header views in the inflated layout. mLoadingIcon may start as a ViewStub that
    // setVisibility later inflates and replaces.
    private void setupHeader(Context context, ViewGroup root) {
        mHeaderContainer = (ViewGroup)root.findViewById(R.id.f_filtersort_header);
        mBackButton = (ImageButton)root.findViewById(R.id.f_filtersort_back);
        mLoadingIcon = root.findViewById(R.id.f_filtersort_loading);
        mTitle = (TextView)root.findViewById(R.id.f_filtersort_title);
        mTitleSpacing = (Space)root.findViewById(R.id.f_filtersort_title_spacing);
        mTitle.setTextAppearance(context, mHeaderTextAppearance);
        mBackButton.setImageDrawable(mBackIconDrawable);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button steps up one level and closes the popup only at the root of both
                // hierarchies.
                if (!navigateBack()) {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // A tracked back key first tries to go up a level, and the tracking is reset so the same
        // press is not handled twice. Any other dismissal, or a back press at the root, closes the
        // popup and cancels a pending menu load.
        KeyEvent.DispatcherState state = mRoot.getKeyDispatcherState();
        boolean eventWasHandled = false;
        if (state != null && state.isTracking(BACK_KEY_EVENT)) {
            eventWasHandled = navigateBack();
            state.reset();
        }
        if (!eventWasHandled) {
            super.dismiss();
            mMenuFilterNavigationManager.cancelLoad();
        }
    }

    // The menu stack takes precedence over the sort stack. Returns false when both stacks are
    // empty so that callers close the popup.
    private boolean navigateBack() {
        boolean eventWasHandled = true;
        if (!mMenuFilterNavigationManager.getCurrentStack().isEmpty()) {
            mMenuFilterNavigationManager.navigateBack();
        } else if (!mSortFilterNavigationManager.getCurrentStack().isEmpty()) {
            mSortFilterNavigationManager.navigateBack();
        } else {
            eventWasHandled = false;
        }
        return eventWasHandled;
    }

    // The tag layout is built in code and wrapped in the horizontal scroll container; its
    // LayoutTransition animates tags as they are added and removed.
    private void setupTagCloud(Context context, ViewGroup root) {
        mTagCloudContainer = (HorizontalScrollView)root.findViewById(R.id.f_filtersort_tagcontainer);
        mTagCloudLayout = new TagLayout(context);
        mTagCloudContainer.addView(mTagCloudLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setUiUpdateCallbacks() {
        mMenuFilterNavigationManager.setUpdateUiCallback(mUpdateUiCallback);
        mSortFilterNavigationManager.setUpdateUiCallback(mUpdateUiCallback);
    }

    // Sort items are listed by a custom creator and sort leaf selections go to a custom listener;
    // both are wired here before the RecyclerView is bound.
    private void setupSort(Context context, ViewGroup root) {
        mSortFilterNavigationManager = new FilterNavigationManager();
        mSortFilterNavigationManager.setSelectedItemsCollection(mSortByFilterItems);
        mSortFilterNavigationManager.setFilterItemCreator(new FilterItemCreator() {
            @Override
            public List<? extends FilterItem> onNavigation(Stack<FilterItem> filterStack) {
                List<? extends FilterItem> items;
                // At the root with no filter content, the sort choices are listed directly. With
                // filter content, a single row for mRootSortItem is shown and the user drills into
                // it.
                if (filterStack.isEmpty()) {
                    if (!containsFilterContent()) {
                        items = mRootSortItem.getChildren();
                    } else {
                        items = Arrays.<FilterItem>asList(mRootSortItem);
                    }
                } else {
                    // Deeper levels use the default child lookup of FilterItemCreator.
                    items = super.onNavigation(filterStack);
                }
                return items;
            }
        });
        mSortFilterNavigationManager.setFilterItemSelectedListener(new FilterItemSelectedListener() {
            @Override
            public void onLeafItemSelected(Stack<FilterItem> fullFilterStack) {
                // Selecting a leaf replaces the current choice only if it is a different object.
                // It then redraws the list so the selection marker moves, and tells the listener
                // only on a real change.
                if (!fullFilterStack.isEmpty()) {
                    FilterItem newItem = fullFilterStack.peek();
                    if (getSortByFilterItem() != newItem) {
                        setSortByFilterItem(newItem);
                        mSortFilterNavigationManager.getRawAdapter().notifyDataSetChanged();
                        if (mSortChangedListener != null) {
                            mSortChangedListener.onSortItemChanged(newItem);
                        }
                    }
                }
            }
        });
        mSortLayout = (RecyclerView)root.findViewById(R.id.f_filtersort_sort);
        mSortLayout.setLayoutManager(new VerticalWrapContentLinearLayoutManager(context));
        // The lists are not focusable themselves, so focus goes to their rows.
        mSortLayout.setFocusable(false);
        bindNavigationManagerToLayout(mSortLayout, mSortFilterNavigationManager);
    }

    // Menu leaf selections go into mTagCloudItems through FilterItemSelectedMultiTagManager, which
    // receives this popup.
    private void setupMenu(Context context, ViewGroup root) {
        mMenuFilterNavigationManager = new FilterNavigationManager();
        mMenuFilterNavigationManager.setSelectedItemsCollection(mTagCloudItems);
        mMenuFilterNavigationManager.setFilterItemSelectedListener(new FilterItemSelectedMultiTagManager(this));
        mMenuLayout = (RecyclerView)root.findViewById(R.id.f_filtersort_menu);
        mMenuLayout.setLayoutManager(new VerticalWrapContentLinearLayoutManager(context));
        mMenuLayout.setFocusable(false);
        bindNavigationManagerToLayout(mMenuLayout, mMenuFilterNavigationManager);
    }

    // Rewrites the title of the root sort row. A SortFilterItem supplies its own text; any other
    // item is passed, through its toString, as the argument of the f_sortby string used as a
    // format pattern.
    private void updateSelectedSortUI() {
        FilterItem currentSort = getSortByFilterItem();
        if (currentSort != null) {
            CharSequence title;
            if (currentSort instanceof SortFilterItem) {
                title = ((SortFilterItem)currentSort).getSortByString();
            } else {
                title = String.format(mSortByText, currentSort);
            }
            mRootSortItem.setTitle(title);
        }
    }

    // Removing first merges several calls made before the next loop pass into one updateUi. While
    // hidden, nothing is posted; showAsDropDownInner applies the state when the popup is shown.
    void postUpdateUi() {
        mUiHandler.removeCallbacks(mUpdateUiRunnable);
        if (isShowing()) {
            mUiHandler.post(mUpdateUiRunnable);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDownInner(anchor, 0, 0, Gravity.TOP | Gravity.START);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        showAsDropDownInner(anchor, xoff, yoff, Gravity.TOP | Gravity.START);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        showAsDropDownInner(anchor, xoff, yoff, gravity);
    }

    // Does nothing if the popup is already showing. Each show starts at the root of both
    // hierarchies and lays out without animation before calling the base show.
    private void showAsDropDownInner(View anchor, int xoff, int yoff, int gravity) {
        if (!isShowing()) {
            resetToRoot();
            applyHierarchyChanges(false);
            super.showAsDropDownInner(anchor, xoff, yoff, gravity, false);
        }
    }

    // Without animations, the new state is applied at once with every section at full alpha.
    // Otherwise the hide, apply and show sequence runs.
    void updateUi() {
        if (!mAnimationsEnabled) {
            applyHierarchyChanges(false);
        } else {
            beginHideAnimations();
        }
    }

    // Refreshes both managers' adapters, recomputes visibility (with prepareForAnimations, newly
    // shown views start at alpha 0 for the show animators) and resizes. The RecyclerView adapters
    // are notified only when the menu manager has no deferred action pending.
    void applyHierarchyChanges(boolean prepareForAnimations) {
        mMenuFilterNavigationManager.updateAdapter();
        mSortFilterNavigationManager.updateAdapter();
        updateVisibility(prepareForAnimations);
        triggerResize();
        if (!mMenuFilterNavigationManager.hasDeferredAction()) {
            if (mMenuLayout.getAdapter() != null) {
                mMenuLayout.getAdapter().notifyDataSetChanged();
            }
            if (mSortLayout.getAdapter() != null) {
                mSortLayout.getAdapter().notifyDataSetChanged();
            }
        }
    }

    // Chooses the animation direction from the managers' last actions and fades out the views
    // about to change. The new state is applied only after they finish, and the show animators
    // wait for the next global layout so they see the new visibility and alpha. With nothing to
    // hide, the changes apply and show animations start at once.
    private void beginHideAnimations() {
        int menuAction = mMenuFilterNavigationManager.getLastAction();
        int sortAction = mSortFilterNavigationManager.getLastAction();
        // last actions -1 and -2 play the back animations
        boolean backAction = menuAction == -1 ||
                menuAction == -2 ||
                sortAction == -1 ||
                sortAction == -2;
        final AnimationType type;
        if (backAction) {
            type = AnimationType.BACK;
        } else {
            type = AnimationType.FORWARD;
        }
        List<Animator> hideAnimators = setupHideAnimators(type);
        if (hideAnimators.size() > 0) {
            AnimatorSet hideAnimations = new AnimatorSet();
            hideAnimations.playTogether(hideAnimators);
            final AnimationType showType = type;
            hideAnimations.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Runs on the next main-loop pass after the hide set ends.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the current flag, so if animations were turned off in the
                            // meantime the views come back at full alpha.
                            applyHierarchyChanges(mAnimationsEnabled);
                            mRoot.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // One-shot listener: it removes itself after starting
                                            // the show animations, using the older method name
                                            // below API 16.
                                            FilterSortPopup.this.beginShowAnimations(showType);
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    });
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            hideAnimations.start();
        } else {
            applyHierarchyChanges(mAnimationsEnabled);
            beginShowAnimations(type);
        }
    }

    // Plays every show animator together; an empty list gives an AnimatorSet with nothing to run.
    private void beginShowAnimations(AnimationType type) {
        List<Animator> showAnimations = setupShowAnimators(type);
        AnimatorSet showAnimators = new AnimatorSet();
        showAnimators.playTogether(showAnimations);
        showAnimators.start();
    }

    // Showing a ViewStub inflates it and works on the inflated view; if that view is the loading
    // icon, mLoadingIcon is repointed so later calls reach the real view. Hiding a stub just sets
    // it GONE.
    private void setVisibility(View target, boolean visible, boolean prepareForAnimations) {
        View targetView = target;
        if (targetView instanceof ViewStub && visible) {
            targetView = ((ViewStub)target).inflate();
            if (targetView.getId() == R.id.f_filtersort_loading) {
                mLoadingIcon = targetView;
            }
        }
        // Only a change to visible sets alpha 0 for a coming animation and announces loading to
        // accessibility services. A section that is already visible keeps its current alpha.
        if (visible && targetView.getVisibility() != View.VISIBLE) {
            targetView.setVisibility(View.VISIBLE);
            if (prepareForAnimations) {
                targetView.setAlpha(0);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                    && targetView == mLoadingIcon) {
                mRoot.announceForAccessibility(mRoot.getContext().getString(R.string.f_loading_utterance));
            }
        } else if (!visible && targetView.getVisibility() != View.GONE) {
            targetView.setVisibility(View.GONE);
        }
        // Without animation prep, alpha is forced to 1, which clears any fade left by earlier
        // animators.
        if (!prepareForAnimations) {
            targetView.setAlpha(1);
        }
    }

    // Builds the tag view by hand with the tag cloud adapter: creates a holder for the item's view
    // type, binds it, removes its focusability and background, and wraps it in a TagItem tagged
    // with the item. An item already in the list is added again. The listeners see the list with
    // the new item before its view is added.
    public FilterSortPopup addTagCloudItem(FilterItem filterItem) {
        mTagCloudItems.add(filterItem);
        RecyclerView.ViewHolder holder = mTagCloudAdapter.onCreateViewHolderObject(mTagCloudLayout,
                mTagCloudAdapter.getViewType(filterItem));
        mTagCloudAdapter.onBindViewHolder(filterItem, holder, mTagCloudItems);
        holder.itemView.setFocusable(false);
        holder.itemView.setBackgroundResource(0);
        TagItem newTagItem = new TagItem(mTagCloudLayout.getContext());
        newTagItem.addView(holder.itemView);
        newTagItem.setTag(R.id.f_tagclouditem, filterItem);
        newTagItem.setOnDeleteIconClickListener(mTagCloudClickListener);
        invokeTagAddedListener(filterItem);
        invokeTagCloudChangedListener();
        // New tags go in at index 0, and the container scrolls back to the start so the newest tag
        // is in view.
        mTagCloudLayout.addView(newTagItem, 0);
        if (isAnimationsEnabled()) {
            mTagCloudContainer.smoothScrollTo(0, 0);
        } else {
            mTagCloudContainer.scrollTo(0, 0);
        }
        postUpdateUi();
        return this;
    }

    public boolean containsTagCloudItem(FilterItem filterItem) {
        return mTagCloudItems.contains(filterItem);
    }

    // Does nothing when the item is not in the list. Otherwise it removes only the first view
    // whose stored tag equals the item.
    public FilterSortPopup removeTagCloudItem(FilterItem filterItem) {
        if (mTagCloudItems.remove(filterItem)) {
            postUpdateUi();
            for (int i = 0, tagCount = mTagCloudLayout.getChildCount(); i < tagCount; i++) {
                View tagView = mTagCloudLayout.getChildAt(i);
                Object tagObj = tagView.getTag(R.id.f_tagclouditem);
                if (tagObj != null && tagObj.equals(filterItem)) {
                    //check to see if we removed a tag cloud item that was accessibility focused
                    if (AccessibilityHelper.isViewAccessibilityFocused(tagView)) {
                        setNextTagCloudAccessibilityFocusAfterRemove(i);
                    }
                    mTagCloudLayout.removeView(tagView);
                    invokeTagRemovedListener(filterItem);
                    invokeTagCloudChangedListener();
                    break;
                }
            }
        }
        return this;
    }

    // Removes from the front one item at a time, so each removal listener sees the list without
    // that item. The change listener fires once at the end, even when the list was already empty.
    public FilterSortPopup clearTagCloudItems() {
        mTagCloudLayout.removeAllViews();
        while (!mTagCloudItems.isEmpty()) {
            invokeTagRemovedListener(mTagCloudItems.remove(0));
        }
        invokeTagCloudChangedListener();
        postUpdateUi();
        return this;
    }

    // Listeners get a read-only view of the live list, not a copy.
    private void invokeTagCloudChangedListener() {
        if (mTagCloudChangedListener != null) {
            mTagCloudChangedListener.onTagCloudChanged(Collections.unmodifiableList(mTagCloudItems));
        }
    }

    private void invokeTagAddedListener(FilterItem added) {
        if (mTagAddedListener != null) {
            mTagAddedListener.onTagAdded(added, Collections.unmodifiableList(mTagCloudItems));
        }
    }

    private void invokeTagRemovedListener(FilterItem removed) {
        if (mTagRemovedListener != null) {
            mTagRemovedListener.onTagRemoved(removed, Collections.unmodifiableList(mTagCloudItems));
        }
    }

    // Returns the live list; changes made through it skip the listeners and leave the tag views
    // unchanged.
    public ArrayList<FilterItem> getTagCloudItems() {
        return mTagCloudItems;
    }

    public TagCloudChangedListener getTagCloudChangedListener() {
        return mTagCloudChangedListener;
    }

    public TagAddedListener getTagAddedListener() {
        return mTagAddedListener;
    }

    public TagRemovedListener getTagRemovedListener() {
        return mTagRemovedListener;
    }

    public FilterSortPopup setTagCloudChangedListener(TagCloudChangedListener tagCloudChangedListener) {
        mTagCloudChangedListener = tagCloudChangedListener;
        return this;
    }

    public FilterSortPopup setTagAddedListener(TagAddedListener tagAddedListener) {
        mTagAddedListener = tagAddedListener;
        return this;
    }

    public FilterSortPopup setTagRemovedListener(TagRemovedListener tagRemovedListener) {
        mTagRemovedListener = tagRemovedListener;
        return this;
    }
    
    // Called while the removed view is still a child, so a count of 1 means it is the only tag and
    // focus goes to the title. Example: with 3 tags, removing index 2 focuses index 1, and
    // removing index 0 or 1 focuses the next index.
    private void setNextTagCloudAccessibilityFocusAfterRemove(int indexofViewToRemove) {
        View nextFocusView;
        int tagCloudChildSize = mTagCloudLayout.getChildCount();
        if (tagCloudChildSize == 1) {
            //the removed tag is the only one in the tag cloud, so focus the title after remove
            nextFocusView = mTitle;
        } else if (indexofViewToRemove == (tagCloudChildSize - 1)) {
            //last view in the tag cloud, so focus the tag before it
            nextFocusView = mTagCloudLayout.getChildAt(indexofViewToRemove - 1);
        } else {
            //there are views to the right of the view to remove so focus on them
            nextFocusView = mTagCloudLayout.getChildAt(indexofViewToRemove + 1);
        }
        AccessibilityHelper.performAccessibilityFocus(nextFocusView);
    }

    // Rebinds the RecyclerView only when the adapter really changes, because the RecyclerView
    // holds the manager's raw adapter.
    private void updateAdapter(RecyclerView layout, FilterNavigationManager
            navigationManager, FilterItemAdapter newAdapter) {
        FilterItemAdapter adapter = navigationManager.getAdapter();
        if (adapter != newAdapter) {
            navigationManager.setAdapter(newAdapter);
            bindNavigationManagerToLayout(layout, navigationManager);
        }
    }

    private void bindNavigationManagerToLayout(RecyclerView recyclerView, FilterNavigationManager navigationManager) {
        RecyclerView.Adapter rawAdapter = navigationManager.getRawAdapter();
        recyclerView.setAdapter(rawAdapter);
    }

    // Varargs form of setSortItems(List).
    public FilterSortPopup setSortItems(FilterItem... sortItems) {
        setSortItems(Arrays.asList(sortItems));
        return this;
    }

    // The first item becomes the current sort, and an empty list clears it. The root sort item's
    // children are replaced, the cached adapter data is dropped and both hierarchies return to the
    // root. The list must not be null, since isEmpty is called on it.
    public FilterSortPopup setSortItems(List<? extends FilterItem> sortItems) {
        if (sortItems.isEmpty()) {
            mSortByFilterItems.clear();
            setSortByFilterItem(null);
        } else {
            setSortByFilterItem(sortItems.get(0));
        }
        mRootSortItem.getChildren().clear();
        mRootSortItem.getChildren().addAll(sortItems);
        mSortFilterNavigationManager.clearAdapterData();
        resetToRoot();
        RecyclerView.Adapter adapter = mSortLayout.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    // Resets the menu too, so setSortItems also throws away menu navigation.
    public void resetToRoot() {
        mMenuFilterNavigationManager.navigateRoot();
        mMenuFilterNavigationManager.updateAdapter();
        mSortFilterNavigationManager.navigateRoot();
        mSortFilterNavigationManager.updateAdapter();
    }

    // The null check covers calls made before setupMenu creates the menu manager.
    private boolean containsFilterContent() {
        return mMenuFilterNavigationManager != null && mMenuFilterNavigationManager.hasData();
    }

    private boolean containsSortContent() {
        return mSortByFilterItems != null && mSortFilterNavigationManager.hasData();
    }

    // Null when no sort choice is set.
    public FilterItem getSortByFilterItem() {
        return mSortByFilterItems.isEmpty() ? null : mSortByFilterItems.get(0);
    }

    // Compares by identity; the sort title is refreshed either way. The sort listener is not
    // called and the list is not redrawn.
    public FilterSortPopup setSortByFilterItem(FilterItem sortByFilterItem) {
        if (getSortByFilterItem() != sortByFilterItem) {
            mSortByFilterItems.clear();
            mSortByFilterItems.add(sortByFilterItem);
        }
        updateSelectedSortUI();
        return this;
    }

    public SortItemChangedListener getSortChangedListener() {
        return mSortChangedListener;
    }

    public FilterSortPopup setSortChangedListener(SortItemChangedListener sortSelectedListener) {
        mSortChangedListener = sortSelectedListener;
        return this;
    }

    public FilterItemAdapter getMenuAdapter() {
        return mMenuFilterNavigationManager.getAdapter();
    }

    // Rejects null; an adapter identical to the current one leaves the RecyclerView binding
    // unchanged.
    public FilterSortPopup setMenuAdapter(FilterItemAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter cannot be null");
        }
        updateAdapter(mMenuLayout, mMenuFilterNavigationManager, adapter);
        return this;
    }

    public FilterItemCreator getMenuCreator() {
        return mMenuFilterNavigationManager.getFilterItemCreator();
    }

    // A new creator means a new hierarchy, so existing tags are dropped without calling the tag
    // listeners, and navigation returns to the root.
    public FilterSortPopup setMenuCreator(FilterItemCreator filterItemCreator) {
        mMenuFilterNavigationManager.setFilterItemCreator(filterItemCreator);
        mTagCloudItems.clear();
        mTagCloudLayout.removeAllViews();
        resetToRoot();
        return this;
    }

    // Applies the menu manager's deferred action. Until then, updates keep the loading icon shown
    // and skip adapter notifications.
    public void readyToNavigate() {
        mMenuFilterNavigationManager.applyDeferredAction();
    }

    public FilterItemSelectedListener getMenuLeafSelectedListener() {
        return mMenuFilterNavigationManager.getFilterItemSelectedListener();
    }

    public FilterSortPopup setMenuLeafSelectedListener(FilterItemSelectedListener filterItemSelectedListener) {
        mMenuFilterNavigationManager.setFilterItemSelectedListener(filterItemSelectedListener);
        return this;
    }

    public FilterItemAdapter getTagCloudAdapter() {
        return mTagCloudAdapter;
    }

    // Used for tags created later; existing tag views keep the views they were bound with.
    public FilterSortPopup setTagCloudAdapter(FilterItemAdapter adapter) {
        mTagCloudAdapter = adapter;
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter cannot be null");
        }
        return this;
    }

    // Top of the menu stack, or null at the menu root.
    private FilterItem getTopMenuItem() {
        Stack<FilterItem> filterStack = mMenuFilterNavigationManager.getCurrentStack();
        return filterStack.isEmpty() ? null : filterStack.peek();
    }

    private FilterItem getTopSortItem() {
        Stack<FilterItem> sortStack = mSortFilterNavigationManager.getCurrentStack();
        return sortStack.isEmpty() ? null : sortStack.peek();
    }

    // True when the manager's last action is not -3 and nothing is deferred; setupHideAnimators
    // hides a list in this case or when the other hierarchy is open.
    private boolean hasUpdateReady(FilterNavigationManager navManager) {
        return navManager.getLastAction() !=
                -3 && !navManager.hasDeferredAction();
    }

    // Menu titles are used at root level, meaning no sort level is open and either there is no
    // sort content or there is filter content; otherwise the root sort item's title is used.
    // Example: sort items but no filter data gives rootLevel false, so the header describes the
    // sort.
    CharSequence getNextTitle() {
        FilterItem topFilterItem = getTopMenuItem();
        FilterItem topSortItem = getTopSortItem();
        boolean rootLevel = topSortItem == null && (!containsSortContent() || containsFilterContent());
        CharSequence title;
        if (rootLevel) {
            if (topFilterItem == null) {
                title = mRefineText;
            } else {
                title = topFilterItem.getTitle();
            }
        } else {
            title = mRootSortItem.getTitle();
        }
        return title;
    }

    // Decides which sections show. Inside a menu level: the menu, tags and back button. Inside a
    // sort level with filter content: only the sort list and back button. At the root with neither
    // filters nor a sort choice: only the title. With sorting only: the sort list directly. With
    // both: menu, tags, and sort unless it has no children.
    @SuppressWarnings("PMD.NPathComplexity")
    void updateVisibility(boolean prepareForAnimations) {
        boolean sort;
        boolean menu;
        boolean tagCloud;
        boolean backButton;
        FilterItem topSortItem = getTopSortItem();
        FilterItem topFilterItem = getTopMenuItem();
        tagCloud = !mTagCloudItems.isEmpty();
        if (topFilterItem != null) {
            sort = false;
            menu = true;
            backButton = true;
        } else if (topSortItem != null && containsFilterContent()) {
            sort = true;
            menu = false;
            tagCloud = false;
            backButton = true;
        } else {
            if (!containsFilterContent() && mSortByFilterItems.size() == 0) {
                backButton = false;
                sort = false;
                menu = false;
            } else {
                if (!containsFilterContent()) {
                    sort = true;
                    menu = false;
                    backButton = false;
                    tagCloud = false;
                } else {
                    menu = true;
                    sort = true;
                    backButton = false;
                    if (mRootSortItem.getChildren().size() == 0) {
                        sort = false;
                    }
                }
            }
        }
        mTitle.setText(getNextTitle());
        // Tags also need at least one tag view and the tag cloud turned on.
        if (mTagCloudLayout.getChildCount() == 0 || !mTagCloudEnabled) {
            tagCloud = false;
        }
        setVisibility(mSortLayout, sort, prepareForAnimations);
        setVisibility(mTagCloudContainer, tagCloud, prepareForAnimations);
        setVisibility(mMenuLayout, menu, prepareForAnimations);
        setVisibility(mBackButton, backButton, prepareForAnimations);
        // The spacer takes the back button's place, so exactly one of the two is visible.
        setVisibility(mTitleSpacing, !backButton, prepareForAnimations);
        // The loading icon is never prepared for fading; it shows at full alpha whenever the menu
        // manager has a deferred action.
        setVisibility(mLoadingIcon, mMenuFilterNavigationManager.hasDeferredAction(), false);
        setVisibility(mTitle, true, prepareForAnimations);
    }

    // Picks the views that will change. A list hides when its manager has a ready update or the
    // other hierarchy is open, and sort hides only when filter content exists. The title hides
    // only if its text will change, the back button when leaving every level, and tags when the
    // last one is gone. The direction selects the matching out animations.
    @SuppressWarnings("PMD.NPathComplexity")
    List<Animator> setupHideAnimators(AnimationType type) {
        List<Animator> animators = new ArrayList<>();
        boolean insideMenu = getTopMenuItem() != null;
        boolean insideSort = getTopSortItem() != null;
        boolean hideMenu = hasUpdateReady(mMenuFilterNavigationManager) || insideSort;
        boolean hideSort = hasUpdateReady(mSortFilterNavigationManager) || insideMenu;
        hideSort = hideSort && containsFilterContent();
        boolean hideTitle = !TextUtils.equals(getNextTitle(), mTitle.getText());
        boolean hideBackButton = mBackButton.getVisibility() == View.VISIBLE && !insideMenu && !insideSort;
        boolean hideTagCloud = mTagCloudContainer.getVisibility() == View.VISIBLE && mTagCloudItems.isEmpty();
        if (type == AnimationType.BACK) {
            if (hideMenu) {
                animators.add(loadAnimatorForTarget(mMenuLayout, R.anim.f_filtersort_list_back_out));
            }
            if (hideSort) {
                animators.add(loadAnimatorForTarget(mSortLayout, R.anim.f_filtersort_list_back_out));
            }
            if (hideTitle) {
                animators.add(loadAnimatorForTarget(mTitle, R.anim.f_filtersort_title_back_out));
            }
            if (hideBackButton) {
                animators.add(loadAnimatorForTarget(mBackButton, R.anim.f_filtersort_fade_out));
            }
            if (hideTagCloud) {
                animators.add(loadAnimatorForTarget(mTagCloudContainer, R.anim.f_filtersort_fade_out));
            }
        } else {
            if (hideMenu) {
                animators.add(loadAnimatorForTarget(mMenuLayout, R.anim.f_filtersort_list_forward_out));
            }
            if (hideSort) {
                animators.add(loadAnimatorForTarget(mSortLayout, R.anim.f_filtersort_list_forward_out));
            }
            if (hideTitle) {
                animators.add(loadAnimatorForTarget(mTitle, R.anim.f_filtersort_title_forward_out));
            }
            if (hideBackButton) {
                animators.add(loadAnimatorForTarget(mBackButton, R.anim.f_filtersort_fade_out));
            }
            if (hideTagCloud) {
                animators.add(loadAnimatorForTarget(mTagCloudContainer, R.anim.f_filtersort_fade_out));
            }
        }
        return animators;
    }

    // Runs after the new layout. Any section that is visible but not yet opaque (alpha 0 from
    // updateVisibility) gets an in animation in the given direction.
    @SuppressWarnings("PMD.NPathComplexity")
    List<Animator> setupShowAnimators(AnimationType type) {
        boolean showMenu = mMenuLayout.getVisibility() == View.VISIBLE && mMenuLayout.getAlpha() < ONE_MINUS_EPSILON;
        boolean showSort = mSortLayout.getVisibility() == View.VISIBLE && mSortLayout.getAlpha() < ONE_MINUS_EPSILON;
        boolean showTitle = mTitle.getVisibility() == View.VISIBLE && mTitle.getAlpha() < ONE_MINUS_EPSILON;
        boolean showBackButton = mBackButton.getVisibility() == View.VISIBLE && mBackButton.getAlpha() < ONE_MINUS_EPSILON;
        boolean showTagCloud = mTagCloudContainer.getVisibility() == View.VISIBLE && mTagCloudContainer.getAlpha() < ONE_MINUS_EPSILON;
        List<Animator> animators = new ArrayList<>();
        if (type == AnimationType.BACK) {
            if (showMenu) {
                animators.add(loadAnimatorForTarget(mMenuLayout, R.anim.f_filtersort_list_back_in));
            }
            if (showSort) {
                animators.add(loadAnimatorForTarget(mSortLayout, R.anim.f_filtersort_list_back_in));
            }
            if (showTitle) {
                animators.add(loadAnimatorForTarget(mTitle, R.anim.f_filtersort_title_back_in));
            }
            if (showBackButton) {
                animators.add(loadAnimatorForTarget(mBackButton, R.anim.f_filtersort_fade_in));
            }
            if (showTagCloud) {
                animators.add(loadAnimatorForTarget(mTagCloudContainer, R.anim.f_filtersort_fade_in));
            }
        } else {
            if (showMenu) {
                animators.add(loadAnimatorForTarget(mMenuLayout, R.anim.f_filtersort_list_forward_in));
            }
            if (showSort) {
                animators.add(loadAnimatorForTarget(mSortLayout, R.anim.f_filtersort_list_forward_in));
            }
            if (showTitle) {
                animators.add(loadAnimatorForTarget(mTitle, R.anim.f_filtersort_title_forward_in));
            }
            if (showBackButton) {
                animators.add(loadAnimatorForTarget(mBackButton, R.anim.f_filtersort_fade_in));
            }
            if (showTagCloud) {
                animators.add(loadAnimatorForTarget(mTagCloudContainer, R.anim.f_filtersort_fade_in));
            }
        }
        return animators;
    }

    // Inflates each of the ten animators once against root on a background thread, so later calls
    // only clone them; the targets set here are replaced when animators are handed out.
    private void preloadCache(final View root) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAnimatorForTarget(root, R.anim.f_filtersort_list_back_in);
                loadAnimatorForTarget(root, R.anim.f_filtersort_title_back_in);
                loadAnimatorForTarget(root, R.anim.f_filtersort_fade_in);
                loadAnimatorForTarget(root, R.anim.f_filtersort_list_forward_in);
                loadAnimatorForTarget(root, R.anim.f_filtersort_title_forward_in);

                loadAnimatorForTarget(root, R.anim.f_filtersort_list_back_out);
                loadAnimatorForTarget(root, R.anim.f_filtersort_title_back_out);
                loadAnimatorForTarget(root, R.anim.f_filtersort_fade_out);
                loadAnimatorForTarget(root, R.anim.f_filtersort_list_forward_out);
                loadAnimatorForTarget(root, R.anim.f_filtersort_title_forward_out);
            }
        }, "FilterSortPreload").start();
    }

    // Synchronized because the preload thread and the UI thread share the cache. The first caller
    // receives the cached instance itself; later callers get clones of it, each with its own
    // target.
    private synchronized Animator loadAnimatorForTarget(View view, int animator) {
        Animator loadedAnimator = mAnimatorCache.get(animator);
        if (loadedAnimator == null) {
            loadedAnimator = AnimatorInflater.loadAnimator(view.getContext(), animator);
            mAnimatorCache.put(animator, loadedAnimator);
        } else {
            loadedAnimator = loadedAnimator.clone();
        }
        loadedAnimator.setTarget(view);
        return loadedAnimator;
    }

    // Lets the navigation managers request a refresh without holding the popup itself.
    interface UpdateUiCallback {

        void postUpdateUi();
    }

    // Called only when the user selects a sort leaf that differs from the current one;
    // setSortItems and setSortByFilterItem do not call it.
    public interface SortItemChangedListener {

        void onSortItemChanged(FilterItem sortItem);
    }

    // Receives a read-only view of the tag list after each add or remove, and once after
    // clearTagCloudItems.
    public interface TagCloudChangedListener {

        void onTagCloudChanged(List<FilterItem> tagItems);
    }

    // Called after the item is in the list but before its tag view is added.
    public interface TagAddedListener {

        void onTagAdded(FilterItem added, List<FilterItem> tagItems);
    }

    // Called after the item has left the list.
    public interface TagRemovedListener {

        void onTagRemoved(FilterItem removed, List<FilterItem> tagItems);
    }

    // Direction of a transition; beginHideAnimations sets FORWARD or BACK from the managers' last
    // actions.
    enum AnimationType {FORWARD, BACK, ROOT}
}
