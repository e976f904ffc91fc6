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
 * Implementation of the {@link SwipeLayoutDelegate} that guarantees behavior in compliance with the
 * API presented by <em>Swipe for Action</em>.
 */
class ActionSwipeLayoutDelegate extends SwipeLayoutDelegate {
    private static final int START_VIEW_ID = R.id.f_swipe_action_start;
    private static final int END_VIEW_ID = R.id.f_swipe_action_end;
    private static final String MUST_BE_ONLY_ONE_ACTION_ERROR = "There must be one and only one action";

    private static ActionSwipeLayoutDelegate sInstance;

    /**
     * Gets an instance of this singleton class.
     *
     * @return This delegate instance.
     */
    public static ActionSwipeLayoutDelegate getInstance() {
        // Lazy initialisation without synchronisation; it assumes calls come from a single thread
        // such as the UI thread.
        if (sInstance == null) {
            sInstance = new ActionSwipeLayoutDelegate();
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
    public View addStartActions(List<SwipeAction> actions, HorizontalSwipeLayout swipeLayout) {
        // Exactly one action is accepted; empty or longer lists throw, which keeps actions.get(0)
        // below in range.
        if (actions.size() != 1) {
            // SwipeForAction supports only one action and this method should only be called when
            // passed a list with exactly one element.
            throw new IllegalArgumentException(MUST_BE_ONLY_ONE_ACTION_ERROR);
        }

        // Add action view
        Context context = swipeLayout.getContext();
        LinearLayout actionsContainer = new LinearLayout(context, null, R.attr.f_swipeActionContainerStyle);

        SwipeAction action = actions.get(0);
        View actionView = createActionView(action, context, R.attr.f_swipeForActionButtonStyle, swipeLayout);
        actionView.setContentDescription(action.getContentDescription());
        actionsContainer.addView(actionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Add upper background
        actionsContainer.setBackgroundColor(action.getBackgroundColor());

        actionsContainer.setId(getStartViewId());
        actionsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Starts hidden, so the swipe layout shows it only once a swipe toward it begins.
        actionsContainer.setVisibility(View.GONE);

        // Inserted at index 0 so it sits beneath the content view in drawing order and is revealed
        // as the content slides away.
        swipeLayout.addView(actionsContainer, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return actionsContainer;
    }

    @Override
    public View addEndActions(List<SwipeAction> actions, HorizontalSwipeLayout swipeLayout) {
        // Exactly one action is accepted; empty or longer lists throw, which keeps actions.get(0)
        // below in range.
        if (actions.size() != 1) {
            // SwipeForAction supports only one action and this method should only be called when
            // passed a list with exactly one element.
            throw new IllegalArgumentException(MUST_BE_ONLY_ONE_ACTION_ERROR);
        }

        // Add action view
        Context context = swipeLayout.getContext();
        LinearLayout actionContainer = new LinearLayout(context, null, R.attr.f_swipeActionContainerStyle);

        SwipeAction action = actions.get(0);
        View actionView = createActionView(action, context, R.attr.f_swipeForActionButtonStyle, swipeLayout);
        actionView.setContentDescription(action.getContentDescription());
        actionContainer.addView(actionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Add upper background
        actionContainer.setBackgroundColor(action.getBackgroundColor());

        actionContainer.setId(getEndViewId());
        actionContainer.setOrientation(LinearLayout.HORIZONTAL);
        actionContainer.setVisibility(View.GONE);

        // The end container is added with right gravity so it sits at the end of the swipe layout.
        actionContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // FrameLayout params are used so gravity can be set; this assumes the swipe layout honours
        // FrameLayout layout params.
        ViewGroup.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) params).gravity = Gravity.RIGHT;
        // Index 0 places this container beneath the content; if the start container was added
        // first, it now sits at index 1.
        swipeLayout.addView(actionContainer, 0, params);
        return actionContainer;
    }
}
