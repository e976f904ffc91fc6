/*
 * Binds a section header row by writing its String entity into the subheader text view; any other
 * entity leaves the row unchanged.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.presenters.R;

import java.util.List;

/**
 * Header View Holder
 */
public class HeaderViewHolder extends RoutinePanelViewHolder{

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", HeaderViewHolder.class.getSimpleName());
    private Context mContext;

    public HeaderViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    @Override
    public void bindDeviceViewHolder(Object entity, List<Object> args) {
        logger.methodEntry("bindDeviceViewHolder");

        // The entity is the header's display text itself; a null entity also fails instanceof and
        // returns here.
        if(!(entity instanceof String)){
            logger.methodExit("bindDeviceViewHolder", "Entity not a instance of String. Incorrect ViewHolder");
            return;
        }

        TextView headerText = (TextView) itemView.findViewById(R.id.subheader_text);
        headerText.setText((String)entity);


        logger.methodExit("bindDeviceViewHolder");
    }
}
