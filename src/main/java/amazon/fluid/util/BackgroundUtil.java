package amazon.fluid.util;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Background drawable management.
 */
public final class BackgroundUtil {

    private BackgroundUtil() {
    }

    // When setting or reseting a view's background to a Drawable, the view's padding is reset to
    // zero. This temporary rect allows us to inspect the Drawable to see if it supplies any
    // padding so that we can preserve the view's previous padding values.
    private static final Rect TMP_RECT = new Rect();

    /**
     * View.setBackground()/View.setBackgroundDrawable() reset the padding of the view, even if the
     * drawable object itself has some padding. If the drawable supplies any padding, that padding
     * is kept. Otherwise the view's previous padding is restored. These methods should
     * be used instead of View.setBackground()/setBackgroundDrawable()
     */
    @TargetApi(16)
    public static void setBackground(View view, Drawable d) {
        // Padding is read before the background is set, because setting it overwrites the view's
        // padding.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        // setBackground exists only from API 16; older platforms use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
        // With a null drawable the saved padding is not restored.
        if (d != null) {
            // Shared static scratch rect, so calls must not run concurrently; keep them on one
            // thread.
            Rect rect = TMP_RECT;
            d.getPadding(rect);
            // The non-short-circuit | evaluates all four tests but gives the same result as ||.
            boolean isDrawablePaddingSet = rect.left != 0 | rect.top != 0
                    | rect.right != 0 | rect.bottom != 0;
            // Any nonzero side makes the drawable's padding win for all four sides; e.g. drawable
            // padding (0, 4, 0, 0) drops the saved left padding.
            if (!isDrawablePaddingSet) {
                view.setPadding(left, top, right, bottom);
            }
        }
    }
}
