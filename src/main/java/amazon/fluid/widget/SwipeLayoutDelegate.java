/*
 * Base for layouts that place action views at the start and end of a HorizontalSwipeLayout.
 * Subclasses supply the view ids and the methods that add actions, and they share createActionView
 * to turn one SwipeAction into a view.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

abstract class SwipeLayoutDelegate {

    public abstract int getStartViewId();
    public abstract int getEndViewId();
    public abstract View addStartActions(List<SwipeAction> actions, HorizontalSwipeLayout layout);
    public abstract View addEndActions(List<SwipeAction> actions, HorizontalSwipeLayout layout);

    /**
     * Non-empty text wins: it yields a Button, with an optional text colour and an icon above the
     * text. An icon alone yields an ImageView. An action with neither throws
     * IllegalArgumentException.
     */
    public View createActionView(SwipeAction action, Context context, int styleAttr, HorizontalSwipeLayout layout) {
        View v;
        CharSequence text = action.getText();
        Drawable iconDrawable = action.getIcon();
        if (!TextUtils.isEmpty(text)) {
            Button button = new Button(context, null, styleAttr);
            v = button;
            button.setText(text);
            ColorStateList textColor = action.getTextColor();
            if (textColor != null) {
                button.setTextColor(textColor);
            }
            if (iconDrawable != null) {
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its intrinsic size first.
                iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                button.setCompoundDrawables(null, iconDrawable, null, null);
                // Top and bottom padding are zeroed to fit the icon above the text, while the left
                // and right padding are kept.
                button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
            }
        } else if (iconDrawable != null) {
            ImageView button = new ImageView(context, null, styleAttr);
            v = button;
            button.setImageDrawable(iconDrawable);
        } else {
            throw new IllegalArgumentException("Cannot generate leave behind view. Text or icon or both must be specified");
        }
        return v;
    }
}
