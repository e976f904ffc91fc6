/*
 * Common base for the routine list's row holders, letting an adapter bind any row through one
 * bindDeviceViewHolder call with an untyped entity.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Abstract ViewHolder.
 */

public abstract class RoutinePanelViewHolder extends RecyclerView.ViewHolder {
    public RoutinePanelViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindDeviceViewHolder(Object entity, List<Object> args);
}
