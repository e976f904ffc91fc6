package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;

import java.util.List;

/**
 * To update the group, with a set of devices assigned to that group.
 */
@SuppressWarnings({"unused"})
public class UpdateGroupRequest extends BaseSmartHomeRequest {

    private final SmartHomeGroup mGroup;

    private final List<SmartHomeDevice> mDevices;

    /**
     * To update the group, with a set of devices assigned to that group.
     */
    public UpdateGroupRequest(final String name,
                              final Context context,
        final SmartHomeOperationCallback smartHomeCallback,
                              final SmartHomeGroup smartHomeGroup) {
        super(name, context, smartHomeCallback);
        mGroup = smartHomeGroup;
        // smartHomeGroup must be non-null. The device list reference is read once here, so if the
        // group later returns a different list, getDevices still returns the old one.
        mDevices = smartHomeGroup.getGroupDevices();
    }

    public SmartHomeGroup getGroup() {
        return mGroup;
    }

    public List<SmartHomeDevice> getDevices() {
        return mDevices;
    }
}
