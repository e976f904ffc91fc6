/*
 * Keeps a list of items for a RecyclerView. Subclasses create and bind typed view holders. The
 * adapter adds a click handler to each row when its holder is created. On a tap it looks up the
 * row's current position and item and passes both to one optional listener.
 */
package amazon.fluid.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A RecyclerView adapter over a list of items, reporting clicks on its rows with the item.
 *
 * @param <T> the items
 * @param <VH> the view holders
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item, View view);
    }

    /**
     * clear and addAll change only this list; neither of them calls a notify method.
     */
    private final ArrayList<T> mItems = new ArrayList<T>();
    private OnItemClickListener<T> mOnItemClickListener;

    public abstract VH onCreateViewHolderObject(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(T item, VH viewHolder, int position);

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    public void clear() {
        mItems.clear();
    }

    public void addAll(Collection<? extends T> items) {
        mItems.addAll(items);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click handler is attached once, when the holder is made, not on each bind. For that
        // reason it reads the position at tap time instead of storing it.
        final VH holder = onCreateViewHolderObject(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is NO_POSITION while the holder is removed or an update is pending.
                // Such taps are dropped, as are all taps when no listener is set.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(position, getItem(position), v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Forwards to the typed overload, so subclasses get the item already looked up.
        onBindViewHolder(getItem(position), holder, position);
    }
}
