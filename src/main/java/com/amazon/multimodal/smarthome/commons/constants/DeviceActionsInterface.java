/*
 * Names the device actions by camel-case strings such as "turnOn", which both getDeviceAction and
 * toString return; name() still gives the upper-case constant name.
 */
package com.amazon.multimodal.smarthome.commons.constants;

/**
 * Device Actions is the interface which is used to define the common actions supported by the devices.
 *
 * It is defined as an enum and extended to have the names associated with it.
 */
public enum DeviceActionsInterface {
    TURN_ON("turnOn"),
    TURN_OFF("turnOff"),
    SET_PERCENTAGE("setPercentage"),
    SET_COLOR("setColor"),
    SET_COLOR_TEMPERATURE("setColorTemperature"),
    LOCK("lock"),
    SET_TARGET_TEMPERATURE("setTargetTemperature");

    private String mDeviceAction;

    DeviceActionsInterface(String action) {
        mDeviceAction = action;
    }

    public String getDeviceAction() {
        return mDeviceAction;
    }

    @Override
    public String toString() {
        return mDeviceAction;
    }
}
