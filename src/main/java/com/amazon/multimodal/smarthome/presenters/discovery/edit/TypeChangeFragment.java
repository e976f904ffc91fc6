/*
 * Lets the user switch a supported device between its original type and the light type through two
 * radio options. Each choice goes to the edit presenter, and the result is relayed to the parent
 * discovery callback. setPresenter must be called before the view is created, and
 * setParentViewCallback before any change completes, because both are read without checks. The
 * option checked at first mirrors the device's current type. While the fragment is resumed, a
 * timeout client with a fixed policy stays set, and it is cleared on pause.
 */
package com.amazon.multimodal.smarthome.presenters.discovery.edit;

import amazon.fluid.motion.SoftStagger;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.alexa.timeoutclient.TimeoutManagerClient;
import com.amazon.knight.ecs.TimeoutPolicy;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.commons.utils.MetricsUtils;
import com.amazon.multimodal.smarthome.presenters.R;
import com.amazon.multimodal.smarthome.presenters.contracts.DiscoveryContract;
import com.amazon.multimodal.smarthome.presenters.contracts.EditDeviceContract;
import com.amazon.multimodal.smarthome.presenters.metrics.MetricsConstant;
import com.amazon.multimodal.smarthome.presenters.utils.FragmentUtils;
import com.amazon.multimodal.smarthome.presenters.utils.NetworkUtils;

