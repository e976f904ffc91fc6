/*
 * Carries a thermostat mode change: the target entity and the requested mode string. Both are set
 * at construction and can be replaced through the setters before the request is handled.
 */
package com.amazon.multimodal.smarthome.commons.request;

import android.content.Context;

import com.amazon.multimodal.smarthome.commons.SmartHomeOperationCallback;
import com.amazon.multimodal.smarthome.commons.entity.BaseSmartHomeEntity;

/**
 * To handle a ThermostatMode change
 */
@SuppressWarnings({"unused"})
public class SetThermostatModeRequest extends BaseSmartHomeRequest {

    private BaseSmartHomeEntity mBaseSmartHomeEntity;
    // Stored as a plain string; no check against a set of allowed modes is made here.
    private String mRequestedMode;

    /**
     * To handle a ThermostatMode change
     */
    public SetThermostatModeRequest(final String name,
                                    final Context context,
                                    final SmartHomeOperationCallback smartHomeCallback,
                                    final BaseSmartHomeEntity baseSmartHomeEntity,
                                    final String requestedMode) {
        super(name, context, smartHomeCallback);
        mBaseSmartHomeEntity = baseSmartHomeEntity;
        mRequestedMode = requestedMode;
    }

    public BaseSmartHomeEntity getSmartHomeEntity() {
        return mBaseSmartHomeEntity;
    }

    public void setSmartHomeEntity(final BaseSmartHomeEntity baseSmartHomeEntity) {
        mBaseSmartHomeEntity = baseSmartHomeEntity;
    }

    // Returns the requested mode. Despite the "state" naming, this getter and its setter read and
    // write mRequestedMode.
    public String getRequestedState() {
        return mRequestedMode;
    }

    public void setRequestedState(final String requestedMode) {
        mRequestedMode = requestedMode;
    }
}
