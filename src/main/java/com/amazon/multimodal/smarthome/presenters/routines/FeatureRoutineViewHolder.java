/*
 * Binds a featured-routine row with its name, summary, an enabled/disabled switch and, for
 * routines the user already owns, an execute action. Layout follows the small_screen boolean
 * resource: larger screens run the routine from a separate play icon, while small screens use the
 * whole row and hide the switch during execution. Flipping the switch either updates an owned
 * routine's status or, when a not-yet-owned routine is turned on, creates it from the
 * recommendation, after which the row gains the execute action. All server work goes through the
 * view's presenter and reports back through callbacks. Those callbacks restore the widgets and
 * update, in place, the routine that was bound when the request was made.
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
import com.amazon.multimodal.smarthome.commons.entity.FeaturedRoutine;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.response.CreateRecommendedRoutineResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;

import java.util.List;

/**
 * View Holder for a featured routine. Shows its name, summary and status toggle
 * and lets user routines be executed.
 */
public class FeatureRoutineViewHolder extends RoutinePanelViewHolder {
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            FeatureRoutineViewHolder.class.getSimpleName());
    private Context mContext;
    private RoutinesContract.View mRoutineView;
    private ImageView mPlayButton;
    /**
     * When true the summary is always shown, whatever the screen size; otherwise small screens
     * hide it.
     */
    private boolean mIsMoreFeatured;
    /**
     * Shared by both listeners and changed in place by their callbacks (status, ownership, id), so
     * later taps and flips see the updated values.
     */
    private FeaturedRoutine mRoutine;
    private Object mPendingExecution;


    /**
     * Runs the bound routine, swapping one widget for the progress bar until the presenter reports
     * back.
     */
    private class ClickListener implements View.OnClickListener {
        private View row_layout;

        public ClickListener(View view) {
            row_layout = view;
        }

        @Override
        public void onClick(View view) {

            logger.methodEntry("onClick");
            //shows the indefinite progress bar
            final ProgressBar progressBar = (ProgressBar) (row_layout.findViewById(R.id.routines_progress_bar));
            ImageView playButton = null;
            Switch toggleStatus = null;
            final ImageView capturedPlayButton;
            final Switch capturedToggleStatus;

            // Larger screens hide the play icon and small screens hide the switch, so the same
            // routine can't be triggered or toggled while it runs; only one of playButton and
            // toggleStatus is set and the other stays null.
            if(!mContext.getResources().getBoolean(R.bool.small_screen)){
                playButton = (ImageView) row_layout.findViewById(R.id.f_icon);
                playButton.setVisibility(View.INVISIBLE);
            }
            else {
                toggleStatus = (Switch) row_layout.findViewById(R.id.routine_toggle);
                toggleStatus.setVisibility(View.INVISIBLE);
            }
            progressBar.setVisibility(View.VISIBLE);
            // Final copies let the anonymous callback capture whichever widget was hidden.
            capturedPlayButton = playButton;
            capturedToggleStatus = toggleStatus;

            final FeaturedRoutine routine = mRoutine;
            final Object execution = new Object();
            mPendingExecution = execution;
            mRoutineView.getPresenter().executeRoutine(routine, new RoutinesContract.View.Callback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse response) {
                    logger.logi("onClick", "Routine Execution successful. RoutineId : "
                            + routine.getRoutineId());

                    MetricsUtils.publishCountMetric(mContext,
                            "com.amazon.gloria.smarthome",
                            "MultiModalSmartHome",
                            "FeatureRoutinesAction",
                            "FeatureRoutineExecutionSuccess");
                    // Passes both captured widgets; resetExecutionComplete repeats the
                    // small_screen check, so it only touches the one that was actually found and
                    // hidden. A later tap on this row that started another execution restores
                    // them instead.
                    if (mPendingExecution == execution) {
                        progressBar.setVisibility(View.INVISIBLE);
                        resetExecutionComplete(capturedPlayButton, capturedToggleStatus);
                    }
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    logger.logd("onClick", "Routine Execution failure. RoutineId : "
                            + routine.getRoutineId());

                    MetricsUtils.publishCountMetric(mContext,
                            "com.amazon.gloria.smarthome",
                            "MultiModalSmartHome",
                            "FeatureRoutinesAction",
                            "FeatureRoutineExecutionFailure");
                    if (mPendingExecution == execution) {
                        progressBar.setVisibility(View.INVISIBLE);
                        resetExecutionComplete(capturedPlayButton, capturedToggleStatus);
                    }
                }
            });

        }

        /**
         * Chooses the widget by re-reading small_screen rather than by null checks, relying on the
         * resource giving the same answer as it did in onClick.
         */
        private void resetExecutionComplete(ImageView playButton, Switch toggleStatus) {

            if (!mContext.getResources().getBoolean(R.bool.small_screen)) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                toggleStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * isMoreFeatured is fixed for the life of the holder and only affects how the summary is
     * shown.
     */
    public FeatureRoutineViewHolder(View v, Context context, RoutinesContract.View routineView, boolean isMoreFeatured) {
        super(v);
        mContext = context;
        mRoutineView = routineView;
        mIsMoreFeatured = isMoreFeatured;
    }

    @Override
    public void bindDeviceViewHolder(Object entity, List<Object> args) {
        // Any other entity type, null included, returns without touching the row.
        if (!(entity instanceof FeaturedRoutine)) {
            logger.methodExit("bindDeviceViewHolder", "Not a featured routine. Incorrect ViewHolder");
            return;
        }

        mRoutine = (FeaturedRoutine)entity;

        TextView routineDesc = (TextView) itemView.findViewById(R.id.f_primary_text);
        routineDesc.setText(mRoutine.getName());
        TextView routineSummary = (TextView) itemView.findViewById(R.id.f_secondary_text);
        // Summary rule, for example: in the more-featured list it is shown on every screen; in the
        // main list it is shown on larger screens and set GONE on small ones.
        if (mIsMoreFeatured){
            routineSummary.setText(mRoutine.getSummary());
        }
        else if(!mContext.getResources().getBoolean(R.bool.small_screen)){
            routineSummary.setText(mRoutine.getSummary());
        }
        else{
            routineSummary.setVisibility(View.GONE);
        }
        Switch state = (Switch) itemView.findViewById(R.id.routine_toggle);
        // Detach the listener of a recycled row so setting the initial state triggers no update
        state.setOnCheckedChangeListener(null);

        // Compares against the enum name, so any status string other than ENABLED leaves the
        // switch off; the status must be non-null, since equals is called on it.
        if (mRoutine.getStatus().equals(RoutineStatus.ENABLED.name())) {
            logger.logi("bindDeviceViewHolder", "State enable");
            state.setChecked(true);
        } else {
            logger.logi("bindDeviceViewHolder", "Status disable");
            state.setChecked(false);
        }

        // Attached after the setChecked above, so that initial state is not handled by this new
        // listener.
        state.setOnCheckedChangeListener(new CheckChangeListener(itemView));
        // On larger screens only user routines get a visible, clickable play icon; on small
        // screens user routines make the whole row clickable instead, and featured ones have any
        // earlier execute listener removed.
        if (!mContext.getResources().getBoolean(R.bool.small_screen)) {

            mPlayButton = (ImageView) itemView.findViewById(R.id.f_icon);

            if (!(mRoutine.isUserRoutine())) {
                logger.logi("bindDeviceViewHolder", "Not a user routine");
                mPlayButton.setVisibility(View.INVISIBLE);
            } else {
                logger.logi("bindDeviceViewHolder", "User routine");
                mPlayButton.setVisibility(View.VISIBLE);
                mPlayButton.setOnClickListener(new ClickListener(itemView));
            }
        }
        else if (mRoutine.isUserRoutine()) {
            logger.logi("bindDeviceViewHolder", "User routine");
            itemView.setOnClickListener(new ClickListener(itemView));
        }
        else {
            itemView.setOnClickListener(null);
        }

        logger.methodExit("bindDeviceViewHolder");
    }

    /**
     * Turns a switch flip into a presenter request to update or create the routine, keeping the
     * switch dimmed and unclickable while the request is pending.
     */
    public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private View row_layout;

        public CheckChangeListener(View view) {

            row_layout = view;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            logger.methodEntry("onCheckedChanged");

            final Switch toggleStatus = (Switch) (row_layout.findViewById(R.id.routine_toggle));
            String tempStatus;
            String status;

            if (isChecked){

                logger.logi("onCheckedChanged", "Requested State : ENABLED." + " routine id : " +
                        mRoutine.getRoutineId());
                tempStatus = RoutineStatus.ENABLED.name();
            } else {
                logger.logi("onCheckedChanged", "Requested State : DISABLED."
                        + " routine id : " + mRoutine.getRoutineId());
                tempStatus = RoutineStatus.DISABLED.name();
            }

            // status holds the requested state as an enum name: ENABLED when checked, DISABLED
            // otherwise.
            status = tempStatus;

            // clickable false, animation 0.6f to start the animation
            toggleStatus.setClickable(false);
            // Alpha 0.6 and no clicks mark the request as pending; the callbacks below restore
            // alpha 1 and clickability.
            toggleStatus.setAlpha((float)0.6);
            // The routine this flip applies to, even if the row is rebound before a reply arrives.
            final FeaturedRoutine boundRoutine = mRoutine;

            // If isUserRoutine is true
            if (mRoutine.isUserRoutine()) {
                logger.logi("onCheckedChanged", "Routine is a User Routine."
                        + " Requested to change the status of the routine.");

                // Final copy captured by the callback, which stores it on the flipped routine only
                // after the server accepts the change.
                final String statusCopy = status;
                // call the api to update the user routine status
                mRoutineView.getPresenter().updateRoutineStatus(mRoutine, status, new RoutinesContract.View.Callback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        logger.logi("onCheckedChanged", "Routine update status : OnSuccess" +
                                mRoutine.getRoutineId());
                        toggleStatus.setClickable(true);
                        toggleStatus.setAlpha((float)1);
                        // Status is written only on success, so after a failure the routine keeps
                        // its previous status, matching the switch once it is reverted.
                        boundRoutine.setStatus(statusCopy);
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse response) {
                        logger.logi("onCheckedChanged", "Routine update status : OnFailure" +
                                mRoutine.getRoutineId());
                        // Puts the switch back where it was before the flip; the response must
                        // carry error info for the toast below.
                        handleFailureAnimation(toggleStatus, row_layout);

                        FluidLibUtils.createErrorNotificationToast(mContext, response.getErrorInfo().getErrorCode());
                    }
                });
            } else if (status.equals(RoutineStatus.DISABLED.name())) {
                logger.logi("onCheckedChanged", "User Action : Disabled on a already disabled " +
                        "featured routine");
            } else {
                logger.logi("onCheckedChanged", "Routine is a Featured Routine."
                        + " Requested to create the recommended routine.");
                // call the api to create recommended routine
                mRoutineView.getPresenter().createRecommendedRoutine(mRoutine, new RoutinesContract.View.Callback() {
                    @Override
                    public void onSuccess(BaseSmartHomeResponse response) {
                        logger.logi("onCheckedChanged", "Create recommended Routine : " +
                                "OnSuccess" + mRoutine.getRoutineId());
                        toggleStatus.setAlpha((float)1.0);
                        // Enable the button
                        toggleStatus.setClickable(true);
                        // These three updates mark the routine as owned and adopt the server's id,
                        // so later flips go through updateRoutineStatus and a tap executes it; the
                        // response must be a CreateRecommendedRoutineResponse or the cast throws.
                        boundRoutine.setStatus(RoutineStatus.ENABLED.name());
                        boundRoutine.setUserRoutine(true);
                        boundRoutine.setRoutineId(((CreateRecommendedRoutineResponse) response).getRoutineId());
                        if (mRoutine != boundRoutine) {
                            return;
                        }
                        // Gives the row the same execute action bindDeviceViewHolder sets up for
                        // user routines, choosing the play icon or the whole row by screen size.
                        if (!mContext.getResources().getBoolean(R.bool.small_screen)) {
                            logger.logi("onCheckedChanged", "Not a small screen device."
                                    + " Enabling listener for execute action");
                            mPlayButton = (ImageView) itemView.findViewById(R.id.f_icon);
                            mPlayButton.setVisibility(View.VISIBLE);
                            mPlayButton.setOnClickListener(new ClickListener(itemView));
                        } else {
                            logger.logi("onCheckedChanged", "small screen device."
                                    + " Enabling listener for execute action");
                            itemView.setOnClickListener(new ClickListener(itemView));
                        }
                    }

                    @Override
                    public void onFailure(BaseSmartHomeResponse response) {
                        logger.logi("onCheckedChanged", "Create recommended Routine : " +
                                "OnFailure" + mRoutine.getRoutineId());
                        handleFailureAnimation(toggleStatus, row_layout);
                        FluidLibUtils.createErrorNotificationToast(mContext, response.getErrorInfo().getErrorCode());
                    }
                });
            }
        }

    }

    /**
     * Detaches the listener around toggle() so flipping the switch back does not call
     * onCheckedChanged and send another request, then attaches a fresh listener for the same row.
     * Example: the user turns a routine on, the server fails, and the switch silently returns to
     * off at full alpha and clickable again.
     */
    private void handleFailureAnimation(Switch toggleStatus, View row_layout) {

        toggleStatus.setOnCheckedChangeListener(null);
        toggleStatus.toggle();
        toggleStatus.setOnCheckedChangeListener(new CheckChangeListener(row_layout));
        toggleStatus.setAlpha((float)1);
        toggleStatus.setClickable(true);
    }
}
