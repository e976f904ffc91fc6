/*
 * Binds one Routine to a recycler row and connects two row interactions to the presenter taken
 * from the row's view. The status switch sends an enabled or disabled update, stays dimmed and
 * unclickable until the callback returns, and on failure flips itself back and shows an error
 * toast. The execute trigger is the f_icon image on large screens and the whole row on small ones.
 * Pressing it hides one control, shows a progress bar, publishes one metric per routine type and
 * asks the presenter to run the routine, then restores the control on either outcome unless a
 * later press on the row has started another execution.
 * bindDeviceViewHolder must run before any listener fires, because both listeners read mRoutine,
 * which only it sets.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.RoutineStatus;
import com.amazon.multimodal.smarthome.commons.entity.Routine;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;

import java.util.List;

/**
 * View Holder to display Routine entity in the RecyclerView
 */
public class UserRoutineViewHolder extends RoutinePanelViewHolder {

    private static final SHLogger logger = new SHLogger(
            "MULTIMODALSMARTHOMEPRESENTERS: ",
            UserRoutineViewHolder.class.getSimpleName());

    /**
     * Set by bindDeviceViewHolder and read by both listeners when they fire, not when they are
     * created.
     */
    private Routine mRoutine;
    private Context mContext;
    /**
     * Supplies the presenter that performs both the status update and the execution.
     */
    private RoutinesContract.View mRoutineView;
    private Object mPendingExecution;

