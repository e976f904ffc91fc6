/*
 * Shows the recently discovered devices and scenes supplied by a DiscoveryContract.Presenter,
 * under a header whose text summarizes how many of each were found. The presenter must be injected
 * through setPresenter before the view is created, because onCreateView reads from it at once.
 * Tapping a row opens an EditDeviceFragment with its own presenter. When that editor reports back,
 * whether it succeeded or failed, the list is fetched again and rebound. Resume, pause and touches
 * on the list or header start or stop the host's timeout when the host is a
 * SmartHomeDiscoveryActivity.
 */
package com.amazon.multimodal.smarthome.presenters.discovery;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.DiscoveredDevicesAdapter;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.SmartHomeDiscoveryActivity;
import com.amazon.multimodal.smarthome.presenters.contracts.DiscoveryContract;
import com.amazon.multimodal.smarthome.presenters.contracts.EditDeviceContract;
import com.amazon.multimodal.smarthome.presenters.discovery.edit.EditDeviceFragment;
import com.amazon.multimodal.smarthome.presenters.discovery.edit.EditDevicePresenter;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;

import java.util.List;

/**
 * Implementation of the Discovery Fragment.
 */
public class DiscoveryFragment extends Fragment implements DiscoveryContract.View {
    /**
     * Filled by classifyEntities; both start at zero and are only ever incremented.
     */
    private int mSceneCount;
    private int mDeviceCount;

    private static SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", DiscoveryFragment.class.getName());

    /**
     * Set through setPresenter and used without null checks in onCreateView, classifyEntities and
     * fetchAndUpdateList, so it must be set first.
     */
    DiscoveryContract.Presenter mPresenter;
    private ListView mListView;
    private DiscoveredDevicesAdapter mAdapter;
    /**
     * Captured from getActivity in onCreateView and returned by getContext, so it is null until
     * the first view is created.
     */
    private Context mContext;
    private TextView mEditAffordance;
    private View mRootView;

    // Interface implementation
    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The view is built only once. Later calls, such as returning from the back stack, reuse
        // it after detaching it from its old parent, because a view can have only one parent.
        if (mRootView != null) {
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            return mRootView;
        }

        mContext = getActivity();

        mRootView = inflater.inflate(R.layout.discovery_frag, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.discovered_list);
        mListView.setOnTouchListener(new TouchListener());
        TextView title = (TextView) mRootView.findViewById(R.id.f_title_text);
        title.setText(R.string.devices_discovered);
        // The nav icon stays visible only on small screens.
        if (!getResources().getBoolean(R.bool.small_screen)) {
            mRootView.findViewById(R.id.f_nav_icon).setVisibility(View.GONE);
        }

        mAdapter = new DiscoveredDevicesAdapter(mContext, mPresenter.getRecentlyDiscoveredDevices());

        // Inflated against the list for layout parameters but not attached; addHeaderView below
        // attaches it.
        View header = inflater.inflate(R.layout.discovery_frag_list_view_header, mListView, false);
        // Touches on the header also restart the timeout, just like touches on the list.
        header.setOnTouchListener(new TouchListener());

        mEditAffordance = (TextView) header.findViewById(R.id.edit_affordance);
        // Runs once per built view, because the cached-view path above returns early.
        setEditAffordance();

        // Added as non-selectable before setAdapter. The header takes list position 0, which is
        // why row clicks subtract one to reach the presenter's list.
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(mAdapter);
        FluidLibUtils.curvedScrollBar(mContext, mRootView, mListView, R.id.circle_scroll_indicator);

        mListView.setOnItemClickListener(new ShowEditFragment());

        // The header enters as the title and the whole list as one staggered item.
        SoftStagger softStagger =
                new SoftStagger.Builder(mContext.getApplicationContext())
                        .addView(SoftStagger.ViewType.TITLE, mRootView.findViewById(R.id.header))
                        .addView(SoftStagger.ViewType.STAGGER_ITEM, mListView)
                        .build();

        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();

