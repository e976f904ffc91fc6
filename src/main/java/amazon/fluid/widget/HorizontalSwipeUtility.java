package amazon.fluid.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Puts swipe-to-act on the rows of a RecyclerView: the rows that are (or hold) a
 * {@link HorizontalSwipeLayout} open to the start and end strategies' actions when swiped (one
 * action: swipe for action; several: leave-behind buttons), and offer the same actions to
 * accessibility services.
 */
public class HorizontalSwipeUtility {
    protected SwipeListener mSwipeListener;
    private SwipeStrategy mStartStrategy;
    private SwipeStrategy mEndStrategy;

    public SwipeListener getSwipeListener(Context context) {
        if (mSwipeListener == null) {
            mSwipeListener = new SwipeListener(context);
        }
        return mSwipeListener;
    }

    public HorizontalSwipeUtility setStartStrategy(SwipeStrategy strategy) {
        mStartStrategy = strategy;
        return this;
    }

    public HorizontalSwipeUtility setEndStrategy(SwipeStrategy strategy) {
        mEndStrategy = strategy;
        return this;
    }

    /** Routes the list's touches through the swipe listener, which finds the touched row. */
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        final SwipeListener swipeListener = getSwipeListener(recyclerView.getContext());
        if (mStartStrategy != null) {
            swipeListener.setStartStrategy(mStartStrategy);
        }
        if (mEndStrategy != null) {
            swipeListener.setEndStrategy(mEndStrategy);
        }
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return swipeListener.shouldInterceptTouch(rv, e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                swipeListener.onTouch(rv, e);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                SwipeAccessibilityDelegate delegate = new SwipeAccessibilityDelegate();
                if (mStartStrategy != null) {
                    delegate.addAccessibilityActions(mStartStrategy.getActions());
                }
                if (mEndStrategy != null) {
                    delegate.addAccessibilityActions(mEndStrategy.getActions());
                }
                view.setAccessibilityDelegate(delegate);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }
}
