package amazon.fluid.widget;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collection;

/**
 * Makes and binds the views of a {@link FilterSortPopup} level (or of its tag cloud): a text row
 * per item, from the given layout (its {@code android:id/text1}, or its root when that is the
 * text), marked when the item is among the selected ones and showing when it opens a next level.
 *
 * @param <FI> the items
 */
public class FilterItemAdapter<FI extends FilterItem> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int SELECTED_COLOR = 0xFF00CAFF;

    private final int mLayoutResId;

    /** Rows are plain text views. */
    public FilterItemAdapter() {
        this(0);
    }

    public FilterItemAdapter(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public int getViewType(FI filterItem) {
        return VIEW_TYPE_ITEM;
    }

    public RecyclerView.ViewHolder onCreateViewHolderObject(ViewGroup parent, int viewType) {
        View view;
        if (mLayoutResId != 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        } else {
            TextView text = new TextView(parent.getContext());
            int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setFocusable(true);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = text;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindViewHolder(FI filterItem, RecyclerView.ViewHolder viewHolder,
            Collection<? extends FilterItem> selectedItems) {
        View view = viewHolder.itemView;
        TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.text1);
        boolean selected = selectedItems != null && selectedItems.contains(filterItem);
        boolean hasNextLevel = filterItem instanceof FilterItemPreloaded
                && !((FilterItemPreloaded) filterItem).getChildren().isEmpty();
        if (text != null) {
            text.setText(hasNextLevel ? filterItem.getTitle() + "  \u203A" : filterItem.getTitle());
            text.setTextColor(selected ? SELECTED_COLOR : Color.WHITE);
        }
        view.setSelected(selected);
    }
}
