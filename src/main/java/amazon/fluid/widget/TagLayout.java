package amazon.fluid.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of tags of a {@link FilterSortPopup}'s tag cloud; tags come and go animated.
 */
public class TagLayout extends LinearLayout {

    public TagLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int spacing = Math.round(4 * context.getResources().getDisplayMetrics().density);
        setPadding(spacing, spacing, spacing, spacing);
        setLayoutTransition(new LayoutTransition());
    }
}
