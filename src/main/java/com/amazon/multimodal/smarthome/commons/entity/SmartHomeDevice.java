/*
 * Models one smart home device: its identity fields, names, appliance types, group membership, V2
 * action strings and V3 capability strings, plus cached per-capability state. Name lookups prefer
 * the alias's friendly name over the base entity name, and the current appliance type prefers a
 * custom type over the first listed type; both feed the appliance key and equality. Capability
 * state lives in two maps filled by setDeviceCapabilitiesInfo and the setStateValue overloads: a
 * deprecated one keyed by interface namespace, and one keyed by "namespace:instance". Reads first
 * check isCapabilitySupported against the capability string list and fall back to factory defaults
 * when nothing is stored. The power and state-fetch flags are plain booleans that callers set and
 * clear themselves.
 */
package com.amazon.multimodal.smarthome.commons.entity;

import android.util.Log;

import com.amazon.multimodal.smarthome.commons.common.SHLogger;
import com.amazon.multimodal.smarthome.commons.constants.ApplianceType;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CommonsConstants;
import com.amazon.multimodal.smarthome.commons.constants.ConnectionTypes;
import com.amazon.multimodal.smarthome.commons.constants.DeviceActionsInterface;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapability;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityCapabilityFactory;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;
import com.amazon.multimodal.smarthome.commons.error.EntityErrorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * A {@link BaseSmartHomeEntity} which is a Smart Home device such as a light, switch, etc.
 */
public class SmartHomeDevice extends BaseSmartHomeEntity {
    private static final SHLogger logger = new SHLogger(CommonsConstants.LOG_PREFIX, SmartHomeDevice.class.getSimpleName());

    private static final String TAG = SmartHomeDevice.class.getSimpleName();

    private String entityId;
    private String applianceId;
    private String endpointTypeId;
    private String manufacturerName;
    private String friendlyDescription;
    private String deviceType;
    private long friendlyNameModifiedAt;
    private String reachability;
    // Appliance types of the device; the first one is the original type
    private List<String> mApplianceTypes = new ArrayList<>();
    private String customApplianceType;
    private List<String> mGroupIds = new ArrayList<>();
    private Set<SmartHomeGroup> groups = new HashSet<>();
    private Alias alias;
    private ArrayList<String> mDeviceCapabilities = new ArrayList<>();
    private ArrayList<String> mActions = new ArrayList<>();
    // Device version.
    private String mVersion;
    //ApplianceKey
    private String mApplianceKey;
    private long mCreationTime;
    /**
     * Appliance IDs folded into this device; setApplianceId always records its ID here, so the set
     * includes the device's own ID once one is set.
     */
    private Set<String> mDeDupedAndMeregedApplianceIds = new HashSet<>();

    /**
     * In-progress flags carry no locking; callers must set them before an operation and clear them
     * afterwards, or isPowerOperationInProgress stays true.
     */
    private boolean mIsPowerOnOperationInProgress = false;
    private boolean mIsPowerOffOperationInProgress = false;
    private boolean mIsStateFetchOperationInProgress = false;
    /**
     * Keyed by namespace alone, so two capabilities that share a namespace keep only the last one
     * stored.
     */
    @Deprecated
    private Map<String, SmartHomeEntityCapability> mDeviceCapabilitiesInfo = new HashMap<String, SmartHomeEntityCapability>();
    /**
     * Keyed by "namespace:name" as built by getCapabilityId, so several instances of one interface
     * can coexist.
     */
    private Map<String, SmartHomeEntityCapability> mDeviceCapabilitiesMap = new HashMap<String, SmartHomeEntityCapability>();
    /**
     * Independent of mApplianceTypes and of getCurrentApplianceType; nothing shown derives one
     * from the other.
     */
    private String mApplianceType = "APPLIANCE";

    // Last operation error
    private EntityErrorInfo mStateError;

