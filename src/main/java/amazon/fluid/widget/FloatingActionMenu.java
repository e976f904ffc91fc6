/*
 * Shows a stack of floating action buttons built from a menu builder: the first item is the base
 * button pinned to the bottom-right corner, and the rest are stacked above it. An inner controller
 * animates a single fraction from 0 (collapsed) to 1 (expanded). Each frame, that fraction dims a
 * background rectangle and fades and scales each item over its own time window. While expanded,
 * the view hides its sibling views, up to the content root, from accessibility, and restores them
 * on collapse. When the builder reports changed items, the child views are rebuilt, and item
 * selections are forwarded to the listener. Only the expanded flag survives instance-state saving.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Children are exactly the item views of mMenu, kept in menu order by populateViews; the view
 * itself covers its whole bounds so the dim can span the screen behind the buttons.
 */
public class FloatingActionMenu extends ViewGroup {

  private static final String TAG = "FloatingActionMenu";

  /**
   * Milliseconds for one full expand or collapse run.
   */
  private static final int DEFAULT_ANIMATION_DURATION = 200;
  
  /**
   * Read by each ExpandCollapseController when it is constructed.
   */
  private static int sAnimationDuration = DEFAULT_ANIMATION_DURATION;

  /**
   * Opaque light grey; only its RGB matters, since the constructor resets the paint alpha to 0.
   */
  private static final int DEFAULT_BACKGROUND_COLOR = 0xFFE5E5E5;

  /**
   * Background alpha out of 255 at full expansion, about 90 percent.
   */
  private static final int BACKGROUND_END_ALPHA = 229;

  /**
   * Id at which the upward walk in disableAccessibility stops.
   */
  private static final int CONTENT_ID = android.R.id.content;

  private Paint mBackgroundPaint;

  private Rect mBackgroundRect;

  private FloatingActionMenuBuilder mMenu;

  private int mItemMargin;

  private int mMenuMarginRight;

  private int mMenuMarginBottom;

  private float mElevation;

  private int mMenuResId;

  private View mBaseItemView;

  private FloatingActionMenuItem mBaseItem;

  private View mBaseLabel;

  private CharSequence mCustomContentDescription;
  
  private CharSequence mBaseButtonContentDescription;

  /**
   * Maps each view whose importantForAccessibility was changed to its previous value, so
   * enableAccesibility can put it back; emptied after each restore.
   */
  private final HashMap<View, Integer> mAccessibilityRootViews;

  /**
   * Mini sizes are applied to item buttons passed to add, and normal sizes to the base button in
   * setUpBaseFab.
   */
  private final int mItemFabDiameter;

  private final int mItemFabIconSize;

  private final int mBaseFabDiameter;

  private final int mBaseFabIconSize;

  private final int mBackgroundEndAlpha;

  private OnMenuItemClickListener mMenuItemClickListener;

