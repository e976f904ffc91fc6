/*
 * Builds the buttons that sit under a swipeable row and show once its content slides away. Each
 * side gets a horizontal container with one button per action. Start actions go against the left
 * edge and end actions against the right. The container is inserted at child index 0 of the row. A
 * tap on a button passes the whole row to that action's listener.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Builds the leave-behinds of a row: one button per action, side by side, left behind when the
 * content is swiped open. A tap on a button runs its action on the row.
 */
class LeaveBehindSwipeLayoutDelegate extends SwipeLayoutDelegate {
    private static final int START_VIEW_ID = R.id.f_swipe_leave_behind_start;
    private static final int END_VIEW_ID = R.id.f_swipe_leave_behind_end;

    /**
     * Shared instance, made by the first getInstance call and returned by every later call.
     */
    private static LeaveBehindSwipeLayoutDelegate sInstance;

    static LeaveBehindSwipeLayoutDelegate getInstance() {
        if (sInstance == null) {
            sInstance = new LeaveBehindSwipeLayoutDelegate();
        }
        return sInstance;
    }

    @Override
    public int getStartViewId() {
        return START_VIEW_ID;
    }

    @Override
    public int getEndViewId() {
        return END_VIEW_ID;
    }

    @Override
    public View addStartActions(List<SwipeAction> actions, HorizontalSwipeLayout layout) {
        return addActions(actions, layout, START_VIEW_ID, Gravity.LEFT);
    }

    @Override
    public View addEndActions(List<SwipeAction> actions, HorizontalSwipeLayout layout) {
        return addActions(actions, layout, END_VIEW_ID, Gravity.RIGHT);
    }

    /**
     * The container starts GONE, so it takes no space and draws nothing until its visibility is
     * changed. Its id is the same constant that getStartViewId or getEndViewId returns for that
     * side, so it can be found in the row by that id.
     */
    private View addActions(List<SwipeAction> actions, final HorizontalSwipeLayout layout, int id, int gravity) {
        Context context = layout.getContext();
        LinearLayout container = new LinearLayout(context, null, R.attr.f_swipeActionContainerStyle);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setId(id);
        container.setVisibility(View.GONE);
        for (SwipeAction action : actions) {
            View actionView = createActionView(action, context, R.attr.f_swipeForActionButtonStyle, layout);
            actionView.setContentDescription(action.getContentDescription());
            actionView.setBackgroundColor(action.getBackgroundColor());
            // The listener is copied to a final local so the click handler can use it. An action
            // with no listener gets no click handler.
            final SwipeAction.SwipeActionListener listener = action.getSwipeActionListener();
            if (listener != null) {
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAction(layout);
                    }
                });
            }
            // Each button is as wide as its content and as tall as the row, and buttons appear in
            // list order.
            container.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The container wraps the total width of its buttons and is pinned to the row's left or
        // right edge by the given gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, gravity);
        // beneath the content, which slides over it
        layout.addView(container, 0, params);
        return container;
    }
}
