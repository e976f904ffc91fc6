/*
 * Carries the name and member devices for creating a smart home group. Both values are fixed when
 * the request is built.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;

import java.util.List;

/**
 * Request for creating new group
 */
public class CreateGroupRequest extends BaseSmartHomeRequest {

    /**
     * Both fields are final, so there are no setters and they are set only in the constructor.
     */
    private final String mGroupName;
    private final List<SmartHomeDevice> mDevices;

    /**
     * Default constructor for CreateGroupRequest
     *
     * @param operation operation
     * @param context context
     * @param callback callback
     * @param groupName group name
     * @param devices devices to be in the group
     */
    public CreateGroupRequest(String operation, Context context, SmartHomeOperationCallback callback, String groupName, List<SmartHomeDevice> devices) {
        super(operation, context, callback);
        this.mGroupName = groupName;
        // The list is stored as given, not copied, so changes the caller makes to it later change
        // the request.
        this.mDevices = devices;
    }

    /**
     * Gets the group name
     *
     * @return group name
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Gets the devices for the group
     *
     * @return list of {@link SmartHomeDevice}
     */
    public List<SmartHomeDevice> getDevices() {
        // Returns the same list reference, possibly null.
        return mDevices;
    }


}
