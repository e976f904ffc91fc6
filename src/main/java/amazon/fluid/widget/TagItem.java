package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tag of a {@link FilterSortPopup}'s tag cloud: the tag's view and a delete mark after it. A tap
 * on the mark calls the delete listener with this tag.
 */
public class TagItem extends LinearLayout {
    private static final int TAG_COLOR = 0xFF37475A;

    private final TextView mDeleteIcon;
    private View.OnClickListener mOnDeleteIconClickListener;

    public TagItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(TAG_COLOR);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        mDeleteIcon = new TextView(context);
        mDeleteIcon.setText("\u00D7");
        mDeleteIcon.setTextColor(Color.WHITE);
        mDeleteIcon.setPadding(padding, padding / 2, 0, padding / 2);
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteIconClickListener != null) {
                    mOnDeleteIconClickListener.onClick(TagItem.this);
                }
            }
        });
        super.addView(mDeleteIcon, -1, generateDefaultLayoutParams());
    }

    /** The tag's own view goes before the delete mark. */
    @Override
    public void addView(View child) {
        super.addView(child, getChildCount() - 1);
    }

    public void setOnDeleteIconClickListener(View.OnClickListener listener) {
        mOnDeleteIconClickListener = listener;
    }
}