    // Listener for handling the toggle click
    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Row whose switch this listener drives; kept so a fresh listener for the same row can be
         * attached after a failed update.
         */
        private View row_layout;
        public CheckChangeListener(final View _row_layout) {
            row_layout = _row_layout;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton,
                final boolean isChecked) {
            final Switch toggleStatus = (Switch) row_layout.findViewById(R.id.routine_toggle);
            // Once the check status is received, make the toggle non-clickable
            // and make the alpha value less for the toggle to indicate toggle update is in progress
            toggleStatus.setClickable(false);
            toggleStatus.setAlpha(.6f);
            // The checked state maps to a RoutineStatus name, so turning the switch on sends
            // ENABLED's name and turning it off sends DISABLED's.
            String newStatus = isChecked ? RoutineStatus.ENABLED.name()
                    : RoutineStatus.DISABLED.name();
            // The switch stays dimmed and unclickable until one of these callbacks restores it,
            // which blocks a second update while one is pending.
            mRoutineView.getPresenter().updateRoutineStatus(mRoutine, newStatus, new RoutinesContract.View.Callback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse response) {
                    logger.logi("onCheckedChanged", "Routine Update status successful");
                    toggleStatus.setAlpha(1f);
                    toggleStatus.setClickable(true);
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    logger.logi("onCheckedChanged", "Routine Update status failed");
                    // Toggle the status back
                    toggleStatus.setOnCheckedChangeListener(null);
                    toggleStatus.setChecked(!isChecked);
                    toggleStatus.setAlpha(1f);
                    toggleStatus.setOnCheckedChangeListener(new CheckChangeListener(row_layout));
                    toggleStatus.setClickable(true);
                    // Show error notification with error code from response
                    FluidLibUtils.createErrorNotificationToast(mContext, response.getErrorInfo().getErrorCode());
                }
            });
        }
    };

    // Listener for handling the click on the execute play button
    private class ClickListener implements View.OnClickListener {
        private View row_layout;
        public ClickListener(View _row_layout) {
            row_layout = _row_layout;
        }

        @Override
        public void onClick(View view) {
            logger.methodEntry("onClick");
            final ProgressBar progressBar = (ProgressBar) row_layout.findViewById(R.id.routines_progress_bar);
            // When the play button is clicked, the play button should be made invisible and
            // progress bar should be made visible
            final ImageView playButton;
            final Switch toggleButton;
            // The small_screen resource decides which control gives way to the progress bar; the
            // reference for the other control stays null.
            if (!mContext.getResources().getBoolean(R.bool.small_screen)) {
                 playButton = (ImageView) row_layout.findViewById(R.id.f_icon);
                 playButton.setVisibility(View.INVISIBLE);
                 toggleButton = null;
            } else {
                // For small screen without image, make the toggle button invisible
                toggleButton = (Switch) row_layout.findViewById(R.id.routine_toggle);
                toggleButton.setVisibility(View.INVISIBLE);
                playButton = null;
            }

            // The progress bar stays visible until either callback hides it.
            progressBar.setVisibility(ProgressBar.VISIBLE);

            // One count metric is published per entry of the type array, so a routine with two
            // types records two metrics and an empty array records none.
            String[] typeOfRoutine = mRoutine.getType();
            for (int i = 0 ; i < typeOfRoutine.length; i++) {
                MetricsUtils.publishCountMetric(mContext,
                        "com.amazon.gloria.smarthome",
                        "MultiModalSmartHome",
                        "RoutinesType",
                        typeOfRoutine[i]);
            }
            // Trigger the execution
            final Routine routine = mRoutine;
            final Object execution = new Object();
            mPendingExecution = execution;
            mRoutineView.getPresenter().executeRoutine(routine,
                    new RoutinesContract.View.Callback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse response) {
                    logger.logi("onClick", "Routine Execution successful." + " RoutineId" + routine.getAutomationId());
                    if (mPendingExecution == execution) {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                        // Remove the progress bar and show the play button
                        resetExecutionComplete(playButton, toggleButton);
                    }
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    logger.logi("onClick", "Routine Execution failure. RoutineId : " +
                            routine.getAutomationId());
                    // Failure restores the same UI as success; only the log line differs.
                    if (mPendingExecution == execution) {
                        progressBar.setVisibility(ProgressBar.INVISIBLE);
                        resetExecutionComplete(playButton, toggleButton);
                    }
                }
            });
        }

        /**
         * Helper method to display play button or toggle button based on screen size
         */
        private void resetExecutionComplete(ImageView playButton, Switch toggleButton) {
            // Reads small_screen again to pick the control that onClick captured as non-null, so
            // the same branch is taken as before.
            if (!mContext.getResources().getBoolean(R.bool.small_screen)) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                toggleButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Context is used for resources, metrics and toasts; the routine view supplies the presenter.
     */
    public UserRoutineViewHolder(View _itemView, Context context,
            RoutinesContract.View _routineView) {
        super(_itemView);
        mContext = context;
        mRoutineView = _routineView;
    }

    @Override
    public void bindDeviceViewHolder(Object scope, List<Object> scopeList) {
        logger.methodEntry("bindDeviceViewHolder");
        // Scopes that are not a Routine are logged and ignored, which leaves the row's text and
        // listeners as they were.
        if (!(scope instanceof Routine)) {
            logger.logw("bindDeviceViewHolder", "Incorrect viewHolder called");
            logger.methodExit("bindDeviceViewHolder");
            return;
        }
        // Replaces any routine from an earlier bind of this recycled holder.
        mRoutine = (Routine)scope;
        TextView tvDetail = (TextView) itemView.findViewById(R.id.f_primary_text);
        tvDetail.setText(mRoutine.getDescription());
        TextView secondaryTextView = (TextView) itemView.findViewById(R.id.f_secondary_text);
        // For User Routines, secondaryText should be turned off
        secondaryTextView.setVisibility(View.GONE);

        Switch toggleStatus = (Switch) itemView.findViewById(R.id.routine_toggle);
        // Detach the listener of a recycled row so setting the initial state triggers no update
        toggleStatus.setOnCheckedChangeListener(null);
        // Set the default check for the toggle based on status of the routine object
        if (mRoutine.getStatus().equals(RoutineStatus.ENABLED.name())) {
            toggleStatus.setChecked(true);
        } else {
            // Any status other than ENABLED's name leaves the switch off.
            toggleStatus.setChecked(false);
        }

        // Add the listener on toggle click for handling the change
        toggleStatus.setOnCheckedChangeListener(new CheckChangeListener(itemView));
        // For devices with large screen, the trigger is on the play button
        if (!mContext.getResources().getBoolean(R.bool.small_screen)) {
            ImageView executionButton = (ImageView) itemView.findViewById(R.id.f_icon);
            // setOnClickListener replaces the listener from an earlier bind, so rebinding a
            // recycled row does not stack handlers.
            executionButton.setOnClickListener(new ClickListener(itemView));
        } else {
            // For devices with small screen, the trigger is on the row
            itemView.setOnClickListener(new ClickListener(itemView));
        }
        logger.methodExit("bindDeviceViewHolder");
    }
}
