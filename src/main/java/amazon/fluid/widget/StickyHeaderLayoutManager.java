/*
 * Keeps a copy of the nearest sticky-type item pinned at the top of a vertical RecyclerView. After
 * every layout pass and every scroll, layoutHeader works out which adapter position should be
 * pinned. The first time it runs, it moves the RecyclerView into a new FrameLayout and adds a
 * second FrameLayout for the header on top of it in the same parent. The pinned view is a separate
 * view holder created and bound from the adapter, and the list container is clipped below it so
 * rows do not draw underneath. When the next sticky item scrolls up into the header, the header is
 * pushed up by the overlap.
 */
package amazon.fluid.widget;

import amazon.fluid.alexa.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A {@link RecyclerView.LayoutManager} that keeps a sticky header view above the Recycler View
 */

public class StickyHeaderLayoutManager extends LinearLayoutManager
{
    private static final String TAG = StickyHeaderLayoutManager.class.getSimpleName();

    private ViewGroup mRoot;
    private ViewGroup mRecyclerContainer;
    private ViewGroup mHeaderContainer;
    private RecyclerView mRecyclerView;
    private View mCurrentHeader;
    /**
     * Adapter position of the pinned header, or -1 when none is attached; layoutHeader compares
     * against it to choose between binding a new header and only moving the current one.
     */
    private int mCurrentHeaderPos = -1;
    /**
     * Item view type treated as a header; it stays -1 until set from the constructor attribute or
     * from setStickyViewType.
     */
    private int mViewTypeSticky = -1;