public class TypeChangeFragment extends Fragment implements View.OnClickListener,
        EditDeviceContract.View {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", TypeChangeFragment
            .class.getSimpleName());
    private Activity mActivity;
    private View mRootView;
    private EditDeviceContract.Presenter mPresenter;
    private DiscoveryContract.View.Callback mParent;

    private RadioButton mOriginalType;
    private RadioButton mCustomType;
    RadioGroup mDeviceTypesOptionsRadioGroup;

    private TimeoutManagerClient mTimeoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        mActivity = getActivity();
        logger.methodEntry("onCreateView");
        mRootView = inflater.inflate(R.layout.type_change_frag, container, false);
        // Devices whose original type cannot change get the bare layout with no title, options or
        // listeners, and the option fields stay null.
        if (!mPresenter.doesDeviceSupportsTypeChange()) {
            return mRootView;
        }
        TextView title = ((TextView) mRootView.findViewById(R.id.f_title_text));
        title.setText(R.string.select_type);

        View backButton = mRootView.findViewById(R.id.f_nav_icon);
        backButton.setOnClickListener(this);

        mCustomType = (RadioButton) mRootView.findViewById(R.id.custom_type);
        // The custom option is always the light type, matching the value sent when it is clicked.
        mCustomType.setText(R.string.device_type_light);
        mOriginalType = (RadioButton) mRootView.findViewById(R.id.original_type);
        mDeviceTypesOptionsRadioGroup = (RadioGroup) mRootView.findViewById(R.id
                .device_types_options);
        String orignalApplianceType = mPresenter.getDevice().getOriginalApplianceType();
        // Small screens put the type and its original-type note on separate lines; larger screens
        // keep them on one line.
        String typeSeparator = (getResources().getBoolean(R.bool.small_screen)) ? "\n" : " ";
        setApplianceTypeText(mOriginalType, orignalApplianceType, getResources(), typeSeparator);

        logger.logi("onCreateView", "ApplianceType: " + mPresenter.getDevice()
                .getCurrentApplianceType());

        // Checks the option matching the current type. "LIGHT" checks the custom option; any other
        // value, including null, checks the original one.
        if ("LIGHT".equals(mPresenter.getDevice().getCurrentApplianceType
                ())) {
            logger.logi("onCreateView", "selecting custom type");
            mCustomType.setSelected(false);
            mCustomType.toggle();
        } else {
            logger.logi("onCreateView", "selecting original");
            mOriginalType.setSelected(false);
            mOriginalType.toggle();
            logger.logd("onCreateView", "is selected: " + mOriginalType.isSelected());
        }

        // The initial check is made with toggle, not a click, so setup sends no change request.
        mOriginalType.setOnClickListener(this);
        mCustomType.setOnClickListener(this);

        SoftStagger softStagger = new SoftStagger.Builder(getActivity().getApplicationContext())
                .addView(SoftStagger.ViewType.TITLE, mRootView.findViewById(R.id.header))
                .addView(SoftStagger.ViewType.STAGGER_ITEM, mRootView.findViewById(R.id
                        .device_types_options))
                .build();

        softStagger.enter(SoftStagger.EnterDirection.FROM_BOTTOM).start();

        logger.methodExit("onCreateView");
        return mRootView;
    }

    /**
     * Builds the original option's label. For "SMARTPLUG" with a newline separator, it is the plug
     * string, a line break, then the original-type note. "SWITCH" works the same way with the
     * switch string, and "LIGHT" gets the light string alone. Any other type leaves the text as it
     * was.
     */
    public static void setApplianceTypeText(TextView mOriginalType, String applianceType, Resources
            resources,
                                       String separator) {
        if ("SMARTPLUG".equals(applianceType)) {
            String plugText = resources.getString(R.string.device_type_plug) + separator + resources.getString(R
                    .string.comment_orignal_type);
            mOriginalType.setText(plugText);
        } else if ("SWITCH".equals(applianceType)) {
            String switchText = resources.getString(R.string.device_type_switch) + separator + resources.getString(R.string.comment_orignal_type);
            mOriginalType.setText(switchText);
        } else if ("LIGHT".equals(applianceType)) {
            mOriginalType.setText(R.string.device_type_light);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /**
     * Initialize and start the state of the Timeout Manager
     */
    @Override
    public void onResume(){
        // A new client is made on every resume. onPause clears it, so onPause relies on onResume
        // having run first.
        mTimeoutManager = new TimeoutManagerClient(getActivity());
        mTimeoutManager.setTimeout(new TimeoutPolicy(60,false));
        super.onResume();
    }

    @Override
    public void onPause(){
        mTimeoutManager.clearTimeout();
        super.onPause();
    }

    @Override
    public void setPresenter(EditDeviceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setParentViewCallback(DiscoveryContract.View.Callback parentViewCallback) {
        mParent = parentViewCallback;
    }

    /**
     * Returns the activity rather than a separate context, so it is null while the fragment is
     * detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.f_nav_icon) {
            MetricsUtils.publishCountMetric(getContext(), "com.amazon.gloria.smarthome",
                    "MultiModalSmartHome", MetricsConstant.METRIC_CLICK_TARGET_ACTION,
                    "TypeChangeBackButtonPressed");
            FragmentUtils.goBack(mActivity);
        } else if (view.getId() == R.id.custom_type) {
            // A radio button stays checked when clicked again, so clicking the already-selected
            // option still sends a change request.
            if (((RadioButton) view).isChecked()) {
                changeType("LIGHT");
                logger.logi("onClick", "Changing to custom type succeeded.");
            }

        } else if (view.getId() == R.id.original_type) {
            if (((RadioButton) view).isChecked()) {
                // The original option sends the device's original type, for example "SWITCH",
                // which restores it.
                changeType(mPresenter.getDevice().getOriginalApplianceType());
                logger.logi("onClick", "Changing to original type succeeded.");
            }
        }
    }

    public void changeType(String applianceType) {
        logger.methodEntry("changeType");
        // With no network, the error screen is shown and the presenter is never called, so neither
        // parent callback fires.
        if (!NetworkUtils.isNetworkAvailable(mActivity.getApplicationContext())) {
            logger.logw("changeType", "Network not available");
            FragmentUtils.showNetworkError(mActivity);
        } else {
            // The group is disabled while the request runs and is re-enabled in both callbacks
            // before the parent is told the result.
            mDeviceTypesOptionsRadioGroup.setEnabled(false);
            mOriginalType.setEnabled(false);
            mCustomType.setEnabled(false);
            mPresenter.changeType(applianceType, new EditDeviceContract.View.Callback() {
                @Override
                public void onSuccess() {
                    logger.logi("changeType", "mPresenter.changeTyp.onSuccess()");
                    mDeviceTypesOptionsRadioGroup.setEnabled(true);
                    mOriginalType.setEnabled(true);
                    mCustomType.setEnabled(true);
                    mParent.onSuccess();
                }

                @Override
                public void onFailure(BaseSmartHomeResponse response) {
                    logger.loge("changeType", "mPresenter.changeTyp.onFailure()");
                    mDeviceTypesOptionsRadioGroup.setEnabled(true);
                    mOriginalType.setEnabled(true);
                    mCustomType.setEnabled(true);
                    mParent.onFailure(response);
                }
            });
        }
    }

}
