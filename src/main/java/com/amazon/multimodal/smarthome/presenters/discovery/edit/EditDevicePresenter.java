/*
 * Backs the device edit screens. It holds the device being edited and the full device list, checks
 * rename and type-change input, and turns valid input into requests that the device controller
 * runs. Results come back asynchronously through operation callbacks, which are mapped onto the
 * view's callback. Bad input is answered at once with a failed response built locally. A
 * successful type change also writes the new type into the held device, so later reads through
 * getDevice see it without a reload.
 */
package com.amazon.multimodal.smarthome.presenters.discovery.edit;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.ErrorInfo;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.request.CreateOrUpdateAliasRequest;
import com.amazon.multimodal.smarthome.commons.request.SetCustomApplianceTypeRequest;
import com.amazon.multimodal.smarthome.commons.response.BaseSmartHomeResponse;
import com.amazon.multimodal.smarthome.presenters.contracts.EditDeviceContract;
import com.amazon.multimodal.smarthome.presenters.utils.FluidLibUtils;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EditDevicePresenter extends Observable implements EditDeviceContract.Presenter {
    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ",
            EditDevicePresenter.class.getSimpleName());
    /**
     * Original appliance types that may switch type. It is an instance field holding an immutable
     * set, so its contents cannot change at run time.
     */
    final Set<String> TYPE_CHANGE_DEVICES = ImmutableSet.of("SMARTPLUG",
            "SWITCH");
    private final DeviceSmartHomeController mDeviceSmartHomeController;
    /**
     * The same device object the caller passed in. changeType mutates it on success, so the
     * caller's reference sees the new type too.
     */
    SmartHomeDevice mDevice;
    Context mContext;
    List<BaseSmartHomeEntity> mAllDevices;

    public EditDevicePresenter(SmartHomeDevice device, Context context, DeviceSmartHomeController
            deviceSmartHomeController, List<BaseSmartHomeEntity> allDevices) {

        mDeviceSmartHomeController = deviceSmartHomeController;
        mContext = context;
        mDevice = device;
        mAllDevices = allDevices;
        // Reads the device here, so constructing with a null device throws at once.
        logger.logi("EditDevicePresenter","Device EntityId : " + mDevice.getEntityId());
    }

    @Override
    public void rename(final String newName, final EditDeviceContract.View.Callback viewCallback) {
        logger.methodEntry("rename");
        // Whitespace-only names count as empty: "   " trims to "" and is rejected without sending
        // any request. A non-blank name is passed on untrimmed.
        if (StringUtils.isBlank(StringUtils.trim(newName))) {
            logger.logw("rename", "Device name is blank or empty");
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setErrorCode(ErrorInfo.ErrorCode.FAILED_NAME_EMPTY);
            BaseSmartHomeResponse response = new BaseSmartHomeResponse();
            response.setIsSuccess(false);
            response.setErrorInfo(errorInfo);
            viewCallback.onFailure(response);
        } else {
            // Results reach the view through EditHandler, which reports updates as successes too.
            CreateOrUpdateAliasRequest request = new CreateOrUpdateAliasRequest(mContext, new
                    EditDevicePresenter.EditHandler(viewCallback), mDevice, newName);
            mDeviceSmartHomeController.execute(request);
            logger.methodExit("rename");
        }
    }

    @Override
    public SmartHomeDevice getDevice() {
        return mDevice;
    }

    @Override
    public boolean doesDeviceSupportsTypeChange() {
        // Checks the original type, not the current one, so a plug currently shown as a light can
        // still be switched back.
        return TYPE_CHANGE_DEVICES.contains(getDevice().getOriginalApplianceType());
    }

    @Override
    public List<BaseSmartHomeEntity> getAllDevices() {
        return mAllDevices;
    }

    @Override
    public void changeType(final String newType, final EditDeviceContract.View.Callback
            callback) {
        logger.methodEntry("changeType");
        // Needs both a non-blank type and a supported device. Otherwise the view gets a failed
        // response whose ErrorInfo has no error code set here.
        if (!StringUtils.isBlank(newType) && doesDeviceSupportsTypeChange()) {
            SetCustomApplianceTypeRequest request = new SetCustomApplianceTypeRequest(mContext,
                    new SmartHomeOperationCallback() {
                        @Override
                        public void onSuccess(BaseSmartHomeResponse response) {
                            logger.logi("changeType", "SetCustomApplianceTypeRequest" +
                                    ".onSuccess");
                            // Updates the local device before telling the view, so a view that
                            // refreshes in onSuccess reads the new type.
                            mDevice.setCustomApplianceType(newType);
                            callback.onSuccess();
                        }

                        // Progress updates are ignored; only the final success or failure reaches
                        // the view.
                        @Override
                        public void onUpdate(BaseSmartHomeResponse response) {

                        }

                        @Override
                        public void onFailure(BaseSmartHomeResponse response) {
                            logger.loge("changeType", "SetCustomApplianceTypeRequest" +
                                    ".Request Failed");
                            // Passes the error code to FluidLibUtils for a notification toast
                            // before the view hears of the failure. This reads getErrorInfo()
                            // without a null check, so a failure response from the controller must
                            // carry an ErrorInfo.
                            FluidLibUtils.createErrorNotificationToast(mContext, response
                                    .getErrorInfo().getErrorCode());
                            callback.onFailure(response);
                        }
                    }, getDevice().getEntityId(), newType);
            mDeviceSmartHomeController.execute(request);
            logger.methodExit("changeType");
        } else {
            BaseSmartHomeResponse resp = new BaseSmartHomeResponse();
            resp.setIsSuccess(false);
            resp.setErrorInfo(new ErrorInfo());
            callback.onFailure(resp);
        }
    }

    /**
     * Adapts the controller callbacks for a rename to the view callback. Failures pass through
     * unchanged, and each update is treated as a success, so the view may get onSuccess more than
     * once per request.
     */
    class EditHandler implements SmartHomeOperationCallback {
        EditDeviceContract.View.Callback viewCallback;

        EditHandler(EditDeviceContract.View.Callback callback) {
            this.viewCallback = callback;
        }

        @Override
        public void onSuccess(BaseSmartHomeResponse response) {
            this.viewCallback.onSuccess();
        }

        @Override
        public void onUpdate(BaseSmartHomeResponse response) {
            this.onSuccess(response);
        }

        @Override
        public void onFailure(BaseSmartHomeResponse response) {
            this.viewCallback.onFailure(response);
        }
    }
}