    /**
     * Creates a vertical StickyHeaderLayoutManager
     *
     * @param context Current context, will be used to access resources.
     */
    public StickyHeaderLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * Creates a vertical StickyHeaderLayoutManager.
     *
     * @param context to use for system services.
     * @param orientation Ignored, the layout is always vertical.
     * @param reverseLayout Ignored, the layout is never reversed.
     */
    public StickyHeaderLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // The orientation and reverseLayout arguments are replaced by VERTICAL and false.
        super(context, VERTICAL, false);
    }

    /**
     * Creates a StickyHeaderLayoutManager.
     *
     * @param context Current context, will be used to access resources.
     * @param attrs Layout attributes.
     * @param defStyleAttr Default style for the view.
     * @param defStyleRes Default style resource ID for the view.
     */
    public StickyHeaderLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr , defStyleRes);
        setOrientation(VERTICAL);

        // The sticky view type comes from the sticky_header_view_type attribute, -1 when absent;
        // the TypedArray is recycled in finally even if reading fails.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StickyHeaderLayoutManager, defStyleAttr, defStyleRes);

        try {
            mViewTypeSticky = a.getInt(R.styleable.StickyHeaderLayoutManager_sticky_header_view_type, -1);
        } finally {
            a.recycle();
        }
    }

    /**
     * Sets the viewtype that is to be displayed ahead of the children in the linearlayout
     *
     * @param viewType viewType of the child to be displayed
     */
    public void setStickyViewType(int viewType) {
        if (mViewTypeSticky != viewType) {
            mViewTypeSticky = viewType;
            // Detaching first resets mCurrentHeaderPos to -1, so layoutHeader binds a fresh header
            // of the new type instead of only repositioning the old one.
            detachHeader();
            layoutHeader();
        }
    }

    public int getStickyViewType() {
        return mViewTypeSticky;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // layoutHeader depends on this reference and returns early until it is set.
        this.mRecyclerView = view;
    }

    @Override
    public void setOrientation(int orientation) {
        Log.w(TAG, "Unsupported Operation: setOrientation, only VERTICAL orientation is supported");
        // Whatever orientation is requested, VERTICAL is applied.
        super.setOrientation(VERTICAL);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        layoutHeader();
    }

    void layoutHeader(){
        if ( mRecyclerView == null  ) {
            Log.d(TAG, "layoutHeader: recycler is null");
            return;
        }
        if (mRecyclerContainer == null) {
            // One-time setup: the recycler's current parent becomes the root, and both frames are
            // sized to the root.
            setRoot((ViewGroup) mRecyclerView.getParent());
            setUpRecyclerContainer(getFrameLayout(mRecyclerView.getContext()));
            setUpHeaderContainer(getFrameLayout(mRecyclerView.getContext()));
        }

        int currentItemPos = findFirstVisibleItemPosition();
        int headerPos = findStickyHeaderPos(currentItemPos);
        // Three outcomes: no sticky item at or above the top removes the header; a different
        // position creates and binds a new one; the same position only moves it.
        if ( headerPos < 0 ) {
            detachHeader();
        } else if ( headerPos != mCurrentHeaderPos ){
            attachHeader(headerPos);
        } else {
            positionHeader();
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // Runs after each scroll so the header follows the new first visible item and any
        // colliding sticky item.
        layoutHeader();
        return scrolled;
    }

    void attachHeader(int headerPos) {
        // The holder is created with the root as parent and bound by the same adapter, so the
        // header is an independent copy of the item at headerPos rather than the list's own child.
        final RecyclerView.ViewHolder holder = mRecyclerView.getAdapter().createViewHolder(mRoot, mViewTypeSticky);
        mRecyclerView.getAdapter().bindViewHolder(holder, headerPos);

        //detachHeader should be before attachHeader(holder.itemView) where the view is directly attached as the item is not directly layout in the RV but
        //measured,layout and added to root.
        detachHeader();
        Log.d(TAG,"attachHeader: " + headerPos);
        attachHeader(holder.itemView);
        mCurrentHeaderPos = headerPos;
    }

    void attachHeader(View header) {
        mCurrentHeader = header;
        // The header is measured against the root size with AT_MOST and laid out at the origin,
        // then positioned before it is added to the header container.
        header.measure(View.MeasureSpec.makeMeasureSpec(mRoot.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(mRoot.getHeight(), View.MeasureSpec.AT_MOST));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        positionHeader();
        mHeaderContainer.addView(mCurrentHeader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void positionHeader() {
       // With clipToPadding on, the header sits below the recycler's top padding; otherwise it
       // sits at the very top.
       final int paddingTop = mRecyclerView.getClipToPadding() ? mRecyclerView.getPaddingTop() : 0;
       float collisionOffset = 0;

        View nextVisibleHeader = getNextVisibleStickyItem();
        int currHeaderViewHeight = mCurrentHeader.getHeight();
        // Example: a header 60 tall and a next sticky item at Y 20 give an offset of -40, so the
        // header moves up 40 and the clip top becomes paddingTop + 20, the top of the incoming
        // item.
        if ( nextVisibleHeader != null && nextVisibleHeader.getY() < currHeaderViewHeight ){
            collisionOffset = nextVisibleHeader.getY() - currHeaderViewHeight;
        }
        mCurrentHeader.setTranslationY(paddingTop + collisionOffset);
        setRecyclerContainerPaddingTop(paddingTop + currHeaderViewHeight + Math.round(collisionOffset));
    }

    void detachHeader() {
        if ( mCurrentHeader != null ){
            Log.d(TAG,"detachHeader");
            mHeaderContainer.removeView(mCurrentHeader);
            mCurrentHeader = null;
            mCurrentHeaderPos = -1;
            // The clip starts back at the recycler's own top.
            setRecyclerContainerPaddingTop(0);
        }
    }

    void setRoot(ViewGroup root) {
        this.mRoot = root;
    }

    void setUpRecyclerContainer(ViewGroup container) {
        this.mRecyclerContainer = container;
        this.mRoot.removeView(mRecyclerView);
        this.mRoot.addView(mRecyclerContainer);
        this.mRecyclerContainer.addView(mRecyclerView);
    }

    void setUpHeaderContainer(ViewGroup container) {
        this.mHeaderContainer = container;
        this.mHeaderContainer.setClipToPadding(true);
        // The top padding equals the recycler's Y, so the header begins where the list begins.
        this.mHeaderContainer.setPadding(0, Math.round(mRecyclerView.getY()), 0, 0);
        this.mRoot.addView(mHeaderContainer);
    }

    private FrameLayout getFrameLayout(Context context) {
        FrameLayout frame = new FrameLayout(context);

        frame.measure(View.MeasureSpec.makeMeasureSpec(mRoot.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mRoot.getHeight(), View.MeasureSpec.EXACTLY));
        frame.layout(mRoot.getLeft(), mRoot.getTop(), mRoot.getRight(), mRoot.getBottom());
        return frame;
    }

    private void setRecyclerContainerPaddingTop(int padding){
        // This sets clip bounds, not padding: the container draws only from the recycler's top
        // plus the given amount downward, hiding rows behind the header.
        mRecyclerContainer.setClipBounds(new Rect(mRecyclerContainer.getLeft(), (mRecyclerView.getTop() + padding),
                 mRecyclerContainer.getRight(), mRecyclerContainer.getBottom()));
    }

    private int findStickyHeaderPos(int currentPos) {
        int headerPos = -1;
        // A translationY above 4 px, as when the list is pulled down, means no header.
        if ( mRecyclerView.getTranslationY() > 4 /* safe offset */) {
            return headerPos;
        }

        View currentView = findViewByPosition(currentPos);
        float itemY = currentView == null ? 0 : currentView.getY();

        // When the top padding scrolls with the content and item 0 is still below the top edge, no
        // header is shown.
        if (canScrollThroughTopPadding() && currentPos == 0 && itemY > 0) {
            //we should not consume top padding if padding needs to be scrolled
            //TODO: make the itemY here as finished offsetRect
            headerPos = -1;
        } else if ( itemY > 0 ){
            // The first visible item starts below the top edge, so the item covering the top is
            // the one before it; at position 0 this start is -1 and the result is -1.
            headerPos = getNearestStickyItemPosition(currentPos - 1);
        } else {
            headerPos = getNearestStickyItemPosition(currentPos);
        }
        return headerPos;
    }

    private boolean canScrollThroughTopPadding() {
        return !mRecyclerView.getClipToPadding() && mRecyclerView.getPaddingTop() > 0;
    }

    int getNearestStickyItemPosition(int startPosition) {
        RecyclerView.Adapter recyclerViewAdapter = mRecyclerView.getAdapter();
        // TODO: this can be optimized.
        int pos = startPosition;
        // Walks backward one position at a time until it reaches an item of the sticky type, so
        // the cost grows with the distance to the previous header.
        while (pos >= 0 && recyclerViewAdapter.getItemViewType(pos) != mViewTypeSticky) {
            pos--;
        }
        return pos < 0 ? -1 : pos;
    }

    private View getNextVisibleStickyItem(){
        View firstVisibleStickyItem = null;
        for (int i=0; i < getChildCount() ; i++){
            // Takes the first attached child, in child order, that has the sticky type and is not
            // at mCurrentHeaderPos; positionHeader uses it to detect overlap.
            if (getPosition(getChildAt(i)) != mCurrentHeaderPos && getItemViewType(getChildAt(i)) == mViewTypeSticky){
                firstVisibleStickyItem = getChildAt(i);
                break;
            }
        }
        return firstVisibleStickyItem;
    }

}
