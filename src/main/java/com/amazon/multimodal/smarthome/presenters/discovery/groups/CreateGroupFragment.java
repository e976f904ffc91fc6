/*
 * Lets the user name and save a new group. onCreateView builds the layout and wires the list
 * header, optional footer and touch listeners; every onResume then sets a timeout policy and calls
 * showCommonNamesList, which fills the list with suggested names no group uses yet and animates
 * the screen in. Tapping a suggestion copies it into the text field. The save button checks the
 * typed name against the presenter's groups and devices, then asks the presenter to create the
 * group and leaves the screen on success. setPresenter must be called before the fragment resumes,
 * because the list and the name check both read from the presenter.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.alexa.timeoutclient.TimeoutManagerClient;
import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.CommonGroupNamesListAdapter;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDiscoveryActivity;
import com.amazon.multimodal.smarthome.presenters.contracts.CreateGroupContract;
import com.amazon.multimodal.smarthome.presenters.metrics.MetricsConstant;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.NetworkUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents a fragment for a user to create a new group.
 *
 * It shows a filtered common group names list using {@link CommonGroupNamesListAdapter} where
 * user inputs a unique new group name using {@link EditText}. Upon valid input, a new group is
 * created and notified by {@link BaseSmartHomeResponse}. {@link CreateGroupFragment} is also
 * responsible for navigation. It uses a touch listener to render timeout behavior.
 */
public class CreateGroupFragment extends Fragment implements View.OnClickListener, CreateGroupContract.View {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", CreateGroupFragment.class.getSimpleName());

    private Activity mActivity;

    private CreateGroupContract.Presenter mPresenter;

    private EditText mEditText;

    private Context mContext;

    private View mBackButton;

    private View mSaveButton;

    private ListView mListView;

    private View mView;

    private View mListHeaderView;

    /**
     * Rebuilt on every showCommonNamesList call, so each resume reloads the suggestions from the
     * presenter's current groups.
     */
    private CommonGroupNamesListAdapter mAdapter;

    /**
     * A new client is made in each onResume and cleared in onPause, so a timeout policy is active
     * only while the fragment is in the foreground.
     */
    private TimeoutManagerClient mTimeoutManager;

    @Override
    public void onResume() {
        logger.methodEntry("onResume");
        mTimeoutManager = new TimeoutManagerClient(getActivity());
        mTimeoutManager.setTimeout(new TimeoutPolicy(60, false));
        super.onResume();
        // mActivity must be set before showCommonNamesList, which inflates with it and uses it in
        // the click handlers, toasts and navigation.
        mActivity = getActivity();
        showCommonNamesList();
    }

    @Override
    public void onPause() {
        logger.methodEntry("onPause");
        mTimeoutManager.clearTimeout();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes anything left in the container; the new layout is inflated with attach false and
        // returned for the framework to add.
        if (null != container) {
            // empty the container
            container.removeAllViews();
        }
        mContext = getActivity();
        mView = inflater.inflate(R.layout.create_group_frag, container, false);

        mBackButton = mView.findViewById(R.id.f_nav_icon);
        TextView title = (TextView)mView.findViewById(R.id.f_title_text);
        title.setText(getString(R.string.new_group_header));

        mEditText = (EditText) mView.findViewById(R.id.edit_group_name);

        mListView = (ListView) mView.findViewById(R.id.common_names);
        // The header is added as non-selectable, so it ignores item clicks, but it still shifts
        // item positions by one. The item click handler therefore reads the label from the tapped
        // view and never uses the position.
        mListHeaderView = inflater.inflate(R.layout.common_group_names_list_view_header, mListView, false);
        mListHeaderView.setOnTouchListener(new TouchListener());
        mListView.addHeaderView(mListHeaderView, null, false);
        mListView.setOnTouchListener(new TouchListener());

        // Small screens keep the save button fixed in the layout; larger screens add it as a
        // non-selectable list footer that scrolls after the last suggestion.
        if (getResources().getBoolean(R.bool.small_screen)) {
            mSaveButton = mView.findViewById(R.id.done_button);
        } else {
            View listViewFooter = inflater.inflate(R.layout.create_group_frag_list_view_footer, mListView, false);
            listViewFooter.setOnTouchListener(new TouchListener());
            mListView.addFooterView(listViewFooter, null, false);
            mSaveButton = listViewFooter.findViewById(R.id.done_button);
        }

        FluidLibUtils.curvedScrollBar(mContext, mView, mListView, R.id.circle_scroll_indicator);

        return mView;
    }

