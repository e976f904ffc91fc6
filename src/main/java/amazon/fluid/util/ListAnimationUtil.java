package amazon.fluid.util;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

/**
 * Utility class to animate {@link ListView}.
 */
public final class ListAnimationUtil {

    private static final int MOVE_DURATION = 350;

    /**
     * Constructor.  Private since it cannot be instantiated.
     */
    private ListAnimationUtil(){
    }

    /**
     * Remove item in a ListView with an animation.
     *
     * @param removeItemView - view of item to remove
     * @param listView - ListView with animation to remove an item
     * @throws IllegalArgumentException - if list is null or its adapter doesn't implement the
     * RemoveItemAdapter interface; if removeItemView is null; if listView doesn't have
     * an underlying Adapter with stable IDs.
     */
    public static void animateRemoveItem(final ListView listView, final View removeItemView)
        throws IllegalArgumentException {
        // Maps each visible survivor's stable ID to its top before removal, so moved rows can be
        // animated from their old position.
        final HashMap<Long, Integer> itemIdTopMap = new HashMap<Long, Integer>();
        final ListAdapter adapter = listView != null ? listView.getAdapter() : null;
        if(listView != null && removeItemView != null){
            if (adapter instanceof RemoveItemAdapter) {
                // Stable IDs are required because rows are matched by ID across the removal, not
                // by position.
                if (adapter.hasStableIds()) {
                    int removeItemPosition = -1;
                    final int firstVisPos = listView.getFirstVisiblePosition();
                    final int listViewLength = listView.getChildCount();

                    for (int i = 0; i < listViewLength; i++) {
                        final View child = listView.getChildAt(i);
                        // Identity comparison; the removed view's position is recorded instead of
                        // its top.
                        if(child != removeItemView){
                            final int position = firstVisPos + i;
                            final long itemId = adapter.getItemId(position);
                            itemIdTopMap.put(itemId, child.getTop());
                        } else{
                            removeItemPosition = firstVisPos + i;
                        }
                    }

                    boolean isOffScreenRemoval = false;
                    // When removeItemView is not a current child, its position is looked up
                    // instead and no animation runs.
                    if(removeItemPosition < 0){
                        isOffScreenRemoval = true;
                        removeItemPosition = listView.getPositionForView(removeItemView);
                    }

                    ((RemoveItemAdapter) adapter).remove(removeItemPosition);

                    if(!isOffScreenRemoval) {
                        // Keeps the removed view from being recycled until its neighbours finish
                        // moving.
                        updateViewHasTransientState(removeItemView, true);
                        // listView will have a layout process due to items below the removed
                        // item moving up.  onPreDrawListener will execute in the OnDraw phase
                        // after the layout step to get the new top positions of each child
                        final ViewTreeObserver observer = listView.getViewTreeObserver();
                        if(observer.isAlive()){
                            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                /**
                                 * Counts this removal's running move animations; the list is
                                 * disabled while any of them runs. The count is only ever touched
                                 * on the main thread.
                                 */
                                private int mNumAnimations = 0;

                                @Override
                                public boolean onPreDraw() {
                                    if(observer.isAlive()){
                                        // One-shot: the listener removes itself, so it measures
                                        // only the first draw after the removal's layout.
                                        observer.removeOnPreDrawListener(this);
                                    }
                                    final int listViewLength = listView.getChildCount();
                                    boolean animationStarted = false;
                                    final int firstVisPos = listView.getFirstVisiblePosition();
                                    for (int i = 0; i < listViewLength; i++) {
                                        final View child = listView.getChildAt(i);
                                        final int position = firstVisPos + i;
                                        final long itemId = adapter.getItemId(position);
                                        // A null value means the row was not on screen before the
                                        // removal and has scrolled in.
                                        final Integer startTop = itemIdTopMap.get(itemId);
                                        final int top = child.getTop();
                                        // One listener per child; start and end adjust the shared
                                        // counter and the list's enabled state.
                                        final Animator.AnimatorListener removeItemListener =
                                            new Animator.AnimatorListener() {

                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    processAnimationStart();
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    processAnimationDone();
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {
                                                }

                                                public void processAnimationDone() {
                                                    updateViewHasTransientState(child, false);
                                                    // The last animation of this removal to end
                                                    // re-enables the list and releases the removed view.
                                                    mNumAnimations--;
                                                    if(mNumAnimations == 0){
                                                        listView.setEnabled(true);
                                                        updateViewHasTransientState(removeItemView, false);
                                                    }
                                                }

                                                public void processAnimationStart(){
                                                    // keep the child from being recycled while animating
                                                    updateViewHasTransientState(child, true);
                                                    if(mNumAnimations == 0) {
                                                        listView.setEnabled(false);
                                                    }
                                                    mNumAnimations++;
                                                }
                                            };
                                        if (startTop != null) {
                                            // Unboxes startTop, so rows whose top did not change
                                            // are left unanimated.
                                            if (startTop != top) {
                                                // Plays the row back from its old top. For example,
                                                // an old top of 200 and a new top of 120 start the
                                                // row 80 px lower.
                                                final int delta = startTop - top;
                                                child.setTranslationY(delta);
                                                child.animate().setDuration(MOVE_DURATION)
                                                    .translationY(0).setListener(removeItemListener)
                                                    .start();
                                                animationStarted = true;
                                            }
                                        } else {
                                            int childHeight = child.getHeight() + listView.getDividerHeight();
                                            // A newly visible first row slides in from above, and
                                            // any other new row from below, one row plus divider
                                            // away.
                                            if (i <= 0) {
                                                childHeight = -childHeight;
                                            }
                                            // Simplifies to childHeight.
                                            final int delta = (top + childHeight) - top;
                                            child.setTranslationY(delta);
                                            child.animate().setDuration(MOVE_DURATION)
                                                .translationY(0).setListener(removeItemListener)
                                                .start();
                                            animationStarted = true;
                                        }
                                    }
                                    // When no row moves, no animation starts, so the transient
                                    // flag is released here.
                                    if (!animationStarted) {
                                        updateViewHasTransientState(removeItemView, false);
                                    }
                                    itemIdTopMap.clear();
                                    // Returning true lets this frame draw with the translations
                                    // already applied.
                                    return true;
                                }
                            });
                        } else {
                            // With the observer gone no animation can be scheduled, so the removed
                            // view is released now.
                            updateViewHasTransientState(removeItemView, false);
                        }
                    }
                } else {
                    throw new IllegalArgumentException(
                        "Adapter set on ListView must have stable IDs");
                }
            } else {
                throw new IllegalArgumentException("Adapter set on ListView must implement the " +
                    "RemoveItemAdapter interface.");
            }
        } else{
            throw new IllegalArgumentException("Cannot remove item with a null list or item view.");
        }
    }

    /**
     * Sets hasTransientState in API 16 or above (Android 4.1+).
     * Before API 16, this method is a NOOP.
     *
     * @param v The View to mark if it has transient state
     * @param hasTransientState Whether the view is currently changing in some transient manner
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void updateViewHasTransientState(View v, boolean hasTransientState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setHasTransientState exists only from API 16, so the call is skipped on older
            // versions.
            v.setHasTransientState(hasTransientState);
        }
    }

    /**
     * Interface which must be implemented by any adapter which needs to support remove
     * with animation.
     *
     * This interface requires only one method for removing an item from the adapter so
     * that the animation system has the liberty to determine when to remove the item
     * from the list.
     */
    public interface RemoveItemAdapter {

        /**
         * Removes an item from the list.
         *
         * @param position - position of the item to remove
         */
        void remove(int position);
    }
}
