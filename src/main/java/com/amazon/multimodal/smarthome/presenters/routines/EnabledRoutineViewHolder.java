/*
 * Binds an enabled routine row: the row shows the routine's description and, when tapped, runs the
 * routine through the view's presenter. A tap shows the row's progress bar and publishes one count
 * metric for each entry in the routine's type array. It then passes the routine to executeRoutine
 * with a callback that hides the bar and logs the outcome. bindDeviceViewHolder must run before
 * any tap, because the click listener reads the routine that bind stores.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.Routine;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;

import java.util.List;

/**
 * View Holder for enabled routine
 */
public class EnabledRoutineViewHolder extends RoutinePanelViewHolder {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            EnabledRoutineViewHolder.class.getSimpleName());
    private Context mContext;
    private Routine mRoutine;
    private RoutinesContract.View mRoutineView;
    private Object mPendingExecution;
    /**
     * Reads the enclosing holder's mRoutine at tap time rather than capturing it, so after the
     * holder is rebound a tap runs the newly bound routine.
     */
    private class ClickListener implements View.OnClickListener {

        private View row_layout;

        public ClickListener(View view) {

            row_layout = view;
        }

        @Override
        public void onClick(View view) {

            //shows the indefinite progress bar
            final ProgressBar progressBar = (ProgressBar) (row_layout.findViewById(R.id.routines_progress_bar));

            // The bar stays visible until one of the execution callbacks below hides it.
            progressBar.setVisibility(View.VISIBLE);

            // Publish a metric for each of the routine's types
            String[] typeOfRoutine = mRoutine.getType();

            // An empty type array publishes no metric, but the routine is still executed below.
            for (int i = 0; i < typeOfRoutine.length; i++) {

                String routineType = typeOfRoutine[i];

                MetricsUtils.publishCountMetric(mContext,
                        "com.amazon.gloria.smarthome",
                        "MultiModalSmartHome",
                        "RoutinesType",
                        routineType);
            }

            // Success and failure both log the tapped routine's automation id, and hide the bar
            // only if no later tap on this row has started another execution; a failure shows the
            // user nothing beyond the bar disappearing.
            final Routine routine = mRoutine;
            final Object execution = new Object();
            mPendingExecution = execution;
            mRoutineView.getPresenter().executeRoutine(routine, new RoutinesContract.View.Callback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse response) {

                    if (mPendingExecution == execution) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    logger.logi("onClick", "Routine Execution successful for routine(id) : "
                            + routine.getAutomationId());
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {

                    if (mPendingExecution == execution) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    logger.logi("onClick", "Routine Execution failed for routine(id) : "
                            + routine.getAutomationId());
                }
            });

        }
    }

    public EnabledRoutineViewHolder(View v, Context context, RoutinesContract.View routineView) {
        super(v);
        mContext = context;
        mRoutineView = routineView;
    }

    @Override
    public void bindDeviceViewHolder(Object entity, List<Object> args) {
        logger.methodEntry("bindDeviceViewHolder");

        // A non-Routine entity, null included, returns before touching the views, so the row keeps
        // whatever an earlier bind set.
        if (!(entity instanceof  Routine)){
            logger.methodExit("bindDeviceViewHolder", "Incorrect viewHolder called");
            return;
        }

        mRoutine = (Routine) entity;

        TextView routineDesc = (TextView) itemView.findViewById(R.id.f_primary_text);
        routineDesc.setText(mRoutine.getDescription());
        // Each bind installs a new listener in place of the old one, so a recycled row always acts
        // on the routine bound most recently.
        itemView.setOnClickListener(new ClickListener(itemView));

        logger.methodExit("bindDeviceViewHolder");
    }

}
