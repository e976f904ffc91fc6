package amazon.fluid.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for adding accessibility
 * actions for any swipe actions that are configured on a view.
 */
public class SwipeAccessibilityDelegate extends View.AccessibilityDelegate {

    /**
     * List of all of the accessibility actions to be
     * processed by Talkback when the user swipes
     * up and down with two fingers.
     */
    private final List<AccessibilityNodeInfo.AccessibilityAction> mAccessibilityActions
        = new ArrayList<AccessibilityNodeInfo.AccessibilityAction>();

    /**
     * Map to hold references to the action listeners.
     * The map is keyed by the accessibility id, which
     * is passed to performAccessibilityAction
     * as the action method param, and we extract
     * the SwipeAction.SwipeActionListener that
     * corresponds to the tapped AccessibilityAction
     * and call the SwipeActionListener#onAction method.
     */
    private final Map<Integer, SwipeAction.SwipeActionListener> mActionListeners
        = new HashMap<Integer, SwipeAction.SwipeActionListener>();

    SwipeAccessibilityDelegate() {
        super();
    }

    /**
     * Convenience method for adding a list of SwipeActions to the
     * List of AccessibilityActions
     * @param swipeActions list of actions.  Should not be null.
     */
    void addAccessibilityActions(List<SwipeAction> swipeActions) {

        if (Build.VERSION.SDK_INT < 21) {
            // AccessibilityAction requires API 21, so swipe actions
            // are not exposed to accessibility on older versions.
            return;
        }

        for (SwipeAction action : swipeActions) {
            mAccessibilityActions.add(createAccessibilityAction(action));
            saveActionListener(action);
        }

    }

    /**
     * A second action with the same id replaces the earlier listener, so only the last one runs.
     */
    void saveActionListener(SwipeAction action) {
        mActionListeners.put(action.getAccessibilityActionId(), action.getSwipeActionListener());
    }


    /**
     * Actions are added to the node on every initialization; marking the node focusable only when
     * actions exist keeps plain rows out of focus order.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        if (Build.VERSION.SDK_INT >= 21) {
            onInitializeAccessibilityNodeInfoLollipop(info);
        }
        if (mAccessibilityActions.size() > 0) {
            info.setFocusable(true);
        }
    }

    /**
     * Listener ids are checked first, so a swipe action whose id equals a platform action id takes
     * over that action for this view.
     */
    @TargetApi(16)
    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // On API levels below 21 no listeners are saved, so every action falls through to the
        // default handling.
        SwipeAction.SwipeActionListener list = mActionListeners.get(action);
        boolean result = false;
        if (list != null) {
            list.onAction(host);
            result = true;
        } else {
            result = super.performAccessibilityAction(host, action, args);
        }
        return result;
    }

    @TargetApi(21)
    private void onInitializeAccessibilityNodeInfoLollipop(AccessibilityNodeInfo info) {
        for(AccessibilityNodeInfo.AccessibilityAction action : mAccessibilityActions) {
            info.addAction(action);
        }
    }

    /**
     * The content description becomes the action label Talkback reads, so an action without one is
     * announced with an empty label.
     */
    @TargetApi(21)
    private AccessibilityNodeInfo.AccessibilityAction createAccessibilityAction(SwipeAction action) {
        return new AccessibilityNodeInfo.AccessibilityAction(action.getAccessibilityActionId(),
                action.getContentDescription());
    }

}