    public void addApplianceIdToMergeList(String applianceId) {
        // The set already ignores duplicates; the check only keeps the debug line from logging IDs
        // that are already present.
        if(!mDeDupedAndMeregedApplianceIds.contains(applianceId)) {
            logger.logd(TAG, "addApplianceIdToMergeList: Add appliance ID to list. ApplianceId: " + applianceId);
            mDeDupedAndMeregedApplianceIds.add(applianceId);
        }
    }

    public Set<String> getMergedApplianceIds() {
        // Returns the live set, so callers' changes affect this device.
        return mDeDupedAndMeregedApplianceIds;
    }

    public EntityErrorInfo getStateError() {
        return mStateError;
    }

    public void  setStateError(EntityErrorInfo mStateError) {
        this.mStateError = mStateError;
    }

    public String getApplianceType() {
        return mApplianceType;
    }

    public void setApplianceType(String mApplianceType) {
        this.mApplianceType = mApplianceType;
    }

    public void addDeviceCapability(final String capability) {
        if(mDeviceCapabilities != null) {
            // Duplicates are kept; isCapabilitySupported only needs one exact match.
            mDeviceCapabilities.add(capability);
        }
    }

    public void addGroupId(String groupId) {
        // Null, empty and whitespace-only IDs are dropped; duplicates are not.
        if (StringUtils.isNotBlank(groupId)) {
            mGroupIds.add(groupId);
        }
    }

    public List<String> getGroupIds() {
        return mGroupIds;
    }


    public void addDeviceAction(final String action) {
        if(mActions != null) {
            mActions.add(action);
        }
    }

    /**
     * @return If this appliance represents a scene or activity, return true.
     */
    public boolean isScene() {
        // Checks every listed type, not only the original first one.
        return mApplianceTypes.contains(ApplianceType.ACTIVITY_TRIGGER.toString()) ||
                mApplianceTypes.contains(ApplianceType.SCENE_TRIGGER.toString());
    }

    @Override
    public String toString() {
        return "friendlyName:" + this.getName() + " entityId:" + this.entityId + " applianceId:" + this.applianceId + " endpointTypeId:" + this.endpointTypeId + " manufacturerName:" + this.manufacturerName + " friendlyDescription:" + this.friendlyDescription + " deviceType:" + this.deviceType + " friendlyNameModifiedAt:" + this.friendlyNameModifiedAt + " reachability:" + this.reachability + " applianceType:" + this.getApplianceTypes().toString() + " groups:" + this.getGroups() + " creationTime:" + this.getCreationTime() + " customApplianceType:" + this.getCustomApplianceType() + " version:" + this.mVersion + " ApplianceKey: " + mApplianceKey + " DeviceCapabilities: " + mDeviceCapabilities.toString() + " DeviceActions: " + mActions;
    }

    /**
     * Here we will return the best possible (and existing) name that we have.  The preferred value
     * is the {@link com.amazon.multimodal.smarthome.commons.entity.Alias}'s
     * {@link com.amazon.multimodal.smarthome.commons.entity.Alias#getFriendlyName()}, and if one does not
     * exist, the name held by the base entity is returned.
     *
     * @return the best possible value we have for the name of this entity
     */
    @Override
    public String getName() {
        // An alias whose friendly name is blank is ignored, and the base name is used instead.
        if(this.getAlias() != null && !StringUtils.isBlank(this.getAlias().getFriendlyName())) {
            return this.getAlias().getFriendlyName();
        } else {
            return super.getName();
        }
    }

    /**
     * Sets the name for the entity.  This is set in one of two places:
     * <ul>
     *     <li>as the friendly name of the {@link Alias} if there is an Alias already for this</li>
     *     <li>in the base entity if there is no Alias</li>
     * </ul>
     * @param name the name to set to the entity
     */
    @Override
    public void setName(final String name) {
        // With an alias present only the alias changes, so super.getName() keeps the old value;
        // generateApplianceKey reads that base name, not the alias.
        if(this.getAlias() == null) {
             super.setName(name);
        } else {
            this.getAlias().setFriendlyName(name);
        }
    }

    public void setGroups(final Collection<SmartHomeGroup> groups) {
        // Copies into a new set, so later changes to the argument do not reach this device; a null
        // argument throws NullPointerException.
        this.groups = new HashSet<SmartHomeGroup>(groups);
    }

