/*
 * Shows routine entries in a RecyclerView where every row uses one layout and an
 * EnabledRoutineViewHolder. With no getItemViewType override, onCreateViewHolder never reads its
 * type argument, and binding gives each holder its entry plus the whole list. The list passed in
 * is kept by reference and returned as is by getEntities.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.routines.EnabledRoutineViewHolder;
import com.amazon.multimodal.smarthome.presenters.routines.RoutinePanelViewHolder;

import java.util.List;

public class RoutinesDisplayRecyclerViewListAdapter extends RecyclerView.Adapter<RoutinePanelViewHolder> {

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            RoutinesDisplayRecyclerViewListAdapter.class.getName());

    /**
     * Entries in display order; typed as Object, so reading each one is left to the holder.
     */
    private List<Object> mEntities;
    private Context mContext;
    private final RoutinesContract.View mRoutinesView;

    /**
     * Get the entities.
     *
     * @return A list of routine entities.
     */
    public List<Object> getEntities() {
        return mEntities;
    }

    /**
     * Create the RoutinesDisplayRecyclerViewListAdapter.
     *
     * @param routinesView Routine view.
     * @param entities     A list of routine entities to be shown in the UI.
     * @param context      The Android context.
     */
    public RoutinesDisplayRecyclerViewListAdapter(final RoutinesContract.View routinesView,
                                                  final List<Object> entities,
                                                  final Context context) {
        mRoutinesView = routinesView;
        mEntities = entities;
        mContext = context;
        // The list is dereferenced here, so a null list fails at construction.
        logger.logd("RoutinesDisplayRecyclerViewListAdapter", "Entities size:" + mEntities.size());
    }

    @Override
    public RoutinePanelViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        logger.methodEntry("onCreateViewHolder", "Performing init");
        RoutinePanelViewHolder viewHolder;
        // Inflation uses the view's context, while the holder is given mContext.
        LayoutInflater layoutInflater =
                (LayoutInflater) mRoutinesView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        logger.logi("onCreateViewHolder", "Inflating routine layout");
        // Every position gets this same layout and holder, whatever i is.
        View view = layoutInflater.inflate(R.layout.routines_row_layout, viewGroup, false);
        viewHolder = new EnabledRoutineViewHolder(view, mContext,
                mRoutinesView);
        logger.methodExit("onCreateViewHolder");
        return viewHolder;
    }

    /**
     * Bind the views for each entity.
     *
     * @param routineViewHolder Viewholder for a specific routine entity.
     * @param i                 Index of the view.
     */
    @Override
    public void onBindViewHolder(final RoutinePanelViewHolder routineViewHolder, final int i) {
        // The holder receives both its own entry and the full list.
        routineViewHolder.bindDeviceViewHolder(mEntities.get(i), mEntities);
    }

    /**
     * Get the item count of all entities.
     *
     * @return The item count of all entities.
     */
    @Override
    public int getItemCount() {
        return mEntities.size();
    }
}
