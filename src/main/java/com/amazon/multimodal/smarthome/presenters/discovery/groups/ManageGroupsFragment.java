/*
 * Shows the groups for one device and lets the user start a new group or go back. onCreateView
 * first returns a progress layout and asks the presenter to fetch the groups. When the fetch ends
 * on a screen still shown, showGroupLayout replaces the container's content with the group screen;
 * on success, showGroupList fills it with the presenter's groups and device and animates it in. The
 * back button saves all group changes through the presenter behind a loading screen, then navigates
 * back. The presenter must be set before onCreateView, which calls it at once.
 */
package com.amazon.multimodal.smarthome.presenters.discovery.groups;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.alexa.timeoutclient.TimeoutManagerClient;
import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDiscoveryActivity;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDisplayGroupsAdapter;
import com.amazon.multimodal.smarthome.presenters.contracts.ManageGroupsContract;
import com.amazon.multimodal.smarthome.presenters.metrics.MetricsConstant;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.NetworkUtils;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * This class represents a fragment for a user to manage groups by using
 * {@link SmartHomeDisplayGroupsAdapter}, which will be used by {@link ListView} to render elements.
 * Users of {@link ManageGroupsFragment} can go back, which updates all groups, or open
 * {@link CreateGroupFragment} to create a new group. It uses a touch listener to render timeout
 * behavior.
 */
