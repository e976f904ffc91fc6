/*
 * Binds the list's footer row: fixed text about editing or adding routines and, on small screens,
 * a button that opens the featured-routines screen. The button is shown only when the presenter
 * reports it enabled. A tap publishes a click metric and hands the presenter's featured routines
 * to FragmentUtils. The holder casts the given presenter and view to RoutinesPresenter and
 * RoutinesFragment, so it works only with those concrete classes.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.metrics.MetricsConstant;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;

import java.util.List;

public class FooterViewHolder extends RoutinePanelViewHolder {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", FooterViewHolder.class.getSimpleName());
    private RoutinesPresenter mRoutinesPresenter;
    private Context mContext;
    private RoutinesContract.View mRoutinesView;

    /**
     * The cast runs at construction, so any other Presenter implementation throws
     * ClassCastException here rather than at tap time.
     */
    public FooterViewHolder(View itemView, Context context, RoutinesContract.View routinesView, RoutinesContract.Presenter routinePresenter) {
        super(itemView);
        mRoutinesPresenter = (RoutinesPresenter) routinePresenter;
        mRoutinesView = routinesView;
        mContext = context;
    }

    @Override
    public void bindDeviceViewHolder(Object entity, List<Object> args) {
        logger.methodEntry("bindDeviceViewHolder");

        // Footer rows carry a String entity; anything else, null included, returns before the
        // views are touched.
        if(!(entity instanceof String)){
            logger.methodExit("bindDeviceViewHolder", "Entity not a instance of String. Incorrect ViewHolder");
            return;
        }

        // On larger screens the button is never set up here and keeps the visibility the layout
        // gives it.
        if (mContext.getResources().getBoolean(R.bool.small_screen)) {
            Button moreFeaturedButton = (Button) itemView.findViewById(R.id.more_feature_button);

            if(mRoutinesPresenter.isMoreFeaturedButtonEnabled()) {
                moreFeaturedButton.setVisibility(View.VISIBLE);
                logger.loge("bindDeviceViewHolder", "featured Routine list size : ");
                // The listener is attached only when the button is made visible, so a disabled
                // button has no click handling from this bind.
                moreFeaturedButton.setOnClickListener(new ClickListener(itemView));
            }
        }

        TextView footerText = (TextView) itemView.findViewById(R.id.routine_footer_text);
        footerText.setText(mContext.getResources().getString(R.string.edit_or_add_routines));

        logger.methodExit("bindDeviceViewHolder");
    }

    private class ClickListener implements View.OnClickListener {
        private View mView;

        public ClickListener(View view) {
            mView = view;
        }

        @Override
        public void onClick(View view) {
            if (mRoutinesPresenter instanceof RoutinesPresenter) {
                logger.logi("onClick","Starting new fragment for featured Routine.");
                RoutinesPresenter routinesPresenter = mRoutinesPresenter;

                MetricsUtils.publishCountMetric(mContext,
                        "com.amazon.gloria.smarthome",
                        "MultiModalSmartHome",
                        MetricsConstant.METRIC_CLICK_TARGET_ACTION,
                        "RoutinesMoreFeaturedButtonPressed");

                // The view must be a RoutinesFragment attached to an activity, because that
                // activity hosts the featured-routine fragment being shown.
                FragmentUtils.showFeaturedRoutineFragment(((RoutinesFragment)mRoutinesView).getActivity(), routinesPresenter, routinesPresenter.getFeaturedRoutine());
            }
        }
    }
}
