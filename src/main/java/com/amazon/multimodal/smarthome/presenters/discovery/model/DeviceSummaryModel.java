/*
 * Holds a count of found devices and returns it as a primitive int.
 */
package com.amazon.multimodal.smarthome.presenters.discovery.model;

public class DeviceSummaryModel {

    private Integer numberOfDevicesFound;

    /**
     * @return Size of device list
     */
    public int getNumberOfDevicesFound() {
        return numberOfDevicesFound == null ? 0 : numberOfDevicesFound;
    }

}
