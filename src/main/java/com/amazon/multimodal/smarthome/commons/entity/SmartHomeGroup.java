/*
 * Models a group of smart home devices for display and control. It holds the member device
 * objects, a separate list of member appliance id strings, the group id with an entity id derived
 * from it, capability info, a state error, and two flags for power operations in progress. The
 * entity id is only ever set through setGroupId, so getEntityId returns null until that call.
 * Equality compares group id, name and entity id, while hashing uses the group id alone.
 */
package com.amazon.multimodal.smarthome.commons.entity;

import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;
import com.amazon.multimodal.smarthome.commons.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class extending {@link BaseSmartHomeEntity} to represent a Smart Home device's group
 */
public class SmartHomeGroup extends BaseSmartHomeEntity {
	private static final String TAG = SmartHomeGroup.class.getSimpleName();

	/**
	 * Created once in the constructor and never replaced, so a list obtained from getGroupDevices
	 * sees later calls to setGroupDevices.
	 */
	private List<SmartHomeDevice> mDevices;
	private String mGroupId;
	private String mEntityId;
	private String mApplianceType;
	private EntityErrorInfo mStateError;
	/**
	 * Unlike mDevices, the setter swaps in the caller's list, so the getter returns that same list
	 * and not a copy.
	 */
	private ArrayList<SmartHomeEntityCapability> mDeviceCapabilitiesInfo;
	/**
	 * Kept apart from mDevices; adding or removing an id never changes the device list. Duplicates
	 * are allowed, and remove drops only the first matching id.
	 */
	private List<String> mDevicesApplianceId;
	private boolean mIsPowerOnOperationInProgress;
	private boolean mIsPowerOffOperationInProgress;

	public SmartHomeGroup() {
		mDevices = new ArrayList<SmartHomeDevice>();
		// Groups report "GROUP" as their appliance type until setApplianceType overrides it.
		mApplianceType = "GROUP";
		mDeviceCapabilitiesInfo = new ArrayList<SmartHomeEntityCapability>();
		mDevicesApplianceId = new ArrayList<>();
		mIsPowerOnOperationInProgress = false;
		mIsPowerOffOperationInProgress = false;
	}

	public String getApplianceType() {
		return mApplianceType;
	}

	public void setApplianceType(String applianceType) {
		this.mApplianceType = applianceType;
	}

	public EntityErrorInfo getStateError() {
		return mStateError;
	}

	public void setStateError(EntityErrorInfo stateError) {
		this.mStateError = stateError;
	}

	public ArrayList<SmartHomeEntityCapability> getDeviceCapabilitiesInfo() {
		return mDeviceCapabilitiesInfo;
	}

	public void setDeviceCapabilitiesInfo(ArrayList<SmartHomeEntityCapability> deviceCapabilitiesInfo) {
		this.mDeviceCapabilitiesInfo = deviceCapabilitiesInfo;
	}

	public List<String> getDevicesApplianceId() {
		return mDevicesApplianceId;
	}

	public void addDeviceApplianceId(String entityId) {
		mDevicesApplianceId.add(entityId);
	}

	public void removeDeviceApplianceId(String entityId) {
		mDevicesApplianceId.remove(entityId);
	}

	/**
	 * Replaces the contents in place rather than the list; a null argument throws from addAll
	 * after clear has already emptied the list.
	 */
	public void setGroupDevices(List<SmartHomeDevice> groupDevices) {
		mDevices.clear();
		mDevices.addAll(groupDevices);
	}

	public List<SmartHomeDevice> getGroupDevices() {
		return mDevices;
	}

	public String getGroupId() {
		return mGroupId;
	}

	/**
	 * Also recomputes mEntityId through EntityUtils.getGroupEntityId, so the two ids always change
	 * together; calling it again overwrites both.
	 */
	public void setGroupId(String groupId) {
		this.mGroupId = groupId;
		setEntityId(groupId);
	}

	public String toString() {
		return "name:" + getName() + " entityId:" + getEntityId();
	}

	private void setEntityId(String groupId) {
		mEntityId = EntityUtils.getGroupEntityId(groupId);
	}

	public String getEntityId() {
		return mEntityId;
	}

	/**
	 * Groups that are equal always share a group id, so hashing on it alone stays consistent with
	 * equals.
	 */
	@Override
	public int hashCode() {
		return mGroupId == null ? 0 : mGroupId.hashCode();
	}

	/**
	 * Returns false whenever this group's group id, name or entity id is null, even when the other
	 * group has the same nulls, so a group with no group id set is not equal even to itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SmartHomeGroup)) {
			return false;
		}
		if (this.mGroupId == null || !this.mGroupId.equals(((SmartHomeGroup) obj).getGroupId()) ||
				this.getName() == null || !this.getName().equals(((SmartHomeGroup) obj).getName()) ||
				this.getEntityId() == null || !this.getEntityId().equals(((SmartHomeGroup) obj).getEntityId())) {
			return false;
		}

		return true;
	}

	public void setPowerOnOperationInProgress(boolean powerOnOperationInProgress) {
		mIsPowerOnOperationInProgress = powerOnOperationInProgress;
	}

	public void setPowerOffOperationInProgress(boolean powerOffOperationInProgress) {
		mIsPowerOffOperationInProgress = powerOffOperationInProgress;
	}

	public boolean isPowerOnOperationInProgress() {
		return mIsPowerOnOperationInProgress;
	}

	public boolean isPowerOffOperationInProgress() {
		return mIsPowerOffOperationInProgress;
	}

	/**
	 * The two flags are set independently, so both can be true at once; this reports true if
	 * either one is set.
	 */
	public boolean isPowerOperationInProgress() {
		return (isPowerOffOperationInProgress() || isPowerOnOperationInProgress());
	}

	public void clearEntityError() {
		mStateError = null;
	}
}
