package com.amazon.multimodal.smarthome.commons.utils;

import android.util.Log;

import com.amazon.multimodal.smarthome.commons.constants.CapabilityInterface;
import com.amazon.multimodal.smarthome.commons.constants.CapabilityName;
import com.amazon.multimodal.smarthome.commons.constants.ThermostatMode;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeEntityUnknown;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeGroup;
import com.amazon.multimodal.smarthome.commons.entity.capability.SmartHomeEntityPowerState;

import java.util.List;

/**
 * Utility class for validations related to {@link BaseSmartHomeEntity}
 */
public class EntityUtils {

    /**
     * Fetches entity id for the provided instance of {@link BaseSmartHomeEntity}
     */
    public static String getEntityId(BaseSmartHomeEntity smartHomeEntity) {
        // Any other subclass, or a null entity, gives the empty string.
        String entityId = "";
        /* Doing instance check here to determine if the object is of the subclass type. */
        if (smartHomeEntity instanceof SmartHomeDevice) {
            entityId = ((SmartHomeDevice) smartHomeEntity).getEntityId();
        } else if (smartHomeEntity instanceof SmartHomeGroup) {
            entityId = ((SmartHomeGroup) smartHomeEntity).getEntityId();
        } else if (smartHomeEntity instanceof SmartHomeEntityUnknown) {
            entityId = ((SmartHomeEntityUnknown) smartHomeEntity).getEntityId();
        }

        return entityId;
    }

    /**
     * Fetches power state for a group based on the power state of the V3 devices in
     * the group. If any device is ON, the group is ON. Otherwise, if any device is OFF,
     * the group is OFF. Group's power state is UNKNOWN for all other cases.
     *
     * For e.g.
     * if(
     * (device 1 power state is OFF or UNREACHABLE)
     * AND
     * (device 2 power state is OFF or UNREACHABLE)
     * AND
     * (device 3 power state is OFF or UNREACHABLE)
     * )
     * Then group's power state will be OFF, provided at least one of them is OFF.
     */
    public static SmartHomeEntityPowerState.PowerState fetchGroupPowerState(
            BaseSmartHomeEntity smartHomeGroup,
            List<BaseSmartHomeEntity> groupDevices) {
        SmartHomeEntityPowerState.PowerState smartHomeGroupPowerState =
                SmartHomeEntityPowerState.PowerState.UNKNOWN;
        for (BaseSmartHomeEntity smartHomeDevice : groupDevices) {
            // Every list element is cast to SmartHomeDevice; any other entity type throws
            // ClassCastException. Non-V3 devices are skipped.
            if (!((SmartHomeDevice) smartHomeDevice).isV3()) {
                continue;
            }

            SmartHomeEntityPowerState.PowerState smartHomeDevicePowerState =
                    (SmartHomeEntityPowerState.PowerState) ((SmartHomeDevice) smartHomeDevice)
                    .getStateValue("Alexa.PowerController");
            Log.d("fetchGroupPowerState", "Device:"
                    + smartHomeDevice.getName()
                    + ", PowerState:"
                    + smartHomeDevicePowerState);

            // One of the devices is on, the group should be set to on state.
            if (SmartHomeEntityPowerState.PowerState.ON
                    .equals(smartHomeDevicePowerState)) {
                Log.d("fetchGroupPowerState", "Group: "
                    + smartHomeGroup.getName()
                    + " , PowerState:"
                    + SmartHomeEntityPowerState.PowerState.ON.toString());
                // ON wins outright, so the loop stops at the first ON device.
                smartHomeGroupPowerState = SmartHomeEntityPowerState.PowerState.ON;
                return smartHomeGroupPowerState;
            }
            // A device that is off marks the group as off unless a later device is on.
            if (SmartHomeEntityPowerState.PowerState.OFF
                    .equals(smartHomeDevicePowerState)) {
                smartHomeGroupPowerState = SmartHomeEntityPowerState.PowerState.OFF;
            }
        }

        Log.d("fetchGroupPowerState",
                "Group: "
                        + smartHomeGroup.getName()
                        + " , PowerState:"
                        + smartHomeGroupPowerState.toString());
        // An empty list, or no V3 device reporting ON or OFF, leaves UNKNOWN.
        return smartHomeGroupPowerState;
    }

    /**
     * Gets count of number of devices in the group which matches the entityState
     * @param smartHomeGroup group whose devices are required to be checked
     * @param capabilityName current entityCapability state for which we need number of devices
     * @param entityState The state value which is to be matched against the device's current state
     *
     * @return count which denotes how many devices in the group has the specified state
     */
    public static int getCountOfDevicesWithState(SmartHomeGroup smartHomeGroup,
                                                   String capabilityName,
                                                   Object entityState) {
        int count = 0;
        for (SmartHomeDevice smartHomeDevice : smartHomeGroup.getGroupDevices()) {
            if (smartHomeDevice.isCapabilitySupported(capabilityName)) {
                Object state = smartHomeDevice.getStateValue(capabilityName);
                // A supported capability with a null state is not counted.
                if (state != null && state.equals(entityState)) {
                    count += 1;
                }
            }
        }

        return count;

    }

