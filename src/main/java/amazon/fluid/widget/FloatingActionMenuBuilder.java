/*
 * Keeps a floating action menu's items in one list, in the order they were added, and tells a
 * single Callback about selections and about changes to that list. Every add creates a
 * FloatingActionMenuItem, appends it and notifies the callback; removals notify only when
 * something was actually removed. The group setters change items in place and never notify. Item
 * invocation starts at the item (FloatingActionMenuItem.invokeItem) and, when the item's own
 * listener does not handle it, comes back here through dispatchMenuItemSelected. Sub-menus and
 * intent options throw, and shortcut handling is inert.
 */
package amazon.fluid.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * The menu behind a {@link FloatingActionMenu}: its items in the order they were added, the first
 * being the base button. A {@link Callback} hears item selection and every change of the items.
 * Sub-menus, shortcuts and intent options have no place on a floating action menu.
 */
class FloatingActionMenuBuilder implements Menu {

    /**
     * The value returned by onMenuItemSelected becomes the value of dispatchMenuItemSelected;
     * onItemsChanged is called after the item list has been added to, removed from or cleared.
     */
    interface Callback {
        boolean onMenuItemSelected(Menu menu, MenuItem item);

        void onItemsChanged();
    }

    private final Context mContext;
    /**
     * The list position is the item's place in the menu; the order argument is stored on the item,
     * but this list is never sorted by it.
     */
    private final ArrayList<FloatingActionMenuItem> mItems = new ArrayList<>();
    /**
     * May be null: selections then report false and changes go unheard.
     */
    private Callback mCallback;

    FloatingActionMenuBuilder(Context context) {
        mContext = context;
    }

    void setCallBack(Callback callback) {
        mCallback = callback;
    }

    ArrayList<FloatingActionMenuItem> getItems() {
        return mItems;
    }

    MenuItem getItemById(int id) {
        return findItem(id);
    }

    void onItemsChanged() {
        if (mCallback != null) {
            mCallback.onItemsChanged();
        }
    }

    /**
     * Returns false when no callback is set, so an item's invokeItem then reports that it was not
     * handled.
     */
    boolean dispatchMenuItemSelected(MenuItem item) {
        return mCallback != null && mCallback.onMenuItemSelected(this, item);
    }

    /**
     * An out-of-range index is ignored without error; passing notify false lets a caller remove
     * several items and notify only once.
     */
    void removeItemAtInt(int index, boolean notify) {
        if (index >= 0 && index < mItems.size()) {
            mItems.remove(index);
            if (notify) {
                onItemsChanged();
            }
        }
    }

    @Override
    public MenuItem add(CharSequence title) {
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(NONE, NONE, NONE, mContext.getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, mContext.getString(titleRes));
    }

    /**
     * Item ids are not checked for uniqueness, so duplicates are allowed and findItem returns the
     * first match.
     */
    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        FloatingActionMenuItem item = new FloatingActionMenuItem(mContext, this, groupId, itemId, order, title);
        mItems.add(item);
        onItemsChanged();
        return item;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException("a floating action menu has no sub-menus");
    }

    /**
     * All the other addSubMenu overloads route to the one-argument form, so every one of them
     * throws.
     */
    @Override
    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(null);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return addSubMenu(title);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(null);
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new UnsupportedOperationException("a floating action menu has no intent options");
    }

    @Override
    public void removeItem(int id) {
        // Only the first item with this id is removed; when no item matches, the callback is not
        // called.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getItemId() == id) {
                removeItemAtInt(i, true);
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        boolean removed = false;
        // Walking backwards means a removal does not shift indices the loop has yet to visit, and
        // the callback is told once at the end rather than once per item.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getGroupId() == groupId) {
                mItems.remove(i);
                removed = true;
            }
        }
        if (removed) {
            onItemsChanged();
        }
    }

    @Override
    public void clear() {
        mItems.clear();
        onItemsChanged();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // Only the checkable flag is set here, and like the other group setters this does not call
        // onItemsChanged.
        for (FloatingActionMenuItem item : mItems) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (FloatingActionMenuItem item : mItems) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (FloatingActionMenuItem item : mItems) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (FloatingActionMenuItem item : mItems) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        for (FloatingActionMenuItem item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // Unlike removeItemAtInt, a bad index here is not ignored: ArrayList throws
        // IndexOutOfBoundsException.
        return mItems.get(index);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        MenuItem item = findItem(id);
        // The cast holds because add creates every item in mItems as a FloatingActionMenuItem;
        // flags are not used, and an unknown id returns false.
        return item != null && ((FloatingActionMenuItem) item).invokeItem(item);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