        return mRootView;
    }

    @Override
    public void onResume() {
        // Each time the fragment becomes visible, the host's timeout is started; the instanceof
        // check also skips a null activity.
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof SmartHomeDiscoveryActivity) {
            ((SmartHomeDiscoveryActivity) activity).startTimeout();
        }
    }

    @Override
    public void onPause() {
        // Pairs with onResume, so the host timeout runs only while this fragment is resumed.
        super.onPause();
        Activity activity = getActivity();
        if (activity instanceof SmartHomeDiscoveryActivity) {
            ((SmartHomeDiscoveryActivity) activity).stopTimeout();
        }
    }

    /**
     * Touch listener that restarts the timeout of the activity.
     */
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Activity activity = getActivity();
            if (activity instanceof SmartHomeDiscoveryActivity) {
                ((SmartHomeDiscoveryActivity) activity).startTimeout();
            }
            // Returning false leaves the touch unconsumed, so scrolling and item clicks still
            // work; the touch only restarts the timeout.
            return false;
        }
    }

    /**
     * Helper method to set the Edit affordance based on the number of devices and scenes discovered.
     */
    private void setEditAffordance() {
        logger.methodEntry("setEditAffordance");
        classifyEntities();
        // Picks the text from the counts. For example, 3 devices and 0 scenes uses
        // only_device_found with the plural for 3. When both counts are zero no branch matches,
        // and the text keeps its layout value.
        if (mDeviceCount > 0 && mSceneCount == 0) {
            mEditAffordance.setText(getString(R.string.only_device_found,
                    getResources().getQuantityString(R.plurals.only_device, mDeviceCount, mDeviceCount)));
        } else if (mDeviceCount == 0 && mSceneCount > 0) {
            mEditAffordance.setText(getString(R.string.only_scene_found,
                    getResources().getQuantityString(R.plurals.only_scene, mSceneCount, mSceneCount)));
        } else if (mDeviceCount > 0 && mSceneCount > 0) {
            mEditAffordance.setText(getString(R.string.device_scene_found,
                    getResources().getQuantityString(R.plurals.device_found, mDeviceCount, mDeviceCount),
                    getResources().getQuantityString(R.plurals.scene_found, mSceneCount, mSceneCount)));
        }
    }

    /**
     * Helper method to determine the number of devices and number of scene discovered.
     */
    private void classifyEntities() {
        // Only SmartHomeDevice elements are counted, and isScene splits them. For example, a list
        // holding two scenes and one device gives mSceneCount 2 and mDeviceCount 1.
        List<SmartHomeDevice> entities = mPresenter.getRecentlyDiscoveredDevices();
        logger.logi("classifyEntities", "RecentlyDiscoveredDevices: " + entities.size());
        for (int i = 0; i < entities.size(); i++) {
            Object smartHomeCapability = entities.get(i);
            // A null element fails instanceof and is skipped without being counted.
            if (smartHomeCapability instanceof SmartHomeDevice) {
                if (((SmartHomeDevice) smartHomeCapability).isScene()) {
                    mSceneCount++;
                } else {
                    mDeviceCount++;
                }
            }
        }
        logger.logi("classifyEntities", String.format("Number of device and scene are : %d %d", mDeviceCount, mSceneCount));
    }

    @Override
    public void setPresenter(final DiscoveryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Fetches the discovered devices again and refreshes the list.
     */
    private void fetchAndUpdateList() {
        // Both outcomes rebuild the adapter from whatever the presenter now returns. Only the list
        // is rebound; the header text keeps the counts set in onCreateView.
        mPresenter.listDiscoveredDevices(new Callback() {
            @Override
            public void onSuccess() {
                logger.logd("fetchAndUpdateList", "Getting newly discovered devices again.");
                mAdapter = new DiscoveredDevicesAdapter(mContext, mPresenter.getRecentlyDiscoveredDevices());
                mListView.setAdapter(mAdapter);
                mListView.invalidate();
            }

            @Override
            public void onFailure(BaseSmartHomeResponse response) {
                mAdapter = new DiscoveredDevicesAdapter(mContext, mPresenter.getRecentlyDiscoveredDevices());
                mListView.setAdapter(mAdapter);
                mListView.invalidate();
            }
        });
    }

    /**
     * Item listener that opens the editor for the tapped row.
     */
    class ShowEditFragment implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A count metric is published on every row tap, before the editor opens.
            MetricsUtils.publishCountMetric(mContext,
                    "com.amazon.gloria.smarthome",
                    "MultiModalSmartHome",
                    "PostDiscoveryAction",
                    "PostDiscoveryConfig");

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Created by class name with no arguments; the editor gets its presenter and callback
            // through setters instead of a Bundle.
            Fragment editDeviceFragment = Fragment.instantiate(getActivity(), EditDeviceFragment.class.getName());
            EditDeviceContract.View editDeviceView = (EditDeviceContract.View) editDeviceFragment;
            // position - 1 skips the header, so tapping the first row (position 1) selects index
            // 0. The editor also receives the shared controller and the presenter's full device
            // list, not only the recent devices.
            EditDeviceContract.Presenter editDevicePresenter = new EditDevicePresenter(
                    getSelectedItem(position - 1),
                    getActivity(),
                    DeviceSmartHomeController.getInstance(getContext()),
                    mPresenter.getAllDevices());

            editDeviceView.setPresenter(editDevicePresenter);
            // Success and failure both refetch the list, so it reflects any change the editor
            // made.
            editDeviceView.setParentViewCallback(new Callback() {
                @Override
                public void onSuccess() {
                    fetchAndUpdateList();
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    fetchAndUpdateList();
                }
            });
            // Replaces the content area and records the change on the back stack, so Back returns
            // to this fragment and its cached root view is reused.
            fragmentTransaction.replace(R.id.main_content, editDeviceFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        private SmartHomeDevice getSelectedItem(int position) {
            SmartHomeDevice selectedDevice = null;
            // Returns null when the presenter or its list is missing or the index is past the end.
            // For example, with 3 items, index 2 passes (3 >= 3) and index 3 does not.
            if (mPresenter != null && mPresenter.getRecentlyDiscoveredDevices() != null
                    && mPresenter.getRecentlyDiscoveredDevices().size() >= (position + 1)) {
                selectedDevice = (SmartHomeDevice) mPresenter.getRecentlyDiscoveredDevices().get(position);
            }
            return selectedDevice;
        }
    }
}
