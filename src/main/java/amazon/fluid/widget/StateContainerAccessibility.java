/*
 * Builds the spoken description of a state container for accessibility. The description joins the
 * node's own description with the description of each applied state.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Lets accessibility services read a state container's states with it: their descriptions are
 * added to the node's content description.
 */
final class StateContainerAccessibility {

    /**
     * Static helpers only; not instantiated.
     */
    private StateContainerAccessibility() {
    }

    static <T extends View & StateContainer<?>> void mergeIntoAccessibilityNodeInfo(AccessibilityNodeInfo info,
            T container) {
        Context context = container.getContext();
        StringBuilder description = new StringBuilder();
        // The existing description, if any, comes first. Example: "Book" with states "Selected"
        // and "Downloading" becomes "Book, Selected, Downloading".
        if (!TextUtils.isEmpty(info.getContentDescription())) {
            description.append(info.getContentDescription());
        }
        for (State state : container.getStates()) {
            CharSequence text = state.getContentDescription();
            // A resource id is used only when the state has no literal text.
            if (text == null && state.getContentDescriptionResourceId() != null) {
                text = context.getString(state.getContentDescriptionResourceId());
            }
            if (!TextUtils.isEmpty(text)) {
                if (description.length() > 0) {
                    description.append(", ");
                }
                description.append(text);
            }
        }
        // If nothing was collected, the node keeps whatever description it had.
        if (description.length() > 0) {
            info.setContentDescription(description);
        }
    }
}
