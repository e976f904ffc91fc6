/*
 * Holds the groups, devices and all-device lists given by the caller and passes group creation to
 * the shared device controller. CreateGroupFragment reads the lists for its suggestions and
 * duplicate checks, and calls createGroup when the user saves.
 */
package com.amazon.multimodal.smarthome.presenters.discovery.groups;

import android.content.Context;

import com.amazon.multimodal.smarthome.capabilities.controller.DeviceSmartHomeController;
import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.request.CreateGroupRequest;
import com.amazon.multimodal.smarthome.presenters.contracts.CreateGroupContract;

import java.util.List;

/**
 * This class represents the presenter for {@link CreateGroupFragment}, where a user inputs a
 * unique new group name, and sends a request to create the group.
 */
public class CreateGroupPresenter implements CreateGroupContract.Presenter {

    private static final SHLogger logger = new SHLogger("MULTIMODALSMARTHOMEPRESENTERS: ", CreateGroupPresenter.class.getSimpleName());

    private final Context mContext;
    private final DeviceSmartHomeController mDeviceSmartHomeController;
    private final List<BaseSmartHomeEntity> mGroups ;
    private final List<SmartHomeDevice> mDevices ;
    private List<BaseSmartHomeEntity> mAllDevices ;

    public CreateGroupPresenter(Context context, List<SmartHomeDevice> devices, List<BaseSmartHomeEntity>
            groups, List<BaseSmartHomeEntity> allDevices) {
        mContext = context;
        // The controller comes from getInstance with the context and is used for every request
        // this presenter sends.
        mDeviceSmartHomeController = DeviceSmartHomeController.getInstance(context);
        mDevices = devices;
        mGroups = groups;
        mAllDevices = allDevices;
    }

    /**
     * The getters return the same list objects that were passed to the constructor, so the
     * caller's later changes to those lists show here.
     */
    @Override
    public List<BaseSmartHomeEntity> getGroups() {
        return mGroups;
    }

    @Override
    public List<SmartHomeDevice> getDevices() {
        return mDevices;
    }

    @Override
    public List<BaseSmartHomeEntity> getAllDevices() {
        return mAllDevices;
    }

    /**
     * Builds a create_group request with the name, the caller's callback and the device list from
     * construction, then hands it to the controller. The result comes only through the callback,
     * not as a return value.
     */
    @Override
    public void createGroup(String groupName, SmartHomeOperationCallback callback) {
        logger.methodEntry("createGroup");
        mDeviceSmartHomeController.execute(
                new CreateGroupRequest("create_group", mContext, callback,
                        groupName, mDevices));
        logger.methodExit("createGroup");
    }
}
