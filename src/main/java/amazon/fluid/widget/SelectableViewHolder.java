/*
 * Gives RecyclerView rows focus and the theme's selectable-item background, either through the
 * view holder constructor or through the static helper for views built elsewhere.
 */
package amazon.fluid.widget;

import amazon.fluid.util.BackgroundUtil;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SelectableViewHolder extends RecyclerView.ViewHolder {

    public SelectableViewHolder(View itemView) {
        super(itemView);
        setSelectable(itemView);
    }

    /**
     * Makes the item focusable and gives it the theme's selectable item background.
     * @param itemView The view item
     */
    public static void setSelectable(View itemView) {
        itemView.setFocusable(true);

        int[] attrs = new int[]{ android.R.attr.selectableItemBackground };
        TypedArray typedArray = itemView.getContext().obtainStyledAttributes(attrs);
        Drawable selectBackground = typedArray.getDrawable(0);
        // The drawable was already read, so the attribute array can be recycled right away.
        typedArray.recycle();

        // If the theme has no such drawable, the view keeps its current background.
        if (selectBackground != null) {
            BackgroundUtil.setBackground(itemView, selectBackground);
        }
    }
}
