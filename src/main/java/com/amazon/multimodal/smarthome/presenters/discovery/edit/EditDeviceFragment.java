/*
 * Shows a settings screen for one smart-home device, where the user can rename it, open the
 * type-change screen and open group management. setPresenter must be called before onCreateView,
 * because the view reads the device's name, type-change support and groups from the presenter.
 * onResume creates the timeout client, caches the activity and attaches RenameDevice to the name
 * field; onPause clears the timeout. Results of a rename or type change come back through
 * callbacks that re-enable the views, publish count metrics and notify the parent view callback.
 */
package com.amazon.multimodal.smarthome.presenters.discovery.edit;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.alexa.timeoutclient.TimeoutManagerClient;
import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.DiscoveryContract;
import com.amazon.multimodal.smarthome.presenters.contracts.EditDeviceContract;
import com.amazon.multimodal.smarthome.presenters.metrics.MetricsConstant;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as the click listener for its own views and as the contract view, so every click is
 * routed through onClick by view id.
 */
public class EditDeviceFragment extends Fragment implements View.OnClickListener,
        EditDeviceContract.View {

    /**
     * EDITED_TEXT key used to store device name.
     */
    public static final String EDITED_TEXT = "EditedText";
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            EditDeviceFragment.class.getSimpleName());
    /**
     * mRootView, Holds the view for this fragment.
     */
    private View mRootView;
    /**
     * mDeviceType, represents device type holder.
     */
    private TextView mDeviceType;
    /**
     * mTypeSummary, represents device summary holder.
     */
    private View mTypeSummary;
    /**
     * mTypeViewHolder, represents type view holder.
     */
    private View mTypeViewHolder;
    /**
     * mDeviceName, represents editable text.
     */
    private EditText mDeviceName;
    /**
     * mPresenter, edit device presenter required to call rename, type change device API's.
     */
    private EditDeviceContract.Presenter mPresenter;
    /**
     * mContext, activity context.
     */
    private Context mContext;
    /**
     * mParentViewCallback, parent fragment callback.
     */
    private DiscoveryContract.View.Callback mParentViewCallback;
    /**
     * mActivity, current activity.
     */
    private Activity mActivity;

    /**
     * Manages group management list item view.
     */
    private View mManageGroupsButton;

    /**
     * defines the padding top and bottom for manage group list item
     */
    private int mManageGroupsPaddingTop = 0;
    private int mManageGroupsPaddingBottom = 0;

    /**
     * Created anew in each onResume and cleared in onPause, so the timeout applies only between
     * the two.
     */
    private TimeoutManagerClient mTimeoutManager;
    /**
     * Required empty public constructor
     */
    public EditDeviceFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Any views already in the container are removed first, so this layout is not stacked on
        // top of earlier content.
        if (container != null) {
            container.removeAllViews();
        }
        logger.methodEntry("onCreateView");
        mContext = getActivity();
        mRootView = inflater.inflate(R.layout.edit_device_fragment, container, false);
        mManageGroupsButton = mRootView.findViewById(R.id.manage_groups);
        mManageGroupsButton.setOnClickListener(this);
        // The original vertical padding is captured before setManageGroupDetails may zero it on
        // small screens, so it can be restored when the device has no groups.
        mManageGroupsPaddingTop = mManageGroupsButton.getPaddingTop();
        mManageGroupsPaddingBottom = mManageGroupsButton.getPaddingBottom();
        setManageGroupDetails(mManageGroupsButton);

        ImageView backButton = (ImageView) mRootView.findViewById(R.id.f_nav_icon);
        backButton.setOnClickListener(this);
        TextView title = (TextView) mRootView.findViewById(R.id.f_title_text);
        title.setText(R.string.device_settings);

        mDeviceName = (EditText) mRootView.findViewById(R.id.device_name);
        // A name saved by onSaveInstanceState takes precedence over the device's stored name, so
        // unsubmitted edits survive recreation; the fallback needs mPresenter already set.
        if (savedInstanceState != null
                && savedInstanceState.getString(EDITED_TEXT) != null) {
            mDeviceName.setText(savedInstanceState.getString(EDITED_TEXT));
        } else {
            mDeviceName.setText(mPresenter.getDevice().getName());
        }
        mTypeViewHolder = mRootView.findViewById(R.id.device_type_holder);
        // The type views get their visibility and click listeners only when the presenter reports
        // support; otherwise none of them responds to clicks.
        if (mPresenter.doesDeviceSupportsTypeChange()) {
            mTypeViewHolder.setVisibility(View.VISIBLE);
            logger.logi("onCreateView", "Device supports type change");
            mDeviceType = (TextView) mRootView.findViewById(R.id.device_type_text);
            mDeviceType.setVisibility(View.VISIBLE);
            TypeChangeFragment.setApplianceTypeText(mDeviceType, mPresenter.
                            getDevice().getCurrentApplianceType(),
                    getResources(), " ");
            mTypeSummary = mRootView.findViewById(R.id.device_type_summary);
            mTypeSummary.setVisibility(View.VISIBLE);
            mDeviceType.setOnClickListener(this);
            mTypeSummary.setOnClickListener(this);
            mTypeViewHolder.setOnClickListener(this);
        } else {
            logger.logw("onCreateView",
                    "Device doesn't support-type change");
        }

        FluidLibUtils.curvedScrollBar(mContext, mRootView,
                R.id.curved_scroll_view, R.id.circle_scroll_indicator);

        // Animates the title and the list items in from the bottom each time the view is created.
        SoftStagger softStagger = new SoftStagger.Builder(getActivity()
                .getApplicationContext())
                .addView(SoftStagger.ViewType.TITLE, mRootView.findViewById(R.id
                        .edit_back_button_clickable_area))
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id
                        .device_name))
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id
                        .manage_groups))
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id
                        .device_type_holder))
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id
                        .list_item_divider))
                .build();
        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();

        logger.methodExit("onCreateView");
        return mRootView;
    }

    /**
     * Sets the text and secondary text for manage groups list item view
     *
     * @param manageGroupsButton to set the details for
     */
    private void setManageGroupDetails(View manageGroupsButton) {

        final LinearLayout container = (LinearLayout) manageGroupsButton;
        final TextView primaryText = (TextView) manageGroupsButton.findViewById(R.id.primary_text);
        TextView secondaryText = (TextView) manageGroupsButton.findViewById(R.id.secondary_text);

        // When the device has groups, e.g. groups named Kitchen and Upstairs, the item shows the
        // manage-groups label with "Kitchen, Upstairs" as secondary text.
        if (!mPresenter.getDevice().getGroups().isEmpty()) {

            primaryText.setText(getResources().getString(R.string.manage_groups));
            secondaryText.setVisibility(View.VISIBLE);
            StringBuilder secondaryTextStrBuilder = new StringBuilder();

            if (getResources().getBoolean(R.bool.small_screen)) {

                // On small screens drop the vertical padding so the list item height follows the
                // secondary text.
                container.setPadding(container.getPaddingLeft(), 0, container.getPaddingRight(), 0);
            }

            final List<String> groupsList = new ArrayList<String>();
            for (final SmartHomeGroup eachGroup : mPresenter.getDevice().getGroups()) {
                groupsList.add(eachGroup.getName());
            }
            // Joins the names with a comma and a space, in the order getGroups returns them.
            secondaryText.setText(StringUtils.join(groupsList, ", "));

        } else {
            // Restores the padding captured in onCreateView, undoing the zeroing applied while the
            // device had groups.
            if (getResources().getBoolean(R.bool.small_screen)) {

                container.setPadding(container.getPaddingLeft(), mManageGroupsPaddingTop, container.getPaddingRight(),
                        mManageGroupsPaddingBottom);
            }

            // With no groups, the secondary line is hidden and the item invites adding the device
            // to a group.
            secondaryText.setVisibility(View.GONE);
            primaryText.setText(R.string.add_device_to_group);

        }
    }

    /**
     * Start the type change fragment.
     */
    void startTypeChangeFragment() {
        // Replaces the main content with TypeChangeFragment and gives it this fragment's
        // presenter, so both screens work on the same device object.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(getActivity(),
                TypeChangeFragment.class.getName());
        ((EditDeviceContract.View)fragment).setPresenter(mPresenter);
        ((EditDeviceContract.View)fragment).setParentViewCallback(new DiscoveryContract.View.Callback() {
            /**
             * Change type device request succeeded.
             */
            @Override
            public void onSuccess() {
                // The UI is updated only while the activity is active and this fragment is still
                // attached, since the result can arrive after the user has left this screen.
                if (FragmentUtils.isActivityActive(mActivity) && isAdded()) {
                    mTypeViewHolder.setEnabled(true);
                    // Reads the type back from the presenter's device, so the label shows whatever
                    // type that device now holds.
                    TypeChangeFragment.setApplianceTypeText(mDeviceType, mPresenter.
                                    getDevice().getCurrentApplianceType(),
                            getResources(), " ");
                    MetricsUtils.publishCountMetric(mActivity, "com.amazon.gloria.smarthome",
                            "MultiModalSmartHome", "PostDiscoveryAction",
                            "PostDiscoveryModifyDeviceTypeSuccess");
                }
            }

            /**
             * Change type device request failed.
             */
            @Override
            public void onFailure(final BaseSmartHomeResponse baseSmartHomeResponse) {
                // Only the activity state is checked here; the label is redrawn from the
                // presenter's device in the same way as on success.
                if (FragmentUtils.isActivityActive(mActivity)) {
                    mTypeViewHolder.setEnabled(true);
                    TypeChangeFragment.setApplianceTypeText(mDeviceType, mPresenter.
                                    getDevice().getCurrentApplianceType(),
                            getResources(), " ");
                    MetricsUtils.publishCountMetric(mActivity, "com.amazon.gloria.smarthome",
                            "MultiModalSmartHome", "PostDiscoveryAction",
                            "PostDiscoveryModifyDeviceTypeFailed");
                }
            }
        });
        // The holder stays disabled until one of the callbacks above re-enables it.
        mTypeViewHolder.setEnabled(false);
        transaction.replace(R.id.main_content, fragment);
        // Put on the back stack so going back returns to this screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves the current, possibly unsubmitted text under EDITED_TEXT for onCreateView to
        // restore.
        outState.putString(EDITED_TEXT, mDeviceName.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setParentViewCallback(
            final DiscoveryContract.View.Callback parentViewCallback) {
        // Used by RenameDevice to report the rename result; it may stay null, and the rename
        // callbacks check for that.
        mParentViewCallback = parentViewCallback;
    }

    @Override
    public void onResume() {
        // A new client is made on every resume and its timeout is cleared in onPause; the values
        // 60 and false are passed to TimeoutPolicy as they are.
        mTimeoutManager = new TimeoutManagerClient(getActivity());
        mTimeoutManager.setTimeout(new TimeoutPolicy(60, false));
        super.onResume();
        // mActivity is first set here, so clicks, the rename flow and the type-change callbacks
        // all rely on onResume having run.
        mActivity = getActivity();
        // The rename listener is attached again on each resume, replacing any earlier one.
        mDeviceName.setOnEditorActionListener(new RenameDevice());
    }

    @Override
    public void onPause() {
        // Needs onResume to have run first, since mTimeoutManager is created there.
        mTimeoutManager.clearTimeout();
        super.onPause();
    }

    @Override
    public void onClick(final View view) {
        // The back icon navigates back, then publishes a count metric.
        if (view.getId() == R.id.f_nav_icon) {
            FragmentUtils.goBack(mActivity);
            MetricsUtils.publishCountMetric(mContext,
                    "com.amazon.gloria.smarthome",
                    "MultiModalSmartHome",
                    MetricsConstant.METRIC_CLICK_TARGET_ACTION,
                    "DeviceSettingBackButtonPressed");
        }
        else if (view.getId() == R.id.device_type_holder
                || view.getId() == R.id.device_type_summary
                || view.getId() == R.id.device_type_text) {
            // Any of the three type views opens the type-change screen; they have listeners only
            // when the device supports type change.
            startTypeChangeFragment();
        } else if (view.getId() == R.id.manage_groups) {

            // Group management is opened only when a network is available; otherwise just a
            // network error is shown.
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                logger.loge("onClick", "Network not available");
                FragmentUtils.showNetworkError(mActivity);
            } else {
                // Passes both the edited device and the presenter's full device list.
                FragmentUtils.showGroupManagementFragment(mActivity, mPresenter.getDevice(), mPresenter.getAllDevices());
            }
        }
    }

    @Override
    public void setPresenter(final EditDeviceContract.Presenter presenter) {
        // Must be called before the view is created, because onCreateView and
        // setManageGroupDetails dereference it.
        mPresenter = presenter;
    }

    /**
     * Do rename device.
     */
    class RenameDevice implements TextView.OnEditorActionListener {
        /**
         * check whether input method editor done.
         *
         * @param actionId as key event from the keyboard.
         * @param event as key event from the keyboard.
         * @return true if IME done.
         */
        private boolean isEditingDone(final int actionId, final KeyEvent event) {
            // Any of the four IME actions, or an Enter key-down event, counts as finishing the
            // edit; a key-up Enter and other keys do not.
            return actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        }

        /**
         * Handle the editor action.
         *
         * @param v           represents current view.
         * @param actionId    for which action has to be taken.
         * @param event current key event either default or key down.
         * @return handleEvent to update the action event is handled or not.
         */
        public boolean onEditorAction(final TextView v, final int actionId,
                final KeyEvent event) {
            // Stays false when the action does not finish editing or when Shift is held, leaving
            // the event to default handling.
            boolean handleEvent = false;
            if (isEditingDone(actionId, event)) {
                // The field is disabled at once so its text cannot change while the rename is
                // being decided or sent.
                v.setEnabled(false);
                // A null event comes from an IME action rather than a key; Enter with Shift held
                // skips renaming.
                if (event == null || !event.isShiftPressed()) {
                    // The text is captured before the request so the success callback stores
                    // exactly the name that was sent.
                    final String editedName = v.getText().toString();
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        logger.logw("onEditorAction",
                                "Network not available");
                        v.setEnabled(true);
                        FragmentUtils.showNetworkError(mActivity);
                        // The event is consumed even though nothing was sent, and the field was
                        // re-enabled for another try.
                        handleEvent = true;
                    } else {
                        // Shows a loading screen over the main content while the rename runs.
                        FragmentUtils.showLoadingScreen(mActivity, true, R.id.main_content);
                        mPresenter.rename(editedName, new EditDeviceContract.View.Callback() {
                            /**
                             * Rename device request status was SUCCESSFUL.
                             */
                            @Override
                            public void onSuccess() {
                                logger.logi("onEditorAction",
                                        "mPresenter.rename.onSuccess");
                                MetricsUtils.publishCountMetric(mActivity, "com.amazon.gloria.smarthome",
                                        "MultiModalSmartHome",
                                        "PostDiscoveryAction",
                                        "PostDiscoveryRenameDeviceSuccess");
                                v.setEnabled(true);
                                // The local device is renamed only after the rename reports
                                // success, so the field and the presenter's device agree.
                                mPresenter.getDevice().setName(editedName);
                                if (mParentViewCallback != null) {
                                    mParentViewCallback.onSuccess();
                                }
                                // Returns to the previous screen whether or not a parent callback
                                // was notified.
                                FragmentUtils.goBack(mActivity);
                            }

                            /**
                             * Rename device request failed.
                             */
                            @Override
                            public void onFailure(final BaseSmartHomeResponse baseSmartHomeResponse) {
                                logger.loge("onEditorAction",
                                        "mPresenter.rename.onFailure");
                                MetricsUtils.publishCountMetric(mActivity, "com.amazon.gloria.smarthome",
                                        "MultiModalSmartHome",
                                        "PostDiscoveryAction",
                                        "PostDiscoveryRenameDeviceFailed");
                                v.setEnabled(true);
                                // Puts the device's unchanged name back into the field, discarding
                                // the failed edit.
                                v.setText(mPresenter.getDevice().getName());
                                if (mParentViewCallback != null) {
                                    mParentViewCallback.onFailure(baseSmartHomeResponse);
                                }
                                // The error toast uses the error code from the response's error
                                // info.
                                FluidLibUtils.createErrorNotificationToast(mActivity, baseSmartHomeResponse.getErrorInfo().getErrorCode());
                                FragmentUtils.goBack(mActivity);
                            }
                        });
                        // Consumed once the request is sent; the callbacks above re-enable the
                        // field when it completes.
                        handleEvent = true;
                    }
                }
            }
            return handleEvent;
        }
    }
}
