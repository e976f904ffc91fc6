/*
 * Binds the footer row of the featured routines list: it accepts only a String scope and shows a
 * fixed text from resources.
 */
package com.amazon.multimodal.smarthome.presenters.routines.featured;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.routines.RoutinePanelViewHolder;

import java.util.List;

/**
 * View Holder to display Routines footer in the RecyclerView
 */
public class FooterViewHolder extends RoutinePanelViewHolder {

    private static final SHLogger logger = new SHLogger(
            "MULTIMODALSMARTHOMEPRESENTERS: ",
            FooterViewHolder.class.getSimpleName());

    private Context mContext;

    public FooterViewHolder(View _itemView, Context context) {
        super(_itemView);
        mContext = context;
    }

    @Override
    public void bindDeviceViewHolder(Object scope, List<Object> scopeList) {
        logger.methodEntry("bindDeviceViewHolder");
        // Any other scope type leaves the row untouched.
        if (!(scope instanceof String)) {
            logger.methodExit("bindDeviceViewHolder",
                    "Entity not a instance of String. Incorrect ViewHolder");
            return;
        }
        TextView tvDetail = (TextView) itemView.findViewById(R.id.routine_footer_text);
        // The text comes from resources and not from the bound String, so every footer shows the
        // same words.
        tvDetail.setText(mContext.getResources().getString(R.string.edit_or_add_routines));
        logger.methodExit("bindDeviceViewHolder");
    }
}