    /**
     * Fetches whether the state fetch operation is in progress for all of the
     * devices in the group. Returns false if the group is not stateful.
     */
    public static boolean isGroupStateFetchInProgress(SmartHomeGroup smartHomeGroup,
            List<BaseSmartHomeEntity> groupDevices) {
        // Starts true so that a group whose devices are all fetching stays true; the stateful
        // check above ensures the list has at least one device.
        boolean isGroupStateFetchOperationInProgress = true;
        if (!isGroupStateful(smartHomeGroup, groupDevices)) {
            Log.d("fetchGroupPowerState", "Group:" + smartHomeGroup.getName()
                    + " does not support states");
            return false;
        }

        for (BaseSmartHomeEntity smartHomeDevice : groupDevices) {
            // Non-V3 devices are checked too, so one of them not fetching makes the whole group
            // false.
            if (isGroupStateFetchOperationInProgress
                    && ((SmartHomeDevice) smartHomeDevice).isStateFetchOperationInProgress()) {
                // Boolean to be set to true if the device state fetch operation
                // is in progress
                isGroupStateFetchOperationInProgress = true;
            }
            else {
                // Once any device has no fetch in progress, the result stays false.
                isGroupStateFetchOperationInProgress = false;
            }
        }

        Log.d("fetchGroupPowerState", "Group:" + smartHomeGroup.getName()
                + " , isStateFetchInProgress:"
                + isGroupStateFetchOperationInProgress);
        return isGroupStateFetchOperationInProgress;
    }

    /**
     * Validates whether any one of the group devices is stateful or not.
     */
    public static boolean isGroupStateful(SmartHomeGroup smartHomeGroup,
                                          List<BaseSmartHomeEntity> groupDevices) {
        for (BaseSmartHomeEntity smartHomeDevice : groupDevices) {
            // True as soon as one V3 device is found; an empty list gives false.
            if (((SmartHomeDevice)smartHomeDevice).isV3()) {
                Log.d("isGroupStateful", "Group:" + smartHomeGroup.getName()
                        + " , isStateful:true");
                return true;
            }
        }

        Log.d("isGroupStateful", "Group:" + smartHomeGroup.getName() + " , isStateful:false");
        return false;
    }

    /**
     * Validates whether any one of the group devices is power controllable or not.
     */
    public static boolean isGroupPowerControllable(SmartHomeGroup smartHomeGroup,
                                          List<BaseSmartHomeEntity> groupDevices) {
        for (BaseSmartHomeEntity smartHomeDevice : groupDevices) {
            if (((SmartHomeDevice)smartHomeDevice).isPowerControllable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the thermostat mode for the provided {@link SmartHomeDevice}
     * @return {@link ThermostatMode}
     */
    public static ThermostatMode getThermostatMode(SmartHomeDevice smartHomeDevice) {
        final String methodName = "getThermostatMode";
        if (smartHomeDevice == null) {
            Log.e(methodName, "Null smart home device");
            return null;
        }
        final Object thermostatModeObject =
                smartHomeDevice.getStateValue(CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                        CapabilityName.THERMOSTAT_MODE.toString());
        if (thermostatModeObject == null) {
            Log.e(methodName, "Unable to fetch mode");
            return ThermostatMode.UNKNOWN;
        }
        try {
            // A value of another type throws ClassCastException here, which falls back to UNKNOWN.
            return (ThermostatMode)thermostatModeObject;
        }
        catch(Exception e) {
            Log.e(methodName, "Invalid state value: " + thermostatModeObject);
            return ThermostatMode.UNKNOWN;
        }
    }

    /**
     * Returns if the thermostat device has single set point UI
     *
     * @return true if single set point component else false
     */
    public static boolean isThermostatSinglePoint(SmartHomeDevice smartHomeDevice) {
        final String methodName = "isThermostatSinglePoint";
        if (smartHomeDevice == null) {
            Log.e(methodName, "Null smart home device");
            return false;
        }

        // Single point means only a target set point, e.g. a target with no lower or upper bound.
        return ((hasTargetSetPoint(smartHomeDevice))
                && (!hasLowerSetPoint(smartHomeDevice))
                       && (!hasUpperSetPoint(smartHomeDevice)));
    }

    /**
     * Returns if the thermostat device has dual set point UI
     *
     * @return true if device is dual point component else false
     */
    public static boolean isThermostatDualPoint(SmartHomeDevice smartHomeDevice) {
        final String methodName = "isThermostatDualPoint";
        if (smartHomeDevice == null) {
            Log.e(methodName, "Null smart home device");
            return false;

        }
        // Dual point means lower and upper bounds and no target; a device with all three is
        // neither single nor dual.
        return (!hasTargetSetPoint(smartHomeDevice))
                && (hasLowerSetPoint(smartHomeDevice))
                && (hasUpperSetPoint(smartHomeDevice));
    }

    /**
     * Gets the group entity id from the group id
     * @return group entity id
     */
    public static String getGroupEntityId(String groupId) {
        // Takes the part after the last dot, e.g. "a.b.c" gives "c"; with no dot it returns ""; a
        // trailing dot also gives "".
        int index = groupId.lastIndexOf('.') + 1;
        if (index == 0) {
            return "";
        }
        return groupId.substring(index);
    }

    private static boolean hasTargetSetPoint(SmartHomeDevice smartHomeDevice) {
        return smartHomeDevice != null && (smartHomeDevice.hasCapabilityState(
                CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                CapabilityName.TARGET_SETPOINT.toString()));
    }

    private static boolean hasLowerSetPoint(SmartHomeDevice smartHomeDevice) {
        return smartHomeDevice != null && (smartHomeDevice.hasCapabilityState(
                CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                CapabilityName.LOWER_SETPOINT.toString()));
    }

    private static boolean hasUpperSetPoint(SmartHomeDevice smartHomeDevice) {
        return smartHomeDevice != null && (smartHomeDevice.hasCapabilityState(
                CapabilityInterface.THERMOSTAT_CONTROLLER.toString(),
                CapabilityName.UPPER_SETPOINT.toString()));
    }
}
