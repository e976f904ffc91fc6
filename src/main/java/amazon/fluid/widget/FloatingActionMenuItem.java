/*
 * Holds one menu item's state and lazily builds its on-screen form: a RelativeLayout with a text
 * label placed left of a FloatingActionButton. Setters store the value and, where a view already
 * exists, push it to the label or button at once; values set earlier are applied when getItemView
 * builds the views. A click on the item view, or a performIdentifierAction on the menu, runs
 * invokeItem, which tries the item's own click listener and then falls back to
 * FloatingActionMenuBuilder.dispatchMenuItemSelected. Swapping the button re-lays out the item
 * view, marks the item dirty and notifies the menu. Action views, action providers and sub-menus
 * are not supported: their setters return this and their getters return null or false.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An item of a {@link FloatingActionMenu}: a floating action button with its label beside it,
 * held in one item view. A click on the item view invokes the item: its own click listener first,
 * else the menu's callback.
 */
public class FloatingActionMenuItem implements MenuItem {
    private static final int LABEL_BACKGROUND = 0xCC232F3E;

    private final Context mContext;
    private final FloatingActionMenuBuilder mMenu;
    private final int mGroupId;
    private final int mItemId;
    private final int mOrder;
    private CharSequence mTitle;
    private CharSequence mTitleCondensed;
    private Drawable mIcon;
    /**
     * Stored so that a button created later in getItemView, or an existing one recoloured by
     * setButtonColor, gets this colour.
     */
    private int mButtonColor = Color.LTGRAY;
    private Intent mIntent;
    private char mNumericShortcut;
    private char mAlphabeticShortcut;
    private boolean mCheckable;
    private boolean mChecked;
    private boolean mVisible = true;
    private boolean mEnabled = true;
    /**
     * Set to true by setFloatingActionButton; it is read and cleared only through isDirty and
     * setDirty.
     */
    private boolean mDirty;
    private OnMenuItemClickListener mClickListener;
    /**
     * mItemView, mLabel and the default button stay null until getItemView first runs.
     */
    private RelativeLayout mItemView;
    private TextView mLabel;
    private FloatingActionButton mFloatingActionButton;

    FloatingActionMenuItem(Context context, FloatingActionMenuBuilder menu, int groupId, int itemId, int order,
            CharSequence title) {
        mContext = context;
        mMenu = menu;
        mGroupId = groupId;
        mItemId = itemId;
        mOrder = order;
        mTitle = title;
    }

    /** The item's view: the label left of the button. */
    public View getItemView() {
        // Built once; every later call returns the same view, so any setup done on it persists.
        if (mItemView == null) {
            mItemView = new RelativeLayout(mContext);
            mItemView.setId(View.generateViewId());
            mItemView.setFocusable(true);
            mItemView.setClickable(true);
            mItemView.setContentDescription(mTitle);
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled item swallows clicks without invoking anything.
                    if (mEnabled) {
                        invokeItem(FloatingActionMenuItem.this);
                    }
                }
            });
            mLabel = new TextView(mContext);
            mLabel.setId(View.generateViewId());
            mLabel.setText(mTitle);
            mLabel.setTextColor(Color.WHITE);
            mLabel.setBackgroundColor(LABEL_BACKGROUND);
            int padding = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
            mLabel.setPadding(padding, padding / 2, padding, padding / 2);
            // A button supplied earlier through setFloatingActionButton is kept; only when there
            // is none is a default one made, and only that default one receives the stored colour
            // and icon here.
            if (mFloatingActionButton == null) {
                mFloatingActionButton = new FloatingActionButton(mContext);
                mFloatingActionButton.setCircleColor(mButtonColor);
                mFloatingActionButton.setIcon(mIcon);
            }
            attach();
        }
        return mItemView;
    }

    /**
     * The button needs an id before the label's LEFT_OF rule refers to it, so a fresh id is
     * generated on each attach, including after a swap.
     */
    private void attach() {
        mFloatingActionButton.setId(View.generateViewId());
        RelativeLayout.LayoutParams fab = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        fab.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        fab.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams label = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        label.addRule(RelativeLayout.LEFT_OF, mFloatingActionButton.getId());
        label.addRule(RelativeLayout.CENTER_VERTICAL);
        label.rightMargin = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
        // Clearing first lets attach run again after the button is replaced, without the old
        // button or a second label being left behind.
        mItemView.removeAllViews();
        mItemView.addView(mLabel, label);
        mItemView.addView(mFloatingActionButton, fab);
    }

    /**
     * Forces the views to be built, so the returned label is never null.
     */
    public View getLabel() {
        getItemView();
        return mLabel;
    }

    public FloatingActionButton getFloatingActionButton() {
        getItemView();
        return mFloatingActionButton;
    }

    /** Puts another button in the item; the menu sets it up again. */
    public void setFloatingActionButton(FloatingActionButton floatingActionButton) {
        // If the item view is not built yet, the button is only stored and is placed when
        // getItemView runs; it keeps its own colour and icon either way.
        mFloatingActionButton = floatingActionButton;
        if (mItemView != null) {
            attach();
        }
        mDirty = true;
        // The menu learns of the swap through onItemsChanged, which forwards it to the builder's
        // callback.
        mMenu.onItemsChanged();
    }

    public void setButtonColor(int color) {
        mButtonColor = color;
        if (mFloatingActionButton != null) {
            mFloatingActionButton.setCircleColor(color);
        }
    }

    boolean isDirty() {
        return mDirty;
    }

    void setDirty(boolean dirty) {
        mDirty = dirty;
    }

    /** Runs the item's action: its own listener, else the menu's callback. */
    public boolean invokeItem(MenuItem item) {
        // A listener that returns false does not stop the fallback to the menu; the result is
        // false only when neither the listener nor the callback handles the item.
        if (mClickListener != null && mClickListener.onMenuItemClick(item)) {
            return true;
        }
        return mMenu.dispatchMenuItemSelected(item);
    }

    @Override
    public int getItemId() {
        return mItemId;
    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public int getOrder() {
        return mOrder;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        mTitle = title;
        // mLabel is non-null only after getItemView has built mItemView, so the content
        // description can be updated as well.
        if (mLabel != null) {
            mLabel.setText(title);
            mItemView.setContentDescription(title);
        }
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        return setTitle(mContext.getText(title));
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        mTitleCondensed = title;
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed title has been set.
        return mTitleCondensed != null ? mTitleCondensed : mTitle;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        mIcon = icon;
        if (mFloatingActionButton != null) {
            mFloatingActionButton.setIcon(icon);
        }
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        return setIcon(mContext.getDrawable(iconRes));
    }

    @Override
    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        mNumericShortcut = numericChar;
        mAlphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        mNumericShortcut = numericChar;
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return mNumericShortcut;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        mAlphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return mAlphabeticShortcut;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        mCheckable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return mCheckable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        mChecked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        // Only the flag changes: the item view is not hidden and the menu is not notified, though
        // the builder's hasVisibleItems reads this flag.
        mVisible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        // The click gate reads mEnabled, while the button also shows the enabled state when it
        // exists.
        if (mFloatingActionButton != null) {
            mFloatingActionButton.setEnabled(enabled);
        }
        return this;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        mClickListener = menuItemClickListener;
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return this;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }
}
