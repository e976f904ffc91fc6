/*
 * Shows the routines dashboard screen and keeps the host activity's idle timeout in step with the
 * user. Once a presenter is supplied through setPresenter, onCreateView inflates the layout, wires
 * up the list and its curved scroll indicator, and passes the presenter's routines to
 * showRoutinesList. showRoutinesList binds the adapter, sets up the header and animates the views
 * in. The header's nav icon leads to this fragment's onClick, which records a metric and closes
 * the host activity. On larger screens a further button opens the featured-routine fragment.
 * Resuming, pausing and touching the list start or stop the host activity's timeout.
 */
package com.amazon.multimodal.smarthome.presenters.routines;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.MultiModalRoutinesActivity;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.RoutineDashDisplayRecyclerViewListAdapter;
import com.amazon.multimodal.smarthome.presenters.RoutinesDisplayRecyclerViewListAdapter;
import com.amazon.multimodal.smarthome.presenters.contracts.RoutinesContract;
import com.amazon.multimodal.smarthome.presenters.metrics.MetricsConstant;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;

import java.util.List;

public class RoutinesFragment extends Fragment implements View.OnClickListener, RoutinesContract.View {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            RoutinesFragment.class.getSimpleName());

    /**
     * Set only when onCreateView finds a presenter; both show methods assume it is already
     * assigned.
     */
    private RecyclerView mRecyclerView;

    /**
     * Captured in onCreateView, so getContext returns null before the view has been created.
     */
    private Context mContext;

    private View mRoot;

    /**
     * Assigned in onResume and used later by ClickListener to open the featured fragment.
     */
    private Activity mActivity;

    /**
     * Must be set through setPresenter before onCreateView runs; otherwise no layout is inflated
     * and the view is null.
     */
    RoutinesContract.Presenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.methodEntry("onCreateView");
        mContext = getActivity();
        RoutinesPresenter mPresenter = (RoutinesPresenter) this.mPresenter;
        // Without a presenter, mRoot stays null and the fragment returns no view.
        if (this.mPresenter != null) {
            logger.logi("onCreateView", "FeatureRoutine, inflating routine_dash layout");
            mRoot = inflater.inflate(R.layout.routine_dash, container, false);
            mRecyclerView = mRoot.findViewById(R.id.recycler_list_view);
            // reset the activity timer when user touches the screen
            mRecyclerView.setOnTouchListener(new TouchListener());
            // Attaches the curved scroll indicator found under R.id.circle_scroll_indicator in the
            // inflated root.
            FluidLibUtils.curvedScrollBarRecyclerView(mContext, mRoot, mRecyclerView, R.id.circle_scroll_indicator);
            showRoutinesList(this.mPresenter.getRoutinesList());
        } else {
            logger.logw("onCreateView", "Presenter is null");
        }

        return mRoot;
    }

    @Override
    public void onResume() {
        logger.methodEntry("onResume");
        super.onResume();
        // Kept in a field so that clicks handled after resume can reach the activity without
        // calling getActivity again.
        mActivity = getActivity();
        // Other host activities have no timeout, so the call is skipped for them.
        if (mActivity instanceof MultiModalRoutinesActivity) {
            ((MultiModalRoutinesActivity) mActivity).startTimeout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        // Pairs with onResume, so the timeout runs only while this fragment is in the foreground.
        if (activity instanceof MultiModalRoutinesActivity) {
            ((MultiModalRoutinesActivity) activity).stopTimeout();
        }
    }

    /**
     * Does the same job as showRoutinesList with a simpler adapter. It uses the stock vertical
     * divider and adds no featured button.
     */
    private void showUserRoutinesList(List<Object> routines) {
        logger.methodEntry("showUserRoutinesList", "Routines Identified:" + routines.size());
        View header = mRoot.findViewById(R.id.header);
        ImageButton navButton = header.findViewById(R.id.f_nav_icon);
        navButton.setOnClickListener(this);
        TextView title = header.findViewById(R.id.f_title_text);
        title.setText(R.string.routines_title);
        // With an empty list, no adapter is set, but the header is still animated in below.
        if (routines.size() > 0) {
            logger.logi("showUserRoutinesList", "showRoutinesList. entities > 0");
            RoutinesDisplayRecyclerViewListAdapter adapter = new RoutinesDisplayRecyclerViewListAdapter(this,
                        routines, mContext);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.invalidate();
            mRecyclerView.setVisibility(View.VISIBLE);
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            //Adding divider
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
        SoftStagger softStagger = new SoftStagger.Builder(mContext.getApplicationContext())
               .addView(SoftStagger.ViewType.TITLE, header)
               .addView(SoftStagger.ViewType.STAGGER_ITEM, mRecyclerView)
               .build();
        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();
    }

    /**
     * Requires mRoot and mRecyclerView from onCreateView. On non-small screens, mPresenter must be
     * a RoutinesPresenter, because it is cast without a check.
     */
    private void showRoutinesList(List<Object> routines) {
        logger.methodEntry("showRoutinesList", "Routines Identified:" + routines.size());
        RoutinesRecyclerViewItemDecorator dividerItemDecoration = null;
        Button moreFeaturedButton = null;
        // The featured button is looked up only on non-small screens. On small screens
        // moreFeaturedButton stays null, and the matching check at the stagger step keeps it out
        // of the animation.
        if (!mContext.getResources().getBoolean(R.bool.small_screen)) {
            moreFeaturedButton = (Button) mRoot.findViewById(R.id.more_feature_button);

            // Even when the button is found, it is shown and given a listener only if the
            // presenter enables it.
            if(((RoutinesPresenter)mPresenter).isMoreFeaturedButtonEnabled()) {
                moreFeaturedButton.setVisibility(View.VISIBLE);
                logger.loge("showRoutinesList", "featured Routine list size : "
                 + ((RoutinesPresenter)mPresenter).getFeaturedRoutine().size());
                moreFeaturedButton.setOnClickListener(new ClickListener(mRoot));
            }
        }

        View header = mRoot.findViewById(R.id.header);
        ImageButton navButton = header.findViewById(R.id.f_nav_icon);
        navButton.setOnClickListener(this);
        TextView title = header.findViewById(R.id.f_title_text);
        title.setText(R.string.routines_title);
        if (routines.size() > 0) {
            logger.logi("showRoutinesList", "showRoutinesList. entities > 0");
            // Unlike the user list adapter, this adapter also receives the presenter.
            RoutineDashDisplayRecyclerViewListAdapter adapter = new RoutineDashDisplayRecyclerViewListAdapter(this,
                        mPresenter, routines, mContext);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mRecyclerView.invalidate();
            mRecyclerView.setVisibility(View.VISIBLE);

            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            //Adding divider
            dividerItemDecoration = new RoutinesRecyclerViewItemDecorator(mContext, false);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
        // The button is added first so that it joins the stagger group along with the list. The
        // title header and the list are then added, and all of them enter from the bottom.
        SoftStagger.Builder builder = new SoftStagger.Builder(mContext.getApplicationContext());
        if (!mContext.getResources().getBoolean(R.bool.small_screen)) {
            builder.addView(SoftStagger.ViewType.STAGGER_ITEM, moreFeaturedButton);
        }
        SoftStagger softStagger = builder.addView(SoftStagger.ViewType.TITLE, header)
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRecyclerView)
                .build();
        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();
    }

    /**
     * Opens the featured routines when the featured button is tapped. The stored view is never
     * read in onClick.
     */
    private class ClickListener implements View.OnClickListener {

        private View mView;

        public ClickListener(View view) {
            mView = view;
        }

        @Override
        public void onClick(View view) {
           // The instanceof check guards the cast. Any other presenter type makes the click a
           // no-op.
           if ( mPresenter instanceof RoutinesPresenter) {
              logger.logi("onClick", "Starting new fragment for featured Routine.");
              RoutinesPresenter presenter = (RoutinesPresenter) mPresenter;
              MetricsUtils.publishCountMetric(mContext, "com.amazon.gloria.smarthome",
                "MultiModalSmartHome", MetricsConstant.METRIC_CLICK_TARGET_ACTION,
                "RoutinesMoreFeaturedButtonPressed");
              // Relies on mActivity having been set in onResume. It passes both the presenter and
              // its featured routine list to the new fragment.
              FragmentUtils.showFeaturedRoutineFragment(mActivity, mPresenter,
                presenter.getFeaturedRoutine());
           }
        }
    }

    @Override
    public void setPresenter(RoutinesContract.Presenter presenter) {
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

    /**
     * Fires only from the header nav icon registered in the show methods. It records a back-button
     * metric and then finishes the hosting activity.
     */
    @Override
    public void onClick(View view) {
        MetricsUtils.publishCountMetric(mContext, "com.amazon.gloria.smarthome",
            "MultiModalSmartHome", MetricsConstant.METRIC_CLICK_TARGET_ACTION,
            "RoutineBackButtonPressed");
        getActivity().finish();
    }

    /**
     * Any touch on the list restarts the activity's inactivity timeout.
     */
    private class TouchListener implements View.OnTouchListener {
        // Any touch on the list restarts the activity's inactivity timeout.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Activity activity = getActivity();
            if (activity instanceof MultiModalRoutinesActivity) {
                ((MultiModalRoutinesActivity) activity).startTimeout();
            }
            // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls and
            // handles taps normally.
            return false;

        }
    }
}
