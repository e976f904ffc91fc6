/*
 * Feeds a RecyclerView from a mixed list in which FeaturedRoutine entries become routine rows and
 * String entries become footer rows. getItemViewType classifies each entry as a ViewHolderType and
 * returns its int value. onCreateViewHolder maps that int back with fromInt and inflates the
 * matching layout and holder. onBindViewHolder then gives the holder both its entry and the whole
 * list.
 */
package com.amazon.multimodal.smarthome.presenters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.FeaturedRoutine;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.routines.FeatureRoutineViewHolder;
import com.amazon.multimodal.smarthome.presenters.routines.RoutinePanelViewHolder;
import com.amazon.multimodal.smarthome.presenters.routines.featured.FooterViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureRoutineDisplayRecyclerViewListAdapter extends RecyclerView.Adapter<RoutinePanelViewHolder> {
    /**
     * Not copied, so getEntities exposes the same list the adapter reads from.
     */
    private List<Object> mEntities;
    private final RoutinesContract.View mRoutinesView;
    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", FeatureRoutineDisplayRecyclerViewListAdapter.class.getName());
    private Context mContext;

    public List<Object> getEntities() {
        return mEntities;
    }

    public FeatureRoutineDisplayRecyclerViewListAdapter(RoutinesContract.View routinesView, List<Object> entities, Context context) {
        this.mRoutinesView = routinesView;
        this.mEntities = entities;
        this.mContext = context;
        // Calls size() here, so a null list throws NullPointerException at construction.
        logger.logd("FeatureRoutineDisplayRecyclerViewListAdapter", "Entities size:" + mEntities.size());
    }

    enum ViewHolderType {

        FEATURED(0),
        FOOTER(1),
        UNKNOWN(2);

        /**
         * Built once from values(), which makes fromInt a map lookup; each value must stay unique,
         * or a later constant would overwrite an earlier one.
         */
        private static final Map<Integer, ViewHolderType> intToType = new HashMap<>();

        static {
            for (ViewHolderType type : ViewHolderType.values()) {
                intToType.put(type.value, type);
            }
        }

        private final int value;

        ViewHolderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ViewHolderType fromInt(int value) {
            ViewHolderType type = intToType.get(value);
            // Any int without a constant maps to UNKNOWN; for example, fromInt(7) returns UNKNOWN.
            if (type == null) {
                type = UNKNOWN;
            }
            return type;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object entity = mEntities.get(position);
        ViewHolderType viewType;
        if (entity instanceof FeaturedRoutine) {
            viewType = ViewHolderType.FEATURED;

        } else if(entity instanceof String) {
            viewType = ViewHolderType.FOOTER;
        } else {
            // Every other entry type, including null, maps to UNKNOWN, whose value is 2.
            viewType = ViewHolderType.UNKNOWN;
        }
        return viewType.getValue();
    }

    @Override
    public RoutinePanelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        logger.methodEntry("onCreateViewHolder", "Performing init" + viewType);
        // The inflater comes from the routines view's context, while the holders receive mContext.
        LayoutInflater inflater = (LayoutInflater) mRoutinesView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        RoutinePanelViewHolder routineViewHolder = null;
        ViewHolderType holderType = ViewHolderType.fromInt(viewType);
        switch (holderType) {

            case FEATURED:
                logger.logi("onCreateViewHolder", "Inflating featured row layout");
                view = inflater.inflate(R.layout.routine_dash_row_layout, viewGroup, false);
                routineViewHolder = new FeatureRoutineViewHolder(view, mContext, mRoutinesView, true);
                break;

            case FOOTER:
                logger.logi("onCreateViewHolder", "Inflating footerlayout");
                view = inflater.inflate(R.layout.feature_routine_footer, viewGroup, false);
                routineViewHolder = new FooterViewHolder(view, mContext);
                break;

            // No holder is built for this case, so onCreateViewHolder returns null.
            case UNKNOWN:
                logger.logw("onCreateViewHolder", "Unknown holder type found");
                break;

        }
        logger.methodExit("onCreateViewHolder");
        return routineViewHolder;
    }

    @Override
    public void onBindViewHolder(RoutinePanelViewHolder routineViewHolder, int i) {

        // The holder receives the full list as well as its own entry.
        routineViewHolder.bindDeviceViewHolder(mEntities.get(i),mEntities);
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }

}
