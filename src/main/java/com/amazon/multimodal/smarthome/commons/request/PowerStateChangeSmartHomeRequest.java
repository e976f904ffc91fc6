/*
 * Asks to change the power state of one or more devices to the same requested state. The request
 * keeps its own copy of the device list, and both the list and the state can be replaced later.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent the request for power state change of a {@link SmartHomeDevice}
 */
public class PowerStateChangeSmartHomeRequest extends BaseSmartHomeRequest {

    /**
     * Created at declaration and never reassigned, so the constructor and setter always fill this
     * same list.
     */
    private List<SmartHomeDevice> mSmartHomeDevices = new ArrayList<>();
    private String mRequestedState;

    /**
     * @param operation operation
     * @param context context
     * @param callback callback to be called upon success or error
     * @param smartHomeDevices {@link SmartHomeDevice} for which the power state needs to be changed
     * @param requestedState requested power state
     */
    public PowerStateChangeSmartHomeRequest(String operation, Context context, SmartHomeOperationCallback callback, List<SmartHomeDevice> smartHomeDevices, String requestedState) {
        super(operation, context, callback);
        // Copies the devices; a null list makes addAll throw a NullPointerException.
        this.mSmartHomeDevices.addAll(smartHomeDevices);
        this.mRequestedState = requestedState;
    }

    /**
     * @return the associated smart home appliance
     */
    public List<SmartHomeDevice> getSmartHomeDevice() {
        // Returns the internal list itself, so changes made by the caller alter the request.
        return mSmartHomeDevices;
    }

    /**
     * Sets the smart home device
     *
     * @param smartHomeDevices smart home device
     */
    public void setSmartHomeDevices(List<SmartHomeDevice> smartHomeDevices) {
        // Copying comes first, so passing the list returned by getSmartHomeDevice keeps its
        // devices after the clear.
        List<SmartHomeDevice> devices = new ArrayList<>(smartHomeDevices);
        this.mSmartHomeDevices.clear();
        this.mSmartHomeDevices.addAll(devices);
    }

    /**
     * @return requested PowerState for the appliance
     */
    public String getRequestedState() {
        return mRequestedState;
    }

    /**
     * Sets the requested power state of for the request
     *
     * @param requestedState power state
     */
    public void setRequestedState(String requestedState) {
        // Any string, null included, replaces the state.
        this.mRequestedState = requestedState;
    }
}
