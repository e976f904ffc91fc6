/*
 * Adapts a mixed list of featured routines, user routines and strings into RecyclerView rows for
 * the routine dashboard. getItemViewType picks a RoutineViewHolderType from each entry's runtime
 * class, and for a string from whether it equals the footer string resource. onCreateViewHolder
 * turns that type value back into a layout and a holder, and onBindViewHolder hands the holder its
 * own entry plus the whole list. The constructor's list is kept by reference, so whatever that
 * list holds when the RecyclerView asks is what gets shown.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.FeaturedRoutine;
import com.amazon.multimodal.smarthome.commons.entity.Routine;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.routines.FeatureRoutineViewHolder;
import com.amazon.multimodal.smarthome.presenters.routines.FooterViewHolder;
import com.amazon.multimodal.smarthome.presenters.routines.HeaderViewHolder;
import com.amazon.multimodal.smarthome.presenters.routines.RoutinePanelViewHolder;
import com.amazon.multimodal.smarthome.presenters.routines.RoutineViewHolderType;
import com.amazon.multimodal.smarthome.presenters.routines.UserRoutineViewHolder;

import java.util.List;

public class RoutineDashDisplayRecyclerViewListAdapter extends RecyclerView.Adapter<RoutinePanelViewHolder> {

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            RoutineDashDisplayRecyclerViewListAdapter.class.getName());

    /**
     * Entries in display order, typed as Object because routines and plain strings share one list.
     */
    private List<Object> mEntities;
    private Context mContext;
    /**
     * Supplies the context used for inflation and is handed to the routine and footer holders.
     */
    private final RoutinesContract.View mRoutinesView;
    /**
     * Used only by the footer holder.
     */
    private final RoutinesContract.Presenter mRoutinesPresenter;

    /**
     * Get the entities.
     *
     * @return A list of routine entities.
     */
    public List<Object> getEntities() {
        // Returns the adapter's own list, not a copy, so changes made through it change what is
        // displayed.
        return mEntities;
    }

    /**
     * Create the RoutineDashDisplayRecyclerViewListAdapter.
     *
     * @param routinesView Routine view.
     * @param routinesPresenter Routine presenter.
     * @param entities     A list of routine entities to be shown in the UI.
     * @param context      The Android context.
     */
    public RoutineDashDisplayRecyclerViewListAdapter(final RoutinesContract.View routinesView,
                                                     final RoutinesContract.Presenter routinesPresenter,
                                                     final List<Object> entities,
                                                     final Context context) {
        mRoutinesView = routinesView;
        mRoutinesPresenter = routinesPresenter;
        mEntities = entities;
        mContext = context;
        // The list is dereferenced here, so a null list fails at construction.
        logger.logd("RoutineDashDisplayRecyclerViewListAdapter", "Entities size:" + mEntities.size());
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = mEntities.get(position);
        int size = mEntities.size();

        // FeaturedRoutine is tested first so a featured entry is never classified by the later
        // Routine test.
        if (obj instanceof FeaturedRoutine) {
            return RoutineViewHolderType.FEATURED.getValue();
        } else if (obj instanceof Routine) {
            return RoutineViewHolderType.USER_ROUTINE.getValue();
        } else if (obj instanceof String) {
            // A string is the footer only if it matches the footer resource text exactly; any
            // other string, such as a section title, becomes a header.
            if (mContext.getResources().getString(R.string.footer)
                    .equals((String)obj)) {
                return RoutineViewHolderType.FOOTER.getValue();
            } else {
                return RoutineViewHolderType.HEADER.getValue();
            }
        }

        // Entries of any other class map to UNKNOWN.
        return RoutineViewHolderType.UNKNOWN.getValue();
    }

    @Override
    public RoutinePanelViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        logger.methodEntry("onCreateViewHolder");
        RoutinePanelViewHolder viewHolder = null;
        LayoutInflater layoutInflater =
                (LayoutInflater) mRoutinesView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The argument i is the value getItemViewType returned for some position; fromInt maps it
        // back to the enum.
        RoutineViewHolderType holderType = RoutineViewHolderType.fromInt(i);

        switch (holderType) {
            case HEADER: {
                logger.logi("onCreateViewHolder", "Inflating header layout");
                View view = layoutInflater.inflate(R.layout.routine_sub_header, viewGroup, false);
                viewHolder = new HeaderViewHolder(view, mContext);
                break;
            }
            case USER_ROUTINE: {
                logger.logi("onCreateViewHolder", "Inflating user routine layout");
                View view = layoutInflater.inflate(R.layout.routine_dash_row_layout, viewGroup, false);
                viewHolder = new UserRoutineViewHolder(view, mContext,
                        mRoutinesView);
                break;
            }
            case FEATURED: {
                logger.logi("onCreateViewHolder", "Inflating feature routine layout");
                // Featured and user routines share one row layout and differ only in the holder
                // created for it.
                View view = layoutInflater.inflate(R.layout.routine_dash_row_layout, viewGroup, false);
                viewHolder = new FeatureRoutineViewHolder(view, mContext,
                        mRoutinesView, false);
                break;
            }

            case FOOTER: {
                logger.logi("onCreateViewHolder", "Inflating the footer");
                View view = layoutInflater.inflate(R.layout.routines_footer, viewGroup, false);
                viewHolder = new FooterViewHolder(view, mContext, mRoutinesView, mRoutinesPresenter);
                break;
            }
            // UNKNOWN and any other type leave viewHolder null, and that null is what gets
            // returned.
            default:
                break;
        }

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
        // The count includes header and footer strings, since they are list entries too.
        return mEntities.size();
    }
}
