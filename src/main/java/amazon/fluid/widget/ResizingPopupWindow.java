package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window that resizes to its content as the content changes, up to a maximum height (and,
 * with auto-resize width on, to the content's width).
 */
public class ResizingPopupWindow extends PopupWindow {
    private boolean mAutoResizeWidthEnabled = true;
    private int mMaximumHeight = Integer.MAX_VALUE;

    public ResizingPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAutoResizeWidthEnabled(boolean autoResizeWidthEnabled) {
        mAutoResizeWidthEnabled = autoResizeWidthEnabled;
    }

    public void setMaximumHeight(int maximumHeight) {
        mMaximumHeight = maximumHeight;
    }

    /** Measures the content and sizes the window to it. */
    protected void triggerResize() {
        View content = getContentView();
        if (content == null) {
            return;
        }
        int widthSpec = mAutoResizeWidthEnabled || getWidth() <= 0
                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
        content.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(mMaximumHeight, View.MeasureSpec.AT_MOST));
        int width = mAutoResizeWidthEnabled ? content.getMeasuredWidth() : getWidth();
        int height = Math.min(content.getMeasuredHeight(), mMaximumHeight);
        setHeight(height);
        if (isShowing()) {
            update(width, height);
        } else {
            setWidth(width);
        }
    }

    /**
     * Shows the window below the anchor, sized to its content first unless the caller has just
     * sized it (alreadyResized).
     */
    protected void showAsDropDownInner(View anchor, int xoff, int yoff, int gravity, boolean alreadyResized) {
        if (!alreadyResized) {
            triggerResize();
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
