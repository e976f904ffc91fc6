/*
 * Shows the featured routines in a RecyclerView with a curved scroll indicator and a staggered
 * entry animation, reading the list from the presenter when the view is created. setPresenter must
 * be called before onCreateView, or the list is never shown. The back action refetches the
 * routines through the presenter and shows a loading screen while the request runs. On success it
 * pops back and asks the hosting activity to show the routines fragment; on failure it shows an
 * error fragment. Resuming the fragment or touching the list starts the host activity's timeout,
 * and pausing the fragment stops it.
 */
package com.amazon.multimodal.smarthome.presenters.routines.featured;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.FeatureRoutineDisplayRecyclerViewListAdapter;
import com.amazon.multimodal.smarthome.presenters.MultiModalRoutinesActivity;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.metrics.MetricsConstant;
import com.amazon.multimodal.smarthome.presenters.routines.RoutinesPresenter;
import com.amazon.multimodal.smarthome.presenters.routines.RoutinesRecyclerViewItemDecorator;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Fragment that shows a list of Routines.
 */
public class FeatureRoutineFragment extends Fragment
        implements View.OnClickListener, RoutinesContract.View {

    private static final SHLogger logger = new SHLogger(
            "MULTIMODALSMARTHOMEPRESENTERS: ",
            FeatureRoutineFragment.class.getSimpleName());

    // The root view of the fragment
    private View mRoot;

    // Context of the hosting activity
    private Context mContext;

    private RecyclerView mRecyclerView;
    private View mBackButton;

    /**
     * Assigned through setPresenter; onCreateView casts it to RoutinesPresenter, so any other
     * implementation fails there.
     */
    RoutinesContract.Presenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        logger.methodEntry("onCreateView");
        mContext = getActivity();
        logger.logi("onCreateView", "FeatureRoutine enabled");

        mRoot = inflater.inflate(R.layout.feature_routine_layout, parent, false /* attachToRoot */);
        mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.recycler_list_view);
        // Every touch on the list restarts the activity timeout.
        mRecyclerView.setOnTouchListener(new TouchListener());

        FluidLibUtils.curvedScrollBarRecyclerView(
                mContext, mRoot, mRecyclerView, R.id.circle_scroll_indicator);

        mBackButton = mRoot.findViewById(R.id.f_nav_icon);
        mBackButton.setOnClickListener(this);

        // Show the featured routine list once a presenter is available
        if (mPresenter != null) {
            showFeatureRoutinesList(((RoutinesPresenter) mPresenter).getFeaturedRoutine());
        } else {
            logger.logw("onCreateView", "Presenter is null");
        }
        return mRoot;
    }

    /**
     * Helper method to get the list of featured routines and display it
     * @param routines - List of Routine objects
     */
    private void showFeatureRoutinesList(List<BaseSmartHomeEntity> routines) {
        logger.methodEntry("showUserRoutinesList", "Routines Identified:" + routines.size());
        final View header = mRoot.findViewById(R.id.header);
        // Looks up the same f_nav_icon id as mBackButton, and both click paths lead to onClick.
        ImageButton mNavButton = (ImageButton) header.findViewById(R.id.f_nav_icon);
        mNavButton.setOnClickListener(this);

        TextView mTextView = (TextView) header.findViewById(R.id.f_title_text);
        mTextView.setText(R.string.routines_title);

        // With an empty list no adapter is set, yet the stagger animation below still runs.
        if (routines.size() > 0) {
            logger.logi("showUserRoutinesList", "showRoutinesList. entities > 0");
            List<Object> presenterList = new ArrayList<>();
            presenterList.addAll(routines);
            // Remove the first entity and append the footer
            presenterList.remove(0);
            // The footer is added as a plain String, the only scope that FooterViewHolder binds;
            // four routines give three routine rows plus the footer.
            presenterList.add(mContext.getResources().getString(R.string.edit_or_add_routines));
            RecyclerView.Adapter adapter = new FeatureRoutineDisplayRecyclerViewListAdapter(
                    this, presenterList, mContext);

            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.invalidate();
            mRecyclerView.setVisibility(View.VISIBLE);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator())
                    .setSupportsChangeAnimations(false);

            // Add item decoration to the RecyclerView
            RecyclerView.ItemDecoration dividerItemDecoration = new RoutinesRecyclerViewItemDecorator(mContext, true);
            // Added once per view creation, together with the new adapter.
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }

        // Add SoftStagger animations
        final SoftStagger softStagger = new SoftStagger.Builder(
                mContext.getApplicationContext())
                .addView(SoftStagger.ViewType.TITLE, header)
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRecyclerView)
                .build();
        // The header animates as the title and the list as staggered items, both entering from the
        // bottom.
        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The timeout runs only while the fragment is resumed, and only when the host is a
        // MultiModalRoutinesActivity.
        if (activity instanceof MultiModalRoutinesActivity) {
            ((MultiModalRoutinesActivity) activity).startTimeout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        if (activity instanceof MultiModalRoutinesActivity) {
            ((MultiModalRoutinesActivity) activity).stopTimeout();
        }
    }

    @Override
    public void setPresenter(RoutinesContract.Presenter presenter) {
        // Must be called before onCreateView, because that method reads the featured list from
        // this presenter.
        mPresenter = presenter;
    }

    @Override
    public RoutinesContract.Presenter getPresenter() {
        return mPresenter;

    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onClick(View view) {
        // A click metric is recorded before the refetch is requested.
        MetricsUtils.publishCountMetric(mContext,
                "com.amazon.gloria.smarthome",
                "MultiModalSmartHome",
                MetricsConstant.METRIC_CLICK_TARGET_ACTION,
                "RoutineBackButtonPressed");
        // Default action is to go back to Routines fragment
        final Activity activity = getActivity();
        // Fetch the list again to show the latest list
        mPresenter.fetchListOfRoutines(new Callback() {
            @Override
            public void onSuccess(BaseSmartHomeResponse response) {
                logger.logi("onClick", "fetchRoutines: OnSuccess");
                // activity was captured when the click happened; it is null if the fragment was
                // not attached then.
                if (activity == null) {
                    logger.loge("onClick", "Activity is null");
                } else {
                    // Pops this fragment, then shows the routines fragment with the same
                    // presenter.
                    FragmentUtils.goBack(activity);
                    ((MultiModalRoutinesActivity) activity).showRoutinesFragment(mPresenter);
                }
            }

            @Override
            public void onFailure(BaseSmartHomeResponse response) {
                // Error happened while fetching routines. Show error state
                logger.logi("onClick", "onFailure");
                ((MultiModalRoutinesActivity)activity).showRoutinesNotFoundErrorFragment();
            }
        });
        // Once the request is fired, show a loading screen so that user is notified if any action
        // is in progress
        FragmentUtils.showLoadingScreen(activity, false, R.id.main_content);
    }

    private class TouchListener implements View.OnTouchListener  {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final Activity activity = getActivity();
            if (activity instanceof MultiModalRoutinesActivity) {
                ((MultiModalRoutinesActivity) activity).startTimeout();
            }
            // Returning false lets the RecyclerView still handle the touch for scrolling.
            return false;
        }
    }


}
