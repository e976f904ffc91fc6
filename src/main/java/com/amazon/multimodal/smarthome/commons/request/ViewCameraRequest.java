/*
 * Carries a request to view the camera of one smart home device, together with a session id. Both
 * come from the constructor and can be replaced through setters, and the name is passed to the
 * base request unchanged.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.SmartHomeDevice;

/**
 * To view camera for selected device
 */
@SuppressWarnings({"unused"})
public class ViewCameraRequest extends BaseSmartHomeRequest {
    private SmartHomeDevice mSmartHomeDevice;
    // Kept exactly as given; nothing here checks it, so it is null if the caller passes null.
    private String sessionId;

    /**
     * To view camera for selected device
     */
    public ViewCameraRequest(final String name,
                             final Context context,
                             final SmartHomeOperationCallback smartHomeCallback,
                             final SmartHomeDevice smartHomeDevice,
                             final String sessionId) {
        super(name, context, smartHomeCallback);
        mSmartHomeDevice = smartHomeDevice;
        this.sessionId = sessionId;
    }

    public SmartHomeDevice getSmartHomeDevice() {
        return mSmartHomeDevice;
    }

    // The parameter shadows the field name, which is why the assignment uses this explicitly.
    public void setSmartHomeDevice(SmartHomeDevice mSmartHomeDevice) {
        this.mSmartHomeDevice = mSmartHomeDevice;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
