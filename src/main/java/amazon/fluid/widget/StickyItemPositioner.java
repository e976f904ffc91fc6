package amazon.fluid.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * Class to position an item that needs to be stuck to top.
 */

class StickyItemPositioner {
    private final LinearLayoutManager mLayoutManager;
    private final int mViewTypeCollision;
    private final int mStickyItemTopOffset;

    StickyItemPositioner(LinearLayoutManager layoutManager,
                         int viewTypeCollision, int stickyItemTopOffset) {
        mLayoutManager = layoutManager;
        mViewTypeCollision = viewTypeCollision;
        mStickyItemTopOffset = stickyItemTopOffset;
    }

    /**
     * positions the stickyitem at mStickyItemTopOffset distance from top of
     * recyclerview.
     *
     * Also finds any collision items and offsets the sticky badge as needed.
     *
     * @param attachedStickyItem attached sticky item
     * @param attachStickyItemPosition position of attachedStickyItem
     */
    void positionStickyItem(View attachedStickyItem, int attachStickyItemPosition) {
        float collisionItemInitialOffset = 0;
        View collisionItem = getNextVisibleCollisionItem(attachStickyItemPosition);

        if (isCollision(attachedStickyItem, collisionItem)) {
            // The offset is negative: e.g. height 40, top offset 10 and collision item at y 35
            // give bottom 50 and offset -15.
            collisionItemInitialOffset = getOffsetFromCollision(attachedStickyItem, collisionItem);
        }

        attachedStickyItem.setTranslationY(mStickyItemTopOffset + collisionItemInitialOffset);
    }

    /**
     *
     * @return position of bottom-edge of the stickyItem located at top of this layout
     */
    int getStickyItemBottom(View attachedStickyItem) {
        return attachedStickyItem.getHeight() + mStickyItemTopOffset;
    }

    View getNextVisibleCollisionItem(int attachedStickyItemPosition){
        View firstVisibleCollisionItem = null;
        for (int i=0; i < mLayoutManager.getChildCount() ; i++){
            View itemView = mLayoutManager.getChildAt(i);
            if (isValidCollisionItem(itemView, attachedStickyItemPosition)){
                firstVisibleCollisionItem = itemView;
                break;
            }
        }
        return firstVisibleCollisionItem;
    }

    boolean isValidCollisionItem(View itemView, int attachedStickyItemPosition) {
        // Only items after the sticky item can push it; earlier ones are above it.
        return mLayoutManager.getPosition(itemView) > attachedStickyItemPosition
                && mLayoutManager.getItemViewType(itemView) == mViewTypeCollision;
    }

    boolean isCollision(View attachedStickyItem, View collisionItem) {
        return collisionItem != null && collisionItem.getY() < getStickyItemBottom(attachedStickyItem);
    }

    float getOffsetFromCollision(View attachedStickyItem, View collisionItem) {
        return collisionItem.getY() - getStickyItemBottom(attachedStickyItem);
    }
}