    public Set<SmartHomeGroup> getGroups() {
        return groups;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
        // Every appliance ID ever set stays in the merge set, even after it is replaced by a new
        // one.
        addApplianceIdToMergeList(this.applianceId);
    }

    public String getEndpointTypeId() {
        return endpointTypeId;
    }

    public void setEndpointTypeId(String endpointTypeId) {
        this.endpointTypeId = endpointTypeId;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getFriendlyDescription() {
        return friendlyDescription;
    }

    public void setFriendlyDescription(String friendlyDescription) {
        this.friendlyDescription = friendlyDescription;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public long getFriendlyNameModifiedAt() {
        return friendlyNameModifiedAt;
    }

    public void setFriendlyNameModifiedAt(long friendlyNameModifiedAt) {
        this.friendlyNameModifiedAt = friendlyNameModifiedAt;
    }

    public String getReachability() {
        return reachability;
    }

    public void setReachability(String reachability) {
        this.reachability = reachability;
    }

    public List<String> getApplianceTypes() {
        return mApplianceTypes;
    }

    public String getCurrentApplianceType() {
        // For example, custom "LIGHT" wins over anything; with a blank custom type and types
        // ["SWITCH", "LIGHT"] the result is "SWITCH"; with no types it is "".
        return !StringUtils.isBlank(this.getCustomApplianceType()) ? this.getCustomApplianceType() : this.getOriginalApplianceType();
    }

    public void setApplianceTypes(List<String> applicanceType) {
        // Keeps the caller's list reference, so later edits to that list change this device's
        // types.
        mApplianceTypes = applicanceType;
    }

    public void setCreationTime(final long time) {
        mCreationTime = time;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    public Alias getAlias() {
        return alias;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }

    public String getCustomApplianceType() {
        return customApplianceType;
    }

    public void setCustomApplianceType(String customApplianceType) {
        this.customApplianceType = customApplianceType;
    }

    public String getOriginalApplianceType() {
        if(mApplianceTypes != null && !mApplianceTypes.isEmpty()) {
            return getApplianceTypes().get(0);
        } else {
            return "";
        }
    }

    /**
     * setting version of a device.
     * @param version the device version
     */
    public void setVersion(String version) {
        this.mVersion = version;
    }


    /**
     * getting version of a device.
     * @return the device version
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Returns capability list
     * @return mDeviceCapabilities
     */
    public ArrayList<String> getCapabilities() {
        return mDeviceCapabilities;
    }

    /**
     * Returns device actions list
     * @return mActions
     */
    public ArrayList<String> getActions() {
        return mActions;
    }

    /**
     * This method helps to generate appliance key based on appliance headers.
     */
    public void generateApplianceKey() {
        // The key is "Key" plus a manufacturer-specific suffix, and it uses the base entity name,
        // not the alias name.
        mApplianceKey = "Key";
        // Both Philips manufacturer names produce the same "philips lighting" key part instead of
        // the manufacturer name.
        switch(StringUtils.defaultString(manufacturerName).toLowerCase()) {
            case "royal philips electronics":
                mApplianceKey += super.getName() + "philips lighting" + StringUtils.substringAfterLast(applianceId, "_");
                break;
            case "philips lighting":
                // Substring after lights for Philips Lighting device.
                mApplianceKey += super.getName() + "philips lighting" + StringUtils.substringAfterLast(applianceId, "lights");
                break;
            case "belkin international inc.":
                // Substring after - for Belkin Device.
                mApplianceKey += "wemo" + StringUtils.substringAfterLast(applianceId, "-");
                break;
            // This case takes its suffix from the version string rather than the appliance ID.
            case "wemo":
                // Substring after : of the version for Wemo Device.
                mApplianceKey += "wemo" + StringUtils.substringAfterLast(mVersion, ":");
                break;
            default:
                // For example, base name "Lamp", manufacturer "M" and current type "LIGHT" give
                // "KeyLampM LIGHT".
                mApplianceKey += super.getName() + manufacturerName + " " + getCurrentApplianceType();
                break;
        }
    }

    /**
     * This method helps to get the appliance key.
     * @return the appliance key, generated on first use
     */
    public String getApplianceKey() {
        // The key is built once, on the first call with a blank key; later changes to the name,
        // manufacturer, ID or version are not reflected unless generateApplianceKey is called
        // again.
        if(StringUtils.isBlank(mApplianceKey)) {
            generateApplianceKey();
        }
        return mApplianceKey;
    }

    /**
     * This method helps to find if the device is controllable or not.
     * @return true if the device is controllable
     */
    public boolean isControllable() {
        // A thermostat with V2 actions is never controllable; a thermostat with only capabilities
        // is, and any other type needs actions or capabilities. For example, a thermostat with
        // actions ["TURN_ON"] gives false.
        return (!mApplianceTypes.contains(ApplianceType.THERMOSTAT.toString()) || !isV2()) && (hasActions() || hasCapabilities());
    }

    /**
     * This method to find if the device supports V3 directives (i.e. returns true if capabilities exist on the device and is not empty)
     * @return true if the device supports V3 directives
     */
    public boolean isV3() {
        // Not exclusive with isV2: a device holding both actions and capabilities reports true for
        // both.
        return hasCapabilities();
    }

    /**
     * This method is to find if the device supports V2 directives based on actions on device (i.e. returns true if actions exist on the device and is not empty)
     * @return true if the device supports V2 directives
     */
    public boolean isV2() {
        return hasActions();
    }

    /**
     * This method is to find if the device supports capability based on capability list being not empty or null
     * @return true if the capability list is not empty
     */
    public boolean hasCapabilities() {
        return mDeviceCapabilities != null && !mDeviceCapabilities.isEmpty();
    }

    /**
     * This method is to find if the device supports V2 actions or not.
     * @return true if the action list is not empty
     */
    public boolean hasActions() {
        return mActions != null && !mActions.isEmpty();
    }


    /**
     * This method helps to interpret the connection type from the appliance ID.
     *
     * The appliance IDs are composed differently based on the assigned connectivity type:
     * 1. Sonar Zigbee devices
     * 2. Sonar Wi-Fi devices (those VIA the "Wi-Fi adapter")
     * 3. Cloud devices
     * 4. Local devices
     * 5. Alexa Bridge devices
     *
     * @return the ConnectionType this device belongs to or {@link ConnectionTypes#UNKNOWN} if one could not be determined
     */
    public ConnectionTypes getConnectionType() {

        final String methodName = "getConnectionType";

        // A null or empty ID returns UNKNOWN without logging.
        if (StringUtils.isNotEmpty(applianceId)) {

            // Matches the fixed prefix followed by exactly eight two-digit hex pairs joined by
            // colons, with nothing after them.
            final String sonarDevicePattern = "^AAA\\_SonarCloudService\\_([0-9a-fA-F][0-9a-fA-F]:){7}([0-9a-fA-F][0-9a-fA-F])$";

            //  Sonar Zigbee
            if (Pattern.matches(sonarDevicePattern, applianceId)) {
                return ConnectionTypes.SONAR_ZIGBEE;
            }

            //  Sonar Wi-Fi
            if (applianceId.startsWith("AAA_SonarCloudService")) {
                // Reached only for IDs with the same prefix that failed the exact pattern, so the
                // pattern check must stay first.
                return ConnectionTypes.WIFI_ADAPTER;
            }

            //  Cloud Device
            if (applianceId.startsWith("SKILL_")) {
                return ConnectionTypes.CLOUD;
            }

            // Local Device
            if (applianceId.startsWith("uuid:")) {
                return ConnectionTypes.LOCAL;
            }

            if (applianceId.startsWith("AlexaBridge")) {
                return ConnectionTypes.ALEXA_BRIDGE;
            }

            // Only non-empty IDs that match no known prefix reach this point; they are logged at
            // both debug and wtf level.
            logger.logd(methodName, String.format("getConnectionType: unknown connection type for applianceId %s", applianceId));
            logger.logwtf(methodName, "Unknown ConnectionType");
        }

        //  otherwise, unknown.
        return ConnectionTypes.UNKNOWN;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof SmartHomeDevice)) {
            return false;
        }
        // Equality uses the display name, current appliance type and entity ID; if any of these is
        // null on this side the result is false, even when the object is compared with itself. The
        // appliance ID is not compared.
        return this.getName() != null && this.getName().equals(((SmartHomeDevice) obj).getName()) &&
                this.getCurrentApplianceType() != null && this.getCurrentApplianceType().equals(((SmartHomeDevice) obj).getCurrentApplianceType()) &&
                this.getEntityId() != null && this.getEntityId().equals(((SmartHomeDevice) obj).getEntityId());
    }

    public boolean isPowerControllable() {
        // Counts as V3 when POWER_CONTROLLER is listed, or as V2 only when both TURN_ON and
        // TURN_OFF are listed; for example, actions ["TURN_ON"] alone give false.
        return (hasCapabilities() && mDeviceCapabilities.contains(CapabilityInterface.POWER_CONTROLLER.toString())) ||
               (hasActions() && mActions.contains(DeviceActionsInterface.TURN_OFF.toString()) && mActions.contains(DeviceActionsInterface.TURN_ON.toString()));
    }

    public SmartHomeEntityPowerState.PowerState getPowerState() {
        // Goes through the deprecated namespace-keyed lookup and casts the result, so it relies on
        // the stored or default value being a PowerState; it returns null when the interface is
        // not listed.
        return isCapabilitySupported("Alexa.PowerController")
                ? (SmartHomeEntityPowerState.PowerState) getStateValue("Alexa.PowerController")
                : null;
    }

    @Deprecated
    public Map<String, SmartHomeEntityCapability> getDeviceCapabilitiesInfo() {
        return mDeviceCapabilitiesInfo;
    }

    public Map<String, SmartHomeEntityCapability> getDeviceCapabilitiesMap() {
        return mDeviceCapabilitiesMap;
    }

    public void setDeviceCapabilitiesInfo(final List<SmartHomeEntityCapability> deviceCapabilitiesInfo) {
        // The namespace map is replaced even when the list is null, leaving it empty while the
        // "namespace:name" map keeps its previous entries.
        mDeviceCapabilitiesInfo = new HashMap<String, SmartHomeEntityCapability>();
        if(deviceCapabilitiesInfo != null) {
            mDeviceCapabilitiesInfo.clear();
            mDeviceCapabilitiesMap.clear();

            for (SmartHomeEntityCapability eachCapability: deviceCapabilitiesInfo) {
                /* mDeviceCapabilitiesInfo is keyed on namespace only, so capabilities sharing a
                   namespace overwrite each other; mDeviceCapabilitiesMap is keyed on namespace and name. */
                mDeviceCapabilitiesInfo.put(eachCapability.getNameSpace(), eachCapability);

                // For example, namespace "N" and name "power" give key "N:power".
                String capabilityId = getCapabilityId(eachCapability);
                mDeviceCapabilitiesMap.put(capabilityId, eachCapability);
            }
        } else {
            Log.w(TAG, "List of Capability is null");
        }
    }

    public void setPowerOnOperationInProgress(boolean isPowerOnOperationInProgress) {
        mIsPowerOnOperationInProgress = isPowerOnOperationInProgress;
    }

    public void setPowerOffOperationInProgress(boolean isPowerOffOperationInProgress) {
        mIsPowerOffOperationInProgress = isPowerOffOperationInProgress;
    }

    public boolean isPowerOnOperationInProgress() {
        return mIsPowerOnOperationInProgress;
    }

    public boolean isPowerOffOperationInProgress() {
        return mIsPowerOffOperationInProgress;
    }

    public boolean isPowerOperationInProgress() {
        // True while either power flag is set.
        return isPowerOffOperationInProgress() || isPowerOnOperationInProgress();
    }

    public void setStateFetchOperationInProgress(boolean inProgress) {
        mIsStateFetchOperationInProgress = inProgress;
    }

    public boolean isStateFetchOperationInProgress() {
        return mIsStateFetchOperationInProgress;
    }

    public boolean isCapabilitySupported(String capabilityName) {
        List<String> capabilityList = getCapabilities();
        // Linear scan using exact, case-sensitive string matches.
        for (String eachCapability : capabilityList) {
            if (capabilityName.equals(eachCapability)) {
                Log.d(TAG, "Capability is supported" + capabilityName);
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public void setStateValue(String capabilityInterfaceName, Object inputValue) {
        // The deprecated path writes only the namespace map, so getStateValue(interface, instance)
        // and getCapability will not see this value.
        Map<String, SmartHomeEntityCapability> capabilityList = mDeviceCapabilitiesInfo;

        if (isCapabilitySupported(capabilityInterfaceName)) {
            Log.i(TAG, "Setting the capability state: " + capabilityInterfaceName + " for entityId: " + this.getEntityId());
            SmartHomeEntityCapability capability = capabilityList.get(capabilityInterfaceName);
            if(capability == null){
                // No stored state for this capability yet; start from the factory's default.
                Log.i(TAG, "Current state is null");
                capability = SmartHomeEntityCapabilityFactory.Create(capabilityInterfaceName);
            }
            if(capability == null){
                Log.w(TAG, "Unable to set the value as no capability could be created.");
                return;
            }
            // Setting the value and inserting the entry into the list
            Log.i(TAG, "Setting the capability value as: " + inputValue);
            capability.setStateValue(inputValue);
            mDeviceCapabilitiesInfo.put(capabilityInterfaceName, capability);
        } else {
            Log.w(TAG, "Unable to set the value as the capability is unsupported.");
        }
    }

    public void setStateValue(String capabilityInterfaceName, String instanceName, Object inputValue) {
        Map<String, SmartHomeEntityCapability> capabilityList = mDeviceCapabilitiesMap;

        if (isCapabilitySupported(capabilityInterfaceName)) {
            // For example, interface "I" and instance "mode" give "I:mode"; a null instance gives
            // "I:null".
            String capabilityId = getCapabilityId(capabilityInterfaceName, instanceName);
            Log.i(TAG, "Setting the capability state: " + capabilityId + " for entityId: " + this.getEntityId());
            SmartHomeEntityCapability capability = mDeviceCapabilitiesMap.get(capabilityId);
            if(capability == null){
                // No stored state for this capability yet; start from the factory's default.
                Log.i(TAG, "Current state is null");
                capability = SmartHomeEntityCapabilityFactory.Create(capabilityInterfaceName, instanceName);
            }
            if(capability == null){
                Log.w(TAG, "Unable to set the value as no capability could be created.");
                return;
            }
            // Setting the value and inserting the entry into the list
            Log.i(TAG, "Setting the capability value as: " + inputValue);
            capability.setStateValue(inputValue);
            // The same object is also stored in the namespace map below, so the deprecated getters
            // see the latest instance that was written for this interface.
            mDeviceCapabilitiesMap.put(capabilityId, capability);

            // Also update the mDeviceCapabilitiesInfo;
            mDeviceCapabilitiesInfo.put(capabilityInterfaceName, capability);
        } else {
            Log.w(TAG, "Unable to set the value as the capability is unsupported.");
        }
    }

    @Deprecated
    public Object getStateValue(final String capabilityInterfaceName) {
        final Map<String, SmartHomeEntityCapability> capabilityList = getDeviceCapabilitiesInfo();

        Log.d(TAG, "Extracting capability for Device: " + capabilityInterfaceName );

        SmartHomeEntityCapability capability;
        // A stored value is returned only when the interface is listed and present in the map;
        // otherwise the factory default is returned, even for an interface that is not listed.
        if (isCapabilitySupported(capabilityInterfaceName) && capabilityList.containsKey(capabilityInterfaceName)) {
            capability = capabilityList.get(capabilityInterfaceName);
            Object value;
            value = capability.getStateValue();
            return value;
        } else {
            // No stored state; fall back to the factory's default value.
            capability = SmartHomeEntityCapabilityFactory.Create(capabilityInterfaceName);
            if(capability != null){
                Log.i(TAG, "Returning the default value as the device supports the capability but there is no response from getstate");
                return capability.getStateValue();
            } else {
                Log.w(TAG, "Unsupported capability queried");
                return null;
            }
        }
    }

    public Object getStateValue(String capabilityInterfaceName, String instanceName) {

        final Map<String, SmartHomeEntityCapability> capabilityList = mDeviceCapabilitiesMap;

        Log.i(TAG, "Extracting capability state for: " + capabilityInterfaceName + ":" + instanceName + " for entity: " + this.getEntityId());

        SmartHomeEntityCapability capability;

        // An unlisted interface or a missing entry falls through to the factory default rather
        // than returning null directly.
        if (isCapabilitySupported(capabilityInterfaceName)) {
            String capabilityId = getCapabilityId(capabilityInterfaceName, instanceName);
            if (capabilityList.containsKey(capabilityId)) {
                capability = mDeviceCapabilitiesMap.get(capabilityId);
                Object value;
                value = capability.getStateValue();
                return value;
            }
        }

        // No stored state; fall back to the factory's default value.
        capability = SmartHomeEntityCapabilityFactory.Create(capabilityInterfaceName, instanceName);
        if(capability != null) {
            Log.i(TAG, "Returning the default value as the device supports the capability but there is no response from getstate");
            return capability.getStateValue();
        } else {
            Log.w(TAG, "Unsupported capability queried");
            return null;
        }
    }

    public SmartHomeEntityCapability getCapability(String capabilityInterfaceName, String instanceName) {

        final Map<String, SmartHomeEntityCapability> capabilityList = mDeviceCapabilitiesMap;

        Log.i(TAG, "Extracting capability: " + capabilityInterfaceName + ":" + instanceName + " for entity: " + this.getEntityId());

        SmartHomeEntityCapability capability;

        // A default capability created below is returned to the caller but never stored in the
        // map.
        if (isCapabilitySupported(capabilityInterfaceName)) {
            String capabilityId = getCapabilityId(capabilityInterfaceName, instanceName);
            if (capabilityList.containsKey(capabilityId)) {
                capability = mDeviceCapabilitiesMap.get(capabilityId);
                return capability;
            }
        }

        // No stored state; fall back to the factory's default capability.
        capability = SmartHomeEntityCapabilityFactory.Create(capabilityInterfaceName, instanceName);
        if(capability != null) {
            Log.i(TAG, "Returning the default capability as the device supports the capability but there is no response from getstate");
        } else {
            Log.w(TAG, "Unsupported capability queried");
        }

        return capability;
    }

    public boolean hasCapabilityState(String capabilityInterfaceName, String instanceName) {

        final Map<String, SmartHomeEntityCapability> capabilityList = mDeviceCapabilitiesMap;

        Log.i(TAG, "Extracting capability for Device: " + capabilityInterfaceName);

        // True only for a listed interface that already has a stored entry; defaults do not count.
        if (isCapabilitySupported(capabilityInterfaceName)) {
            String capabilityId = getCapabilityId(capabilityInterfaceName, instanceName);
            if (capabilityList.containsKey(capabilityId)) {
                Log.i(TAG, "Capability state found");
                return true;
            }
        }

        Log.i(TAG, "Capability state not found");
        return false;
    }

    private String getCapabilityId(String capabilityInterfaceName, String instanceName) {
        String capabilityId = null;
        // String concatenation turns a null part into "null" instead of throwing.
        capabilityId = capabilityInterfaceName + ":" + instanceName;
        return capabilityId;
    }

    private String getCapabilityId(SmartHomeEntityCapability capability) {
        String capabilityId = null;

        // A null capability gives a null key.
        if(capability == null) {
            return capabilityId;
        }

        capabilityId = getCapabilityId(capability.getNameSpace(), capability.getName());

        return capabilityId;
    }

    public void clearEntityError() {
        // Clears the last operation error; the in-progress flags are left unchanged.
        mStateError = null;
    }
}
