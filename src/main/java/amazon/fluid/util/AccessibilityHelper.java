package amazon.fluid.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Accessibility support utilities.
 */
public final class AccessibilityHelper {

    private AccessibilityHelper() {
    }

    private static final String LOG_TAG = AccessibilityHelper.class.getName();

    /**
     * @return true if touch exploration mode is enabled
     */
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration counts only while accessibility as a whole is enabled.
        return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Moves the accessibility focus to the view if it is shown.
     *
     * @param view The view to focus.
     */
    @TargetApi(16)
    public static void performAccessibilityFocus(View view) {
        // Does nothing for a view that is not shown, or below API 16, where
        // performAccessibilityAction and this action do not exist.
        if (view.isShown() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    /**
     * @param view The view to check for focus.
     * @return true if view has the accessibility focus.
     */
    public static boolean isViewAccessibilityFocused(View view) {
        // Stays false for a null view, when the method cannot be found, or when the reflective
        // call fails.
        boolean isInA11yFocus = false;
        if (view != null) {
            // From API 21 the method is public; below that it is looked up by name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 21
                isInA11yFocus = view.isAccessibilityFocused();
            } else {
                // Avoid making an SDK call by using reflection (i.e. when
                // view.isAccessibilityFocused() is not available).
                Method getAccessibilityFocused = ReflectionUtil.getMethod(View.class,
                        "isAccessibilityFocused", false);
                // A null method means the lookup failed; only a warning is logged and the result
                // stays false.
                if (getAccessibilityFocused != null) {
                    try {
                        // The method returns a primitive boolean, so this should be a
                        // safe invocation.
                        isInA11yFocus = (Boolean) getAccessibilityFocused.invoke(view);
                    } catch (InvocationTargetException ite) {
                        Log.e(LOG_TAG, "Could not call isAccessibilityFocused()."
                                , ite);
                    } catch (IllegalAccessException iae) {
                        Log.e(LOG_TAG, "Could not call isAccessibilityFocused()."
                                , iae);
                    }
                } else {
                    Log.w(LOG_TAG, "isAccessibilityFocused() null method null.");
                }
            }
        }
        return isInA11yFocus;
    }
}
