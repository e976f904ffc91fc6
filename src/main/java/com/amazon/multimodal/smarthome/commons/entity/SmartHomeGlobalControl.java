/*
 * Holds the data for the global control entity, whose entity ID is always the constant "global".
 * It keeps a list of devices, their entity IDs, a list of capability objects, a group ID and an
 * appliance type that starts as "global". Each list setter clears its own list and copies the
 * argument into it, so callers keep no link to the stored list. Getters return the live lists,
 * though, so changes made through them alter this object.
 */
package com.amazon.multimodal.smarthome.commons.entity;

import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BaseSmartHomeEntity} which is a Smart Home Global Control.
 */
public class SmartHomeGlobalControl extends BaseSmartHomeEntity {
    private static final String TAG = SmartHomeGlobalControl.class.getSimpleName();

    public static final String ENTITY_ID = "global";

    private List<SmartHomeDevice> mDevices;
    private String mGroupId;
    /**
     * Assigned in the constructor, but getEntityId returns the constant directly rather than
     * reading this field.
     */
    private final String mEntityId;
    private String mApplianceType;
    private ArrayList<SmartHomeEntityCapability> mDeviceCapabilitiesInfo;
    private List<String> mDevicesEntityId;

    public SmartHomeGlobalControl() {
        mDevices = new ArrayList<>();
        mEntityId = ENTITY_ID;
        mApplianceType = ENTITY_ID;
        mDeviceCapabilitiesInfo = new ArrayList<SmartHomeEntityCapability>();
        mDevicesEntityId = new ArrayList<String>();
    }

    public List<SmartHomeDevice> getDevices() {
        return mDevices;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getEntityId() {
        return ENTITY_ID;
    }

    public String getApplianceType() {
        return mApplianceType;
    }

    public ArrayList<SmartHomeEntityCapability> getDeviceCapabilitiesInfo() {
        return mDeviceCapabilitiesInfo;
    }

    public List<String> getDevicesEntityId() {
        return mDevicesEntityId;
    }

    public void setDevices(final List<SmartHomeDevice> devices) {
        // Clears and copies rather than keeping the argument; a null argument throws
        // NullPointerException from addAll after the list has already been cleared.
        mDevices.clear();
        mDevices.addAll(devices);
    }

    public void setGroupId(final String groupId) {
        mGroupId = groupId;
    }

    public void setApplianceType(final String applianceType) {
        mApplianceType = applianceType;
    }

    public void setDeviceCapabilitiesInfo(final ArrayList<SmartHomeEntityCapability> deviceCapabilityInfo) {
        mDeviceCapabilitiesInfo.clear();
        mDeviceCapabilitiesInfo.addAll(deviceCapabilityInfo);
    }

    public void setDevicesEntityId(final List<String> devicesEntityId) {
        mDevicesEntityId.clear();
        mDevicesEntityId.addAll(devicesEntityId);
    }

}