  private OnClickListener mBaseItemClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      // A tap on the base button while collapsed only opens the menu; once fully open it fires the
      // base item's own action, unless the base item is disabled.
      if (!mExpandCollapseAnimation.isExpanded()) {
        if (!mExpandCollapseAnimation.mExpanded) {
          expand();
        }
      } else if (mBaseItem.isEnabled()) {
        mBaseItem.invokeItem(mBaseItem);
      }
    }
  };

  /**
   * Bridges builder events: selections go to the public listener, and any item change rebuilds the
   * child views.
   */
  private final FloatingActionMenuBuilder.Callback mCallback = new FloatingActionMenuBuilder.Callback() {
    @Override
    public boolean onMenuItemSelected(Menu menu, MenuItem item) {
      // With no listener registered the selection reports as unhandled.
      return mMenuItemClickListener != null && mMenuItemClickListener.onMenuItemClick(item);
    }

    @Override
    public void onItemsChanged() {
      populateViews();
    }
  };

  private ExpandCollapseController mExpandCollapseAnimation = new ExpandCollapseController();

  /**
   * Order matters: mMenu must exist before init inflates into it, and init runs last because it
   * needs mMenuResId and the parsed sizes.
   */
  public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // init menu and background components
    mMenu = new FloatingActionMenuBuilder(context);
    
    mBackgroundPaint = new Paint();
    mBackgroundRect = new Rect();

    mAccessibilityRootViews = new HashMap<>();

    // parse style attributes
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.f_FloatingActionMenu, defStyleAttr, 0);

    setMenuResId(a.getResourceId(R.styleable.f_FloatingActionMenu_f_menu, 0));
    setItemMargin(a.getDimensionPixelSize(R.styleable.f_FloatingActionMenu_f_itemMargin, 0));
    setMenuMarginRight(a.getDimensionPixelSize(
        R.styleable.f_FloatingActionMenu_f_menuMarginRight, 0));
    setMenuMarginBottom(a.getDimensionPixelSize(
        R.styleable.f_FloatingActionMenu_f_menuMarginBottom, 0));
    setElevation(a.getDimensionPixelSize(R.styleable.f_FloatingActionMenu_f_famElevation, 0));

    mBackgroundEndAlpha =
        a.getInt(R.styleable.f_FloatingActionMenu_f_backgroundEndAlpha, BACKGROUND_END_ALPHA);
    // use the default dim color if absent in xml; it starts fully transparent.
    mBackgroundPaint.setColor(
        a.getColor(R.styleable.f_FloatingActionMenu_f_backgroundDimColor, DEFAULT_BACKGROUND_COLOR));
    // Starts fully transparent so nothing is dimmed while collapsed; the controller raises it per
    // frame.
    mBackgroundPaint.setAlpha(0);
    
    // Dimensions are truncated to whole pixels.
    mItemFabDiameter = (int) getResources().getDimension(R.dimen.f_fab_size_mini);
    mItemFabIconSize = (int) getResources().getDimension(R.dimen.f_fab_icon_width_mini);
    mBaseFabDiameter = (int) getResources().getDimension(R.dimen.f_fab_size_normal);
    mBaseFabIconSize = (int) getResources().getDimension(R.dimen.f_fab_icon_width_normal);

    a.recycle();

    init(context);
  }

  public FloatingActionMenu(Context context) {
    this(context, null);
  }

  public FloatingActionMenu(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.f_floatingActionMenuStyle);
  }
  

  /**
   * Every item uses group 0 and order 0, so the builder alone decides the list order, and the
   * first item becomes the base.
   */
  private FloatingActionMenuItem addInternal(String label, int id) {
    return (FloatingActionMenuItem) mMenu.add(0, id, 0, label);
  }

  /**
   * The supplied button is resized to the mini item size before it is attached.
   */
  public FloatingActionMenuItem add(String label, int id, FloatingActionButton floatingActionButton) {
    FloatingActionMenuItem item = addInternal(label, id);
    floatingActionButton.setDiameter(mItemFabDiameter);
    floatingActionButton.setIconSize(mItemFabIconSize);
    item.setFloatingActionButton(floatingActionButton);
    return item;
  }

  public FloatingActionMenuItem add(String label, int id, int color, Drawable icon) {
    FloatingActionMenuItem item = addInternal(label, id);
    item.setIcon(icon);
    item.setButtonColor(color);
    return item;
  }

  public FloatingActionMenuItem add(String label, int id, int color, int iconRes) {
    return add(label, id, color, getContext().getResources().getDrawable(iconRes));
  }

  /**
   * Matches by object identity, not by id.
   */
  public void remove(FloatingActionMenuItem menuItem) {
    // There should only ever be one menu item that matches, but just in case...
    for (int i = 0; i < mMenu.size(); i++) {
      FloatingActionMenuItem item = (FloatingActionMenuItem) mMenu.getItem(i);
      if (menuItem == item) {
        mMenu.removeItemAtInt(i, true);
      }
    }
  }

  public void remove(int id) {
    mMenu.removeItem(id);
  }

  public FloatingActionMenuItem get(int id) {
    return (FloatingActionMenuItem) mMenu.getItemById(id);
  }


  public FloatingActionMenuItem getBaseItem() {
    return mBaseItem;
  }

  /**
   * The last menu item sits farthest from the base, so linking focus-forward to it lets keyboard
   * focus jump from the base to the top of the stack. The custom description must be captured
   * before disableAccessibility overwrites it, and bringToFront lets the dim cover sibling views.
   */
  public void expand() {

    FloatingActionMenuItem lastItem = (FloatingActionMenuItem) mMenu.getItem(mMenu.size() - 1);
    View lastItemView = lastItem.getItemView();
    mBaseItemView.setNextFocusForwardId(lastItemView.getId());


    checkForCustomContentDescription();
    disableAccessibility();

    bringToFront();
    mExpandCollapseAnimation.expand();
  }

  /**
   * Undoes expand in reverse: clears the focus link, restores accessibility and the base
   * description, then plays the animation back.
   */
  public void collapse() {
    mBaseItemView.setNextFocusForwardId(View.NO_ID);

    enableAccesibility();

    mExpandCollapseAnimation.collapse();
  }

  public boolean isExpanded() {
    return mExpandCollapseAnimation.isExpanded();
  }


  /**
   * Each margin setter re-lays out only when the value actually changes; onLayout reads these
   * margins.
   */
  public void setItemMargin(int itemMargin) {
    if (itemMargin != mItemMargin) {
      mItemMargin = itemMargin;
      requestLayout();
    }
  }

  public void setMenuMarginRight(int menuMarginRight) {
    if (menuMarginRight != mMenuMarginRight) {
      mMenuMarginRight = menuMarginRight;
      requestLayout();
    }
  }

  public void setMenuMarginBottom(int menuMarginBottom) {
    if (menuMarginBottom != mMenuMarginBottom) {
      mMenuMarginBottom = menuMarginBottom;
      requestLayout();
    }
  }

  /**
   * The value is always stored but only handed to the framework on API 21 and up, so getElevation
   * returns the stored value on older releases.
   */
  @TargetApi(21)
  @Override
  public void setElevation(float elevation) {
    if (mElevation != elevation) {
      mElevation = elevation;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        super.setElevation(elevation);
      }
    }
  }

  public int getItemMargin() {
    return mItemMargin;
  }

  public int getMenuMarginRight() {
    return mMenuMarginRight;
  }

  public int getMenuMarginBottom() {
    return mMenuMarginBottom;
  }

  @TargetApi(21)
  @Override
  public float getElevation() {
      return mElevation;
  }

  /**
   * The linked animator is scrubbed in step with the expand fraction rather than run on its own.
   */
  public void setLinkedExpandCollapseAnimator(ObjectAnimator animator) {
    mExpandCollapseAnimation.setLinkedExpandCollapseAnimator(animator);
  }

  public int size() {
    return mMenu.size();
  }

  private void setMenuResId(int menuRes) {
    mMenuResId = menuRes;
  }

  /**
   * Returning false shows press feedback on the buttons immediately.
   */
  @Override
  public boolean shouldDelayChildPressedState() {
    return false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Touches that no child consumed act as an outside tap: while fully expanded, the down is
    // claimed so the matching up arrives here and collapses the menu. During an animation
    // isExpanded is false, so such touches pass through.
    boolean ret = super.dispatchTouchEvent(ev);
    if (!ret && mExpandCollapseAnimation.isExpanded()) {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          ret = true;
        }
        break;
        case MotionEvent.ACTION_UP: {
          collapse();
          ret = true;
        }
        break;
        default:
          break;
      }
    }
    return ret;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean ret = false;
    final int action = event.getAction();
    // Only key-up events are inspected; key-down events fall straight through to the framework.
    if (action == KeyEvent.ACTION_UP) {
      final boolean expanded = mExpandCollapseAnimation.isExpanded();
      final int menuSize = mMenu.size();
      View lastItemView = null;

      if (menuSize > 0) {
        FloatingActionMenuItem lastItem = (FloatingActionMenuItem) mMenu.getItem(menuSize - 1);
        lastItemView = lastItem.getItemView();
      }

      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK: {
          // Back is ignored mid-animation and collapses only when fully expanded; when collapsed
          // it is left for the host.
          if (mExpandCollapseAnimation.isAnimating()) {
            break;
          }
          if (expanded) {
            collapse();
            ret = true;
          }
        }
        break;
        case KeyEvent.KEYCODE_DPAD_DOWN: {
          // Consuming down on the base, or up on the topmost item, stops focus from leaving the
          // open stack at either end.
          if (expanded && findFocus() == mBaseItemView) {
            ret = true;
          }
        }
        break;
        case KeyEvent.KEYCODE_DPAD_UP: {
          if (findFocus() == lastItemView) {
            ret = true;
          }
        }
        break;
        // Tab and Enter pass through for focus movement and activation; every other key is
        // swallowed while expanded.
        case KeyEvent.KEYCODE_TAB:
        case KeyEvent.KEYCODE_ENTER:
          break;
        default:
          if (expanded) {
            ret = true;
          }
          break;
      }
    }
    if (!ret) {
      ret = super.dispatchKeyEvent(event);
    }
    return ret;
  }

  /**
   * The dim rectangle is drawn before the children, so the buttons paint on top of it.
   */
  @Override
  public void dispatchDraw(Canvas canvas) {
    // compute background dim rect
    mBackgroundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    // draw background
    canvas.drawRect(mBackgroundRect, mBackgroundPaint);
    super.dispatchDraw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The view takes its size from the default ViewGroup measuring, then each child is measured
    // against the same specs.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }
  }
  
  /**
   * Coordinates are made relative to this view by subtracting left and top. Example: bounds
   * 0,0,1080,1920 with both margins 48 put the base's right at 1032 and bottom at 1872. A base
   * height of 168 and itemMargin 24 give the next bottom 1680, and an item 120 high then spans
   * 1560 to 1680, leaving 1536 for the next one.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (mBaseItemView == null) {
      throw new IllegalStateException(
          "You must set at least one menu item to the FloatingActionMenu, either by"
              + "using the f_menu xml attribute or in "
              + "code with the add methods."
      );
    }
    // layout base item first
    View baseItemView = mBaseItemView;

    int baseItemBottom = bottom - mMenuMarginBottom - top;
    int baseItemRight = right - mMenuMarginRight - left;

    baseItemView.layout(
        baseItemRight - baseItemView.getMeasuredWidth(),
        baseItemBottom - baseItemView.getMeasuredHeight(),
        baseItemRight,
        baseItemBottom
    );

    // layout other items above base item
    int nextViewBottom = baseItemBottom - baseItemView.getMeasuredHeight() - mItemMargin;
    // The first item is the base, already placed above, so the loop skips it.
    boolean first = true;

    ArrayList<FloatingActionMenuItem> famItems = mMenu.getItems();
    for (FloatingActionMenuItem item : famItems) {
      if (first) {
        first = false;
        continue;
      }
      View itemView = item.getItemView();

      itemView.layout(
          baseItemRight - itemView.getMeasuredWidth(),
          nextViewBottom - itemView.getMeasuredHeight(),
          baseItemRight,
          nextViewBottom
      );

      nextViewBottom = nextViewBottom - itemView.getMeasuredHeight() - mItemMargin;
    }
  }


  /**
   * If the base button's description differs from the built-in base description, it was set by the
   * app and is remembered; otherwise the previous custom value is kept.
   */
  private void checkForCustomContentDescription() {
    CharSequence cs = mBaseItem.getFloatingActionButton().getContentDescription();
    if(!TextUtils.equals(cs, mBaseButtonContentDescription)){
      mCustomContentDescription = cs;
    }
  }


  /**
   * Walks from this view up to the content root, and at each level hides every sibling of the
   * current view from accessibility. This leaves only the menu reachable. Every parent on the way
   * is cast to ViewGroup.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void disableAccessibility() {
    mBaseItem.getFloatingActionButton().setContentDescription(mCustomContentDescription);

    // Disable accessibility on all root views
    View view = this;
    int childSize, i;

    while (true) {
      if (view.getId() == CONTENT_ID) {
        // Gone to the outer most layer of the view hierarchy
        break;
      }

      ViewGroup parent = (ViewGroup)view.getParent();
      childSize = parent.getChildCount();

      for (i = 0; i < childSize; i++) {
        View childView = parent.getChildAt(i);
        if (childView != view) {
          // API 20 and up: one flag on the sibling hides its whole subtree, and the old value is
          // recorded for restoring.
          if (Build.VERSION.SDK_INT > 19) {
            mAccessibilityRootViews.put(childView, childView.getImportantForAccessibility());
            childView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
          } else {
            // On older versions, mark every view of the subtree as not important individually
            disableTreeAccesibility(childView);
          }
        }
      }
      view = parent;
    }
  }

  /**
   * Recursively marks a subtree as not important, recording each view's prior value; below API 16
   * it does nothing.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void disableTreeAccesibility(View root) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      mAccessibilityRootViews.put(root, root.getImportantForAccessibility());
      root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

      if (root instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) root;
        int childSize = vg.getChildCount();

        for (int i = 0; i < childSize; i++) {
          View childView = vg.getChildAt(i);
          disableTreeAccesibility(childView);
        }
      }
    }
  }

  /**
   * Puts back the default base description and every recorded accessibility value.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void enableAccesibility() {
    mBaseItem.getFloatingActionButton().setContentDescription(mBaseButtonContentDescription);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      for (Map.Entry<View, Integer> entry : mAccessibilityRootViews.entrySet()) {
        entry.getKey().setImportantForAccessibility(entry.getValue());
      }
      mAccessibilityRootViews.clear();
    }
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // Only the expanded flag is stored; a menu saved mid-animation is recorded as collapsed,
    // because isExpanded requires the fraction to be exactly 1.
    Parcelable superState = super.onSaveInstanceState();
    SavedState ss = new SavedState(superState);
    ss.mExpanded = mExpandCollapseAnimation.isExpanded();
    return ss;
  }

  @Override public void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState ss = (SavedState)state;
    super.onRestoreInstanceState(ss.getSuperState());

    // Restoring replays the expand animation rather than jumping to the open state.
    if (ss.mExpanded) {
      expand();
    }
  }

  public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    mMenuItemClickListener = listener;
  }

  /**
   * Initialise the menu and the menu buttons.
   */
  private void init(Context context) {
    // A resource id of 0 means no f_menu attribute was given.
    if (mMenuResId != 0) {
      new MenuInflater(context).inflate(mMenuResId, mMenu);
    }
    // The callback is attached after inflation, and populateViews is then called once explicitly
    // below.
    mMenu.setCallBack(mCallback);
    
    
    // A default description is applied only when none was set, for example from XML.
    CharSequence contentDescription = getContentDescription();
    if(contentDescription == null) {
      setContentDescription(getContext().getResources().getString(R.string.f_floating_action_menu_default_content_description));
    }
    // Kept as the reference value that checkForCustomContentDescription compares against.
    mBaseButtonContentDescription = getContext().getResources().getString(R.string.f_floating_action_menu_base_button_content_description);
    
    // Lets children draw outside their own bounds.
    setClipChildren(false);

    populateViews();
  }

  /**
   * Makes the item the base: clicks expand or invoke, margins are zeroed, and the normal size is
   * applied. Scale and alpha are reset to 1 because the view may previously have been animated as
   * an ordinary item. The button's layout params must be RelativeLayout params.
   */
  private void setUpBaseFab(FloatingActionMenuItem item) {
    mBaseItem = item;
    mBaseItemView = item.getItemView();
    mBaseItemView.setOnClickListener(mBaseItemClickListener);


    FloatingActionButton fab = mBaseItem.getFloatingActionButton();

    // Captures any app-set description before it is overwritten with the default.
    checkForCustomContentDescription();
    fab.setContentDescription(mBaseButtonContentDescription);

    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fab.getLayoutParams();
    lp.setMargins(0, 0, 0, 0);

    fab.setDiameter(mBaseFabDiameter);
    fab.setIconSize(mBaseFabIconSize);

    mBaseItemView.setScaleX(1f);
    mBaseItemView.setScaleY(1f);
    mBaseItemView.setAlpha(1f);
  }

  /**
   * Rebuilds the children from the builder's list. On the first call mBaseItem is null, and
   * short-circuiting sends the first item straight to setUpBaseFab. New views are appended and
   * existing ones moved to the end, so the menu views end up last in order and stale children
   * collect at the front. Example: four children with three menu items leaves one stale view at
   * index 0, which the trailing loop removes.
   */
  private void populateViews() {
    boolean first = true;

    for (FloatingActionMenuItem item : mMenu.getItems()) {
      View itemView = item.getItemView();

      // The first item is set up as the base when it is not already the base, or whenever the
      // current base is flagged dirty; the flag is then cleared.
      if ((first && item != mBaseItem) || mBaseItem.isDirty()) {
        setUpBaseFab(item);
        mBaseItem.setDirty(false);
      }

      // When not fully open, only the base button stays visible, and its label is hidden until
      // expansion.
      if (!mExpandCollapseAnimation.isExpanded()) {
        if (!first) {
          itemView.setVisibility(GONE);
        } else {
          itemView.setVisibility(VISIBLE);
          mBaseLabel = item.getLabel();
          mBaseLabel.setVisibility(GONE);
        }
      }

      first = false;

      if (itemView.getParent() == null) {
        addView(itemView);
      } else {
        bringChildToFront(itemView);
      }
    }

    int numberOfViews = mMenu.size();

    while (getChildCount() > numberOfViews) {
      removeViewAt(0);
    }
  }

  /**
   * The return value becomes the result of the builder callback's onMenuItemSelected.
   */
  public interface OnMenuItemClickListener {
    boolean onMenuItemClick(MenuItem item);
  }

  /**
   * Adds one byte, the expanded flag, after the superclass state.
   */
  private static final class SavedState extends BaseSavedState {
    boolean mExpanded;

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

      @Override public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };


    SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      // Any nonzero byte reads as expanded.
      mExpanded = in.readByte() != 0;
    }

    @Override public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeByte((byte) (mExpanded ? 1 : 0));
    }
  }

  /**
   * Holds the animated fraction, 0 for collapsed and 1 for expanded. ObjectAnimator drives it
   * through get/setExpandCollapseFraction, found by the property name. mExpanded records the
   * direction last requested, while isExpanded reports whether the animation has actually reached
   * 1; the two differ during a run.
   */
  class ExpandCollapseController {
    private static final float EXPANDED = 1f;
    private static final float COLLAPSED = 0f;
    private static final float INDIVIDUAL_ANIMATION_FRACTION = 0.5f;

    private boolean mExpanded;
    private float mExpandCollapseFraction = COLLAPSED;
    private ObjectAnimator mLinkedAnimator;
    /**
     * The property name must match the getter and setter below for the animator to find them.
     */
    ObjectAnimator mExpandCollapseAnimator = ObjectAnimator.ofFloat(this,
            "expandCollapseFraction", COLLAPSED, EXPANDED);

    public ExpandCollapseController() {
      mExpandCollapseAnimator.setDuration(sAnimationDuration);
    }

    /**
     * start runs 0 to 1; collapse's reverse plays back from the current position. The flag flips
     * at once, so repeated calls in the same direction are ignored.
     */
    public void expand() {
      if (!mExpanded) {
        mExpandCollapseAnimator.start();
        mExpanded = true;
      }
    }

    public void collapse() {
      if (mExpanded) {
        mExpandCollapseAnimator.reverse();
        mExpanded = false;
      }
    }

    public void setLinkedExpandCollapseAnimator(ObjectAnimator animator) {
      mLinkedAnimator = animator;
    }

    public float getExpandCollapseFraction() {
      return mExpandCollapseFraction;
    }

    public void setExpandCollapseFraction(float fraction) {
      mExpandCollapseFraction = fraction;
      updateExpandCollapseAnimationState();
    }

    boolean isExpanded() {
      // Exact comparison works because the animator finishes exactly on its end values.
      return mExpandCollapseFraction == EXPANDED;
    }

    boolean isAnimating() {
      return mExpandCollapseFraction != COLLAPSED && mExpandCollapseFraction != EXPANDED;
    }

    /**
     * Runs every frame. Background alpha follows the fraction, for example 0.5 times 229 gives
     * 114.
     */
    public void updateExpandCollapseAnimationState() {
      mBackgroundPaint.setAlpha(
          (int) (mExpandCollapseFraction * mBackgroundEndAlpha));
      invalidate();

      int baseBottom = mBaseItemView.getBottom();
      int childCount = getChildCount();
      int minBottom = mBaseItemView.getBottom();
      int i;
      for (i = 0; i < childCount; i++) {
        View child = getChildAt(i);
        if (child.getBottom() < minBottom) {
          minBottom = child.getBottom();
        }
      }
      // Span from the base bottom to the highest child bottom. With only the base, the span is 0
      // and is replaced by a nonzero value, so the division below stays defined while every
      // distance is 0.
      int maxDistance = baseBottom - minBottom;
      if (maxDistance == 0) {
        maxDistance = mBaseItemView.getTop() - baseBottom;
      }

      for (i = 0; i < childCount; i++) {
        View child = getChildAt(i);
        int bottom = child.getBottom();
        int distance = baseBottom - bottom;
        // Example: base bottom 1872, top item bottom 1536, so the span is 336. A middle item at
        // 1680 has distance 192 and cutoff 0.571, giving a window from 0.321 to 0.821. At a global
        // fraction of 0.5 its own fraction is (0.5 minus 0.321) divided by 0.5, about 0.357. The
        // base label's window is 0 to 0.25 and the top item's is 0.75 to 1.
        float cutoffPoint = distance * 1f / maxDistance;

        // each item animates over a window centred on its relative position
        float minCutoff = Math.max(0f, cutoffPoint - INDIVIDUAL_ANIMATION_FRACTION / 2);
        float maxCutoff = Math.min(1f, cutoffPoint + INDIVIDUAL_ANIMATION_FRACTION / 2);

        float fraction = 0f;
        // Below its window a child stays at 0, and the clamp holds it at 1 once past the window.
        if (mExpandCollapseFraction > minCutoff) {
          fraction = (mExpandCollapseFraction - minCutoff) / (maxCutoff - minCutoff);
        }
        fraction = Math.min(fraction, EXPANDED);

        // The base button itself never fades or shrinks; only its label is animated.
        if (child != mBaseItemView) {
          setAlphaAndScale(child, fraction);
          setVisibility(child);
        } else {
          setAlphaAndScale(mBaseLabel, fraction);
          setVisibility(mBaseLabel);
        }
      }
      // Example: a linked animator lasting 300 ms is set to 150 ms at fraction 0.5.
      if (mLinkedAnimator != null) {
        mLinkedAnimator.setCurrentPlayTime(
                (long) (mExpandCollapseFraction * mLinkedAnimator.getDuration()));
      }
    }

    /**
     * Views become GONE only at exactly 0, so they vanish once a collapse finishes.
     */
    private void setVisibility(View view) {
      if (mExpandCollapseFraction == COLLAPSED) {
        view.setVisibility(GONE);
      } else {
        view.setVisibility(VISIBLE);
      }
    }

    /**
     * Opacity and scale both equal the per-item fraction, so items grow from nothing as they fade
     * in.
     */
    private void setAlphaAndScale(View view, float fraction) {
      view.setAlpha(fraction);
      view.setScaleX(fraction);
      view.setScaleY(fraction);
    }
  }
}