public class ManageGroupsFragment extends Fragment implements View.OnClickListener,
        ManageGroupsContract.View {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
        ManageGroupsFragment.class.getSimpleName());

    private ManageGroupsContract.Presenter mPresenter;

    private Activity mActivity;
    private Context mContext;
    /**
     * Kept from onCreateView so the fetch callback can later clear it and inflate the real layout
     * into it.
     */
    private ViewGroup mContainer;

    private TimeoutManagerClient mTimeoutManager;

    private ListView mListView;
    private View mView;
    private View mCreateGroupButton;
    private View mBackButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.methodEntry("onCreateView");
        mActivity = getActivity();
        mContainer = container;
        // Progress layout shown while the groups are fetched; showGroupLayout removes it from the
        // container.
        mView = inflater.inflate(R.layout.progress_dialog_details, mContainer, false);
        // Both outcomes build the group layout, so the buttons work even after a failed fetch.
        // Only success fills the list; failure shows the response's error code as a toast.
        mPresenter.fetchGroupsList(new FetchGroupsCallback() {
            @Override
            public void onSuccess(final BaseSmartHomeResponse response) {
                logger.logi("onCreateView", "mPresenter.fetchGroupsList.onSuccess()");
                // A reply that comes after the user left the screen has no screen to fill.
                if (!isAdded()) {
                    return;
                }
                showGroupLayout();
                showGroupList(mPresenter.getAllGroups(), mPresenter.getDevice());
            }

            @Override
            public void onFailure(final BaseSmartHomeResponse response) {
                logger.loge("onCreateView", "mPresenter.fetchGroupsList.onFailure()");
                if (!isAdded()) {
                    return;
                }
                FluidLibUtils
                    .createErrorNotificationToast(mActivity, response.getErrorInfo().getErrorCode());
                showGroupLayout();
            }
        });

        logger.methodExit("onCreateView");
        return mView;
    }

    @Override
    public void onPause() {
        logger.methodEntry("onPause");
        mTimeoutManager.clearTimeout();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.methodEntry("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        logger.methodEntry("onResume");
        // A new client is made on each resume and the policy is set again, paired with
        // clearTimeout in onPause.
        mTimeoutManager = new TimeoutManagerClient(getActivity());
        mTimeoutManager.setTimeout(new TimeoutPolicy(60, false));
        super.onResume();
    }

    /**
     * Used to show the group layout, with actions to create and update a group.
     */
    private void showGroupLayout() {
        logger.methodEntry("showGroupLayout");

        // Clearing the container removes the progress view. The group layout is then inflated with
        // attach true, so inflate returns the container itself, and from here on mView is the
        // container.
        if (null != mContainer) {
            // empty the container
            mContainer.removeAllViews();
        }

        mContext = getActivity();
        mView = mActivity.getLayoutInflater().inflate(R.layout.manage_group_frag, mContainer,
            true);

        mListView = (ListView) mView.findViewById(R.id.listview);
        mListView.setOnTouchListener(new TouchListener());

        TextView title = (TextView) mView.findViewById(R.id.f_title_text);
        title.setText(getString(R.string.groups_header));

        FluidLibUtils.curvedScrollBar(mContext, mView, mListView, R.id.circle_scroll_indicator);

        // Small screens have the create button in the fixed layout. Larger screens put it in a
        // list footer added with the one-argument addFooterView, which leaves the footer
        // selectable.
        if (getResources().getBoolean(R.bool.small_screen)) {
            mCreateGroupButton = mView.findViewById(R.id.create_group_button);
        } else {
            View listViewFooter =
                mActivity.getLayoutInflater().inflate(R.layout.manage_group_footer, mListView, false);
            listViewFooter.setOnTouchListener(new TouchListener());
            mListView.addFooterView(listViewFooter);
            mCreateGroupButton = listViewFooter.findViewById(R.id.create_group_button);
        }

        mBackButton = mView.findViewById(R.id.f_nav_icon);
        mCreateGroupButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
    }

    /**
     * Used to show the current device details with a list of groups it belongs to.
     *
     * @param groupsList list of groups.
     * @param device device that belongs to the groups list
     */
    @Override
    public void showGroupList(final List<BaseSmartHomeEntity> groupsList,
        final SmartHomeDevice device) {
        // Logs the group count and the device's entity id, so groupsList and device are expected
        // to be non-null.
        logger.logi("showGroupList", "Number of groups : " + groupsList.size()
            + " deviceEntityId : " + device.getEntityId());
        // Makes a new adapter from the given list and device on each call, then animates the
        // title, list and create button in from the bottom.
        SmartHomeDisplayGroupsAdapter grpAdapter =
            new SmartHomeDisplayGroupsAdapter(mActivity, groupsList, device);

        mListView.setAdapter(grpAdapter);
        mListView.invalidate();

        SoftStagger softStagger = new SoftStagger.Builder(mActivity)
            .addView(SoftStagger.ViewType.TITLE, mView.findViewById(R.id.header))
            .addView(SoftStagger.ViewType.STAGGER_ITEM, mListView)
            .addView(SoftStagger.ViewType.STAGGER_ITEM, mCreateGroupButton)
            .build();
        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();

    }

    @Override
    public void setPresenter(ManageGroupsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(final View v) {
        logger.methodEntry("onCreateView");
        if (v.getId() == R.id.create_group_button) {
            // Wraps the current device in a one-element immutable list as the device set for the
            // new group. All groups and devices are passed along so the creation screen can filter
            // suggestions and reject taken names.
            List<SmartHomeDevice> dvcList = ImmutableList.of(mPresenter.getDevice());
            FragmentUtils
                .showGroupCreationFragment(mActivity, dvcList, mPresenter.getAllGroups(), mPresenter.getAllDevices());
        } else if (v.getId() == R.id.f_nav_icon) {
            // The metric is published before the network check, so a back press is counted even
            // when offline; offline, the screen stays and a network error shows.
            MetricsUtils.publishCountMetric(mContext,
                "com.amazon.gloria.smarthome",
                "MultiModalSmartHome",
                MetricsConstant.METRIC_CLICK_TARGET_ACTION, "GroupManagementBackButtonPressed");
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                logger.logw("onCreateView", "Network not available. Unable to update group");
                FragmentUtils.showNetworkError(mActivity);
                return;
            }
            // The loading screen is shown before updateAllGroups starts, and onFinish hides it and
            // navigates back, so leaving the screen waits for the update to finish.
            UpdateGroupCallback mUpdateGroupCallback = new UpdateGroupCallback() {
                @Override
                public void onFinish() {
                    logger.logi("onCreateView", "UpdateGroupCallback - onFinish()");
                    FragmentUtils.hideLoadingScreen();
                    FragmentUtils.goBack(mActivity);
                }
            };
            FragmentUtils.showLoadingScreen(mActivity);
            mPresenter.updateAllGroups(mUpdateGroupCallback);
        }
        logger.methodExit("onCreateView");
    }

    /**
     * onTouch listener to detect user action and start timeout from SmartHomeDiscoveryActivity.
     */
    private class TouchListener implements View.OnTouchListener {

        /**
         * Returns false so the touch is not consumed and the list still scrolls and takes clicks.
         * The timeout restarts only when the host is SmartHomeDiscoveryActivity.
         */
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            Activity activity = getActivity();
            if (activity instanceof SmartHomeDiscoveryActivity) {
                ((SmartHomeDiscoveryActivity) activity).startTimeout();
            }
            return false;
        }
    }

}
