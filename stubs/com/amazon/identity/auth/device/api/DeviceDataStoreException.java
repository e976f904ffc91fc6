/*
 * Stand-in for the device sign-in/account service (outside code): a device data value that can't be read.
 */
package com.amazon.identity.auth.device.api;

public class DeviceDataStoreException extends Exception {
    public DeviceDataStoreException(String message) {
        super(message);
    }
}