    @Override
    public void setPresenter(CreateGroupContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showCommonNamesList() {
        LayoutInflater inf = LayoutInflater.from(mActivity);
        TextView header = (TextView) mListHeaderView.findViewById(R.id.common_names_header);
        mAdapter = new CommonGroupNamesListAdapter(mListView.getContext(),
                getFilteredCommonNamesList(mPresenter.getGroups()), mEditText);

        // Hides the section header when every suggested name is already taken by an existing
        // group, so no empty title shows.
        if (mAdapter.getCount() == 0) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
        }

        mListView.setAdapter(mAdapter);

        View parent = mView.findViewById(R.id.header);
        // Animates the title, text field, list and save button in from the bottom; this runs on
        // every resume because onResume calls this method.
        SoftStagger softStagger = new SoftStagger.Builder(getActivity().getApplicationContext())
                .addView(SoftStagger.ViewType.TITLE, parent)
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mEditText)
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mListView)
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mSaveButton)
                .build();
        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();

        // Both buttons go to onClick, which tells them apart by view id.
        mSaveButton.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the tapped suggestion into the field and puts the cursor at its end;
                // tapping a row labelled Kitchen leaves the cursor at index 7.
                TextView tv = (TextView) view.findViewById(R.id.label);
                String enteredText = tv.getText().toString();
                mEditText.setText(enteredText);
                mEditText.setSelection(enteredText.length());
            }
        });

        mBackButton.setOnClickListener(this);

        mListView.invalidate();
    }

    /**
     * The resource array goes through a HashSet, which drops duplicate entries and loses their
     * order; then each existing group's name is removed. Removal uses equals, so case matters.
     * With Kitchen and Bedroom and an existing group Kitchen, only Bedroom remains, but a group
     * named kitchen leaves Kitchen in the list.
     */
    private List<String> getFilteredCommonNamesList(List<BaseSmartHomeEntity> commonNamesList) {
        List<String> filteredCommonNamesList = Lists.newArrayList(
                Sets.newHashSet(getResources().getStringArray(R.array.common_group_names)));
        for (BaseSmartHomeEntity group : commonNamesList) {
            filteredCommonNamesList.remove(group.getName());
        }
        return filteredCommonNamesList;
    }

    @Override
    public void onClick(View v) {
        logger.methodEntry("onClick");

        // The network check comes first, so when offline both back and save only show a network
        // error.
        if (! NetworkUtils.isNetworkAvailable(mActivity)) {
            logger.loge("onClick", "Network not available");
            FragmentUtils.showNetworkError(mActivity);
            return;
        }

        if (v.getId() == R.id.f_nav_icon) {
            MetricsUtils.publishCountMetric(mContext,
                    "com.amazon.gloria.smarthome", "MultiModalSmartHome", MetricsConstant.METRIC_CLICK_TARGET_ACTION,
                    "NewGroupBackButtonPressed");
            FragmentUtils.goBack(mActivity);
        } else if (v.getId() == R.id.done_button) {
            String groupName = mEditText.getText().toString();
            // An empty name is ignored with no message. A name made only of spaces passes, since
            // isEmpty tests only the length.
            if (StringUtils.isEmpty(groupName)) {
                logger.logw("onClick", "name empty");
                return;
            } else if (groupNameExists(groupName)) {
                logger.logw("onClick", "Group Name already exist");
                FluidLibUtils.createErrorNotificationToast(mActivity,
                        ErrorInfo.ErrorCode.FAILED_NAME_ALREADY_EXISTS);
                return;
            }
            // Success publishes a metric and leaves the screen. Failure publishes a metric and
            // shows the response's error code as a toast, keeping the screen so the user can try
            // another name. Updates are only logged.
            mPresenter.createGroup(groupName, new SmartHomeOperationCallback() {
                @Override
                public void onSuccess(BaseSmartHomeResponse baseSmartHomeResponse) {
                    logger.logi("onClick", "mPresenter.createGroup.onSuccess");
                    MetricsUtils.publishCountMetric(mActivity,
                            "com.amazon.gloria.smarthome",
                            "MultiModalSmartHome",
                            "PostDiscoveryAction",
                            "PostDiscoveryCreateGroupSuccess");
                    FragmentUtils.goBack(mActivity);
                }

                @Override
                public void onFailure(BaseSmartHomeResponse baseSmartHomeResponse) {
                    logger.loge("onClick", "mPresenter.createGroup.onFailure");
                    MetricsUtils.publishCountMetric(mActivity,
                            "com.amazon.gloria.smarthome",
                            "MultiModalSmartHome",
                            "PostDiscoveryAction",
                            "PostDiscoveryCreateGroupFailed");
                    FluidLibUtils.createErrorNotificationToast(mActivity,
                            baseSmartHomeResponse.getErrorInfo().getErrorCode());
                }

                @Override
                public void onUpdate(BaseSmartHomeResponse baseSmartHomeResponse) {
                    logger.logi("onClick", "mPresenter.createGroup.onUpdate");
                }
            });
        }
    }

    /**
     * Checks both groups and all devices, ignoring case, so a new group can't share a device's
     * name either. Typing living room matches a group named Living Room and returns true.
     */
    private boolean groupNameExists(String groupName) {
        for (BaseSmartHomeEntity group : mPresenter.getGroups()) {
            if (groupName.equalsIgnoreCase(group.getName()))
                return true;
        }
        for (BaseSmartHomeEntity device : mPresenter.getAllDevices()) {
            if (groupName.equalsIgnoreCase(device.getName()))
                return true;
        }
        return false;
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
